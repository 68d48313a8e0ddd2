package com.briveno.api.http.request.topic;

import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.PageRequest;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题列表 of a category, sorted by sort_by (the MenuUtils.MENU_TOPIC_LIST ordinal). The reply's
 * "category", when present, is the extra data.
 */
public class TopicListRequest extends PageRequest {

	private long cat_id;
	private int sort_by;

	@Override
	public String getRequestURL() {
		return String.format(Locale.US, "%s/post/list?cat_id=%d&sort_by=%d&start=%s&count=%d", HOST,
				cat_id, sort_by, start, count);
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		JSONObject category = jobj.optJSONObject("category");
		parseTable(response, jobj, "posts", gson(TopicItem.class))
				.setExtData(category == null ? null : new TopicCategory(category));
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}

	public void setSort_by(int sort_by) {
		this.sort_by = sort_by;
	}
}
