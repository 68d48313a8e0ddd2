package com.briveno.api.http.request.special;

import com.briveno.api.data.article.Article;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表 of a topic category: its articles.
 */
public class ToolsListRequest extends PageRequest {

	private long cat_id;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/tools/list?cat_id=%d&start=%s&count=%d", HOST, cat_id,
				start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "articals", Article::new);
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}
}
