/*
 * Builds the topic category list URL with the device code, model and system version as URL-encoded
 * query parameters, then turns the response's "categories" array into a TableList of TopicCategory
 * objects. No POST pairs are sent, and the filled list is handed back through response.setData.
 */
package com.briveno.api.http.request.category;

import com.briveno.api.data.TableList;
import com.welvavan.data.category.TopicCategory;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;
import com.welvavan.framework.base.utils.ClipboardUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题分类列表
 */
public class TopicCategoryListRequest extends AsyncHttpRequest {
	
	@Override
	public String getRequestURL() {
		String deviceid = "", model="", version="";
		try {
			// Each value is UTF-8 URL-encoded so spaces or symbols in the model or version text
			// cannot break the query. If the encoding is rejected, any value not yet assigned
			// stays an empty string.
			deviceid = URLEncoder.encode(ClipboardUtils.getDeviceId(), "UTF-8");
			model = URLEncoder.encode(ClipboardUtils.getModel(), "UTF-8");
			version = URLEncoder.encode(ClipboardUtils.getVersion(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format(Locale.getDefault(), "%s/category/list?device_code=%s&device_model=%s&sys_version=%s", 
				HOST,
				deviceid,
				model,
				version);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		TableList tableList = new TableList(jobj);
		// getJSONArray throws JSONException when "categories" is missing, so such a response fails
		// the parse rather than producing an empty list.
		JSONArray jData = jobj.getJSONArray("categories");
		for(int i = 0; i < jData.length(); i++){
			JSONObject obj = (JSONObject)jData.opt(i);
			TopicCategory object = new TopicCategory(obj);
			tableList.add(object);
		}
		response.setData(tableList);
    }
}
