package com.briveno.api.http.request;

import com.briveno.api.data.Session;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;
import com.welvavan.framework.base.utils.crypto.Md5Utils;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱登录. A reply of status 1 starts the session with its "_key" and user.
 */
public class LoginRequest extends AsyncHttpRequest {

	private String email;
	private String password;

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/account/login", HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		nvps.add(new BasicNameValuePair("email", email));
		// The password is sent as its MD5 hex.
		nvps.add(new BasicNameValuePair("password", Md5Utils.md5(password)));
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		if (1 == response.getStatus()) {
			JSONObject user = jobj.optJSONObject("user");
			Session.sharedSession().login(jobj.optString("_key"), user == null ? 0 : user.optLong("userID"));
		}
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
