/*
 * Requests the details of one topic category, named by cat_id in the query string, and wraps the
 * whole response object in a TopicCategory that becomes the response data.
 */
package com.briveno.api.http.request.category;

import com.welvavan.data.category.TopicCategory;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题分类详情
 */
public class TopicCategoryRequest extends AsyncHttpRequest {
	
	
	private long cat_id;
	public String getRequestURL() {
		// Locale.US keeps %d in plain ASCII digits; cat_id is 0 unless setCat_id is called before
		// the URL is built.
		return String.format(Locale.US, "%s/category/info?cat_id=%d", 
				HOST, 
				cat_id);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		TopicCategory categoryInfo = new TopicCategory(jobj);
		response.setData(categoryInfo);
    }

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}

}
