package com.briveno.api.http.request.article;

import com.briveno.api.data.TableList;
import com.briveno.api.data.article.Article;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表 of a category (0 = all). The pinned article, when the reply has one, comes first.
 */
public class ArticleListRequest extends PageRequest {

	private long cat_id;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/artical/list?cat_id=%d&start=%s&count=%d", HOST, cat_id,
				start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		TableList tableList = parseTable(response, jobj, "articals", Article::new);
		if (!jobj.isNull("articalTop")) {
			tableList.add(0, new Article(jobj.getJSONObject("articalTop")));
		}
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}
}
