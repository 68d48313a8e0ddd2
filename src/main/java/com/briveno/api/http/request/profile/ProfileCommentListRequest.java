package com.briveno.api.http.request.profile;

import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;
import com.welvavan.data.topic.CommentItem;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的评论列表
 */
public class ProfileCommentListRequest extends PageRequest {

	private long user_id;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/comment/list/user?user_id=%d&start=%s&count=%d", HOST,
				user_id, start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "comments", gson(CommentItem.class));
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
}
