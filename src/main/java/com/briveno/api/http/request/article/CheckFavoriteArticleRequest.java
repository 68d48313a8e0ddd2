package com.briveno.api.http.request.article;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查文章是否已收藏: isFavorite is true when the reply's "isFavorite" is 1.
 */
public class CheckFavoriteArticleRequest extends AsyncHttpRequest {

	private long artical_id;
	private boolean favorite = false;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/artical/favorite/check?artical_id=%d", HOST, artical_id);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		favorite = (jobj.optInt("isFavorite") == 1);
	}

	public void setArtical_id(long artical_id) {
		this.artical_id = artical_id;
	}

	public boolean isFavorite() {
		return favorite;
	}
}
