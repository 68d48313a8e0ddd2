package com.briveno.api.http.request.topic;

import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;
import com.welvavan.data.topic.CommentItem;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息: the comments others made on my topics and comments.
 */
public class CommentInListRequest extends PageRequest {

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/comment/list/in?start=%s&count=%d", HOST, start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "comments", gson(CommentItem.class));
	}
}
