package com.briveno.api.http.request.index;

import com.briveno.api.data.index.HomePageItem;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页列表
 */
public class HomePageRequest extends PageRequest {

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/index/list?start=%s&count=%d", HOST, start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "items", HomePageItem::new);
	}
}
