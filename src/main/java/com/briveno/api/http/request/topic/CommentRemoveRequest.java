/*
 * Deletes the comment named by comment_id through a query-string URL. Nothing is posted, and the
 * response adds no data.
 */
package com.briveno.api.http.request.topic;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论删除
 */
public class CommentRemoveRequest extends AsyncHttpRequest {
	
	private long comment_id;
	
	@Override
	public String getRequestURL() {
		// comment_id is 0 unless setComment_id is called before the URL is built; Locale.US keeps
		// the number in ASCII digits.
		return String.format(Locale.US, "%s/comment/destroy?comment_id=%d", 
				HOST,
				this.comment_id);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
	}

	public long getComment_id() {
		return comment_id;
	}

	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}
}
