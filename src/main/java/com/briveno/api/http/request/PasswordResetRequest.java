package com.briveno.api.http.request;

import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码: the server mails the address a way to set a new password.
 */
public class PasswordResetRequest extends AsyncHttpRequest {

	private String mailAddress;

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/account/password/reset", HOST);
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
		nvps.add(new BasicNameValuePair("email", mailAddress));
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}
}
