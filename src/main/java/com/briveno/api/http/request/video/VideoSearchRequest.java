package com.briveno.api.http.request.video;

import android.net.Uri;

import com.briveno.api.data.video.VideoBrief;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影视搜索 by keyword.
 */
public class VideoSearchRequest extends PageRequest {

	private String keyword = "";

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/video/search?keyword=%s&start=%s&count=%d", HOST,
				Uri.encode(keyword), start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "videos", VideoBrief::new);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
