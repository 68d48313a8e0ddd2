/*
 * Sends a device-bind request: the two setters store the values that fillParams sends as form
 * fields, and parseResponse records the outcome in the shared PushBindState singleton rather than
 * in ResponseData.
 */
package com.welvavan.http.other;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;
import com.welvavan.service.PushBindState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindRequest extends ApiConstants {

    private String deviceCode;

    private int appType;

    @Override
    public String buildUrl() {
        String szUrl = String.format("%s/device/user/bind%s", BASE_URL, PATH_ANDROID_2_0);
        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // optInt returns 0 when "status" is missing or not a number, so any reply other than
        // exactly 1, even an empty object, marks the user as not bound.
        if( json.optInt("status") == 1 ){
            PushBindState.getInstance().setUserBound(true);
        }else{
            PushBindState.getInstance().setUserBound(false);
        }
    }

    @Override
    public void fillParams(List<HttpParam> nvps) {
        nvps.add(new HttpParam("device_code", deviceCode));
        // appType is an int defaulting to 0, so "0" is sent if setAppType was never called.
        nvps.add(new HttpParam("app_type", String.valueOf(appType)));
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
