package com.briveno.api.http.request.video;

import com.briveno.api.data.video.VideoCategory;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影视首页: the categories with their newest videos.
 */
public class VideoHomeRequest extends PageRequest {

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/video/home?start=%s&count=%d", HOST, start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "categories", VideoCategory::new);
	}
}
