package com.briveno.api.http.request.article;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章阅读计数: counts one reading of the article.
 */
public class ArticleCounterRequest extends AsyncHttpRequest {

	private long artical_id;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/artical/counter?artical_id=%d", HOST, artical_id);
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
}
