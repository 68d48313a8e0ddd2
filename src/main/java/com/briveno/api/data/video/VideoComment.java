package com.briveno.api.data.video;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.game.GameCommentReplyItem;

import org.json.JSONObject;

/**
 * 视频评论: floor, author, text, state (2 = deleted) and the comment it answers.
 */
public class VideoComment {

	private String text;
	private UserBaseInfo user;
	private long seq;
	private long createTime;
	private int state;
	private GameCommentReplyItem refComment;

	public VideoComment(JSONObject json) {
		JsonParcels.fill(this, json.toString());
	}

	public String getText() {
		return text;
	}

	public UserBaseInfo getUserInfo() {
		return user;
	}

	public long getSeq() {
		return seq;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getState() {
		return state;
	}

	public GameCommentReplyItem getRefComment() {
		return refComment;
	}
}
