/*
 * Adds or removes a favorite on the post named by post_id, with the favorite flag choosing the
 * endpoint. Nothing is posted or parsed.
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
 * 收藏话题
 */
public class FavoriteTopicRequest extends AsyncHttpRequest {
	
	private long post_id;
	// 是否收藏(true:收藏， false：取消收藏)
	private boolean favorite;
	
	@Override
	public String getRequestURL() {
		String szUrl = String.format(Locale.US, "%s/post/favorite/create?post_id=%d", 
				HOST,
				this.post_id);
		
		// The create URL is built first and is replaced by the destroy URL when favorite is false.
		// Because false is also the default, setFavorite(true) must be called to add a favorite.
		if(!favorite) {
			szUrl = String.format(Locale.US, "%s/post/favorite/destroy?post_id=%d", 
					HOST,
					this.post_id);
		}
		
		return szUrl;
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

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
