/*
 * Requests a captcha with no parameters and stores the reply's "url" value as the response data.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码 */
public class CaptchaRequest extends ApiConstants {

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/patcha%s", BASE_URL, PATH_ANDROID_2_0);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // opt gives null when "url" is missing, and the value is stored as it is, without being
        // converted to a string.
        response.setData(json.opt("url"));
    }

    @Override
    public void fillParams(List<HttpParam> params) {

    }
}
