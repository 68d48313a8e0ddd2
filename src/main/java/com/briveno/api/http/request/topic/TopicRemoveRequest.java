/*
 * Deletes the post named by post_id through a query-string URL. Nothing is posted, and the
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
 * 话题删除
 */
public class TopicRemoveRequest extends AsyncHttpRequest {
	
	private long post_id;
	
	@Override
	public String getRequestURL() {
		// post_id defaults to 0, so setPost_id must be called before the URL is built; Locale.US
		// keeps the digits ASCII.
		return String.format(Locale.US, "%s/post/destroy?post_id=%d", 
				HOST,
				this.post_id);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
	}

	public long getPost_id() {
		return post_id;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}
}
