/*
 * Fetches the product list for score exchange from a fixed URL with no query parameters, and wraps
 * the response in a ProductList when response.getStatus() is 1.
 */
package com.briveno.api.http.request.profile;

import com.welvavan.data.profile.ProductList;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换列表
 */
public class ProfileScoreRequest extends AsyncHttpRequest {
	
	// 用户ID
	private long user_id;

	@Override
	public String getRequestURL() {
		String szUrl = String.format(Locale.getDefault(), "%s/product/list",
				HOST);
		
		return szUrl;
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		ProductList info = null;
		if (1 == response.getStatus()) {
			info = new ProductList(jobj);
		}
		// Any status other than 1 leaves info null, and that null is what gets set as the response
		// data.
		response.setData(info);
    }

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

}
