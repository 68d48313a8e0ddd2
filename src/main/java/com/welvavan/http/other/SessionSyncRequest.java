package com.welvavan.http.other;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONObject;

/**
 * Hands a newly made session key to the forum server, so both know the login. Fire and forget.
 */
public class SessionSyncRequest extends ApiConstants {
    private String sessionKey;

    @Override
    public String getUrl() {
        return ApiEndpoints.sessionLoginUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        params.add(new HttpParam("session_key", sessionKey));
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void sendRequest() {
        execute();
    }
}
