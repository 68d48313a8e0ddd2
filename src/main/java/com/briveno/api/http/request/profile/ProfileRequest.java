/*
 * Loads one user's profile by putting user_id in the query string, and builds a ProfileInfo from
 * the response only when response.getStatus() is 1.
 */
package com.briveno.api.http.request.profile;

import com.welvavan.data.profile.ProfileInfo;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料
 */
public class ProfileRequest extends AsyncHttpRequest {
	
	// 用户ID
	private long user_id;

	@Override
	public String getRequestURL() {
		String szUrl = String.format(Locale.US, "%s/user/info?user_id=%d",
				HOST,
				this.user_id);

		return szUrl;
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		ProfileInfo info = null;
		if (1 == response.getStatus()) {
			info = new ProfileInfo(jobj);
		}
		// On any other status the data is set to null, so callers must null-check the result
		// instead of expecting a ProfileInfo.
		response.setData(info);
    }

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
}
