package com.briveno.api.http.request;

import com.briveno.api.data.VersionInfo;
import com.briveno.api.http.AsyncHttpRequest;
import com.briveno.api.http.BaseResponse;
import com.welvavan.framework.AppConfig;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新: a reply of status 1 gives the VersionInfo of the newest version.
 */
public class VersionCheckRequest extends AsyncHttpRequest {

	@Override
	public String getRequestURL() {
		return String.format(Locale.getDefault(), "%s/version/check?version=%s", HOST,
				AppConfig.getInstance().getVersionName());
	}

	@Override
	public void setRequestPostValue(List<NameValuePair> nvps) {
	}

	@Override
	public void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException {
		if (1 == response.getStatus()) {
			response.setData(new VersionInfo(jobj));
		}
	}
}
