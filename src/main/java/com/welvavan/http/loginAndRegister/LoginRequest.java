package com.welvavan.http.loginAndRegister;

import com.welvavan.data.LoginResult;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONObject;

/**
 * Login with a Xiaomi account's uid and session: the reply is a LoginResult (registered or not,
 * with the session of a registered account).
 */
public class LoginRequest extends ApiConstants {
    private long uid;
    private String sessionId;

    @Override
    public String getUrl() {
        return ApiEndpoints.sessionLoginUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
        response.setData(new LoginResult(json));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        params.add(new HttpParam("mi_userid", String.valueOf(uid)));
        params.add(new HttpParam("session", sessionId));
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void sendRequest() {
        execute();
    }
}
