package com.briveno.api.http.request.article;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查文章是否已赞: isPraised is true when the reply's "isPraised" is 1.
 */
public class CheckPraiseArticleRequest extends AsyncHttpRequest {

	private long artical_id;
	private boolean praised = false;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/artical/praise/check?artical_id=%d", HOST, artical_id);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		praised = (jobj.optInt("isPraised") == 1);
	}

	public void setArtical_id(long artical_id) {
		this.artical_id = artical_id;
	}

	public boolean isPraised() {
		return praised;
	}
}
