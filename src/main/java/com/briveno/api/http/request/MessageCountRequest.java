package com.briveno.api.http.request;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新消息数量: the data is the Integer "count" of the reply.
 */
public class MessageCountRequest extends AsyncHttpRequest {

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/message/count", HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		response.setData(Integer.valueOf(jobj.optInt("count")));
	}
}
