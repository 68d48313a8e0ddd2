/*
 * Moves the post named by post_id into the category named by cat_id, with both ids passed in the
 * query string. Nothing is posted, and the response adds no data.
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
 * 移动话题
 */
public class MoveTopicRequest extends AsyncHttpRequest {
	
	private long post_id;
	private long cat_id;
	
	@Override
	public String getRequestURL() {
		// Both ids default to 0, so both setters must be called before the URL is built.
		return String.format(Locale.US, "%s/post/move?post_id=%d&cat_id=%d", 
				HOST,
				this.post_id,
				this.cat_id);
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

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}
}
