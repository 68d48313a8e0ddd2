package com.welvavan.http.request;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Asks whether the logged-in user may audit posts. The answer is kept on the request until the
 * next one.
 */
public class DataRequest extends ApiConstants {
    private boolean canAudit;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/user/audit/power%s", BASE_URL, PATH_ANDROID_2_1);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
        canAudit = json.optInt("audit") == 1;
        response.setData(canAudit);
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public boolean canAudit() {
        return canAudit;
    }
}
