package com.welvavan.http.comment;

/**
 * One page of a game's comments, newest first.
 */
public class NewestCommentListRequest extends CommentListRequest {

    @Override
    protected int getOrderType() {
        return 1;
    }
}
