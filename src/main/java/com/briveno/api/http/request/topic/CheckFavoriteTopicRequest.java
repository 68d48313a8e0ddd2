/*
 * Asks whether the post named by post_id is favorited and keeps the answer in favorite. Read it
 * back with isFavorite after the response has been parsed.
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
 * 检查话题是否已收藏
 */
public class CheckFavoriteTopicRequest extends AsyncHttpRequest {
	
	private long post_id;
	private boolean favorite = false;
	
	@Override
	public String getRequestURL() {
		String szUrl = String.format(Locale.US, "%s/post/favorite/check?post_id=%d",
				HOST,
				this.post_id);

		return szUrl;
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		// Only an "isFavorite" of exactly 1 counts as true; a missing key makes optInt return 0,
		// so favorite becomes false.
		favorite = (jobj.optInt("isFavorite") == 1);
    }

	public long getPost_id() {
		return post_id;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}

	public boolean isFavorite() {
		return favorite;
	}
}
