package com.briveno.api.http.request.article;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞文章: flag 1 praises, -1 disparages.
 */
public class PraiseArticleRequest extends AsyncHttpRequest {

	private long artical_id;
	private long flag;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/artical/praise?artical_id=%d&flag=%d", HOST, artical_id, flag);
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

	public void setFlag(long flag) {
		this.flag = flag;
	}
}
