package com.briveno.api.http.request.article;

import com.briveno.api.data.article.ArticleCategory;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章分类列表
 */
public class ArticleCategoryListRequest extends PageRequest {

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/artical/category/list?start=%s&count=%d", HOST, start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		parseTable(response, jobj, "categories", ArticleCategory::new);
	}
}
