package com.briveno.api.http.request.video;

import com.briveno.api.data.video.VideoBrief;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类影片列表, sorted by sort (1 hot, 2 new, 3 good).
 */
public class VideoListRequest extends PageRequest {

	private long cat_id;
	private int sort = 1;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/video/list?cat_id=%d&sort=%d&start=%s&count=%d", HOST,
				cat_id, sort, start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "videos", VideoBrief::new);
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
