package com.welvavan.http.game;

import com.welvavan.http.comment.CommentListRequest;

/**
 * One page of a game's comments in the default order, as a TableList of GameCommentItem.
 */
public class GameCommentRequest extends CommentListRequest {
}
