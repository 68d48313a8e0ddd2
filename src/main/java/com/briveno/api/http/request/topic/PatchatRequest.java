/*
 * Requests the patcha endpoint and sets the response's "url" value as the data. opt returns null
 * when the key is missing, and the value keeps its JSON type instead of being converted to a
 * String.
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
 * 获取验证码地址
 */
public class PatchatRequest extends AsyncHttpRequest {

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/patcha", 
				HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		response.setData(jobj.opt("url"));
	}
}
