package com.briveno.api.http.request.article;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏文章 (favorite true) or 取消收藏 (false).
 */
public class FavoriteArticleRequest extends AsyncHttpRequest {

	private long artical_id;
	private boolean favorite;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/artical/favorite/%s?artical_id=%d", HOST,
				favorite ? "create" : "destroy", artical_id);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
	}

	public void setArtical_id(long artical_id) {
		this.artical_id = artical_id;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
