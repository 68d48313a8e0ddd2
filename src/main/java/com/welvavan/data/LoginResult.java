package com.welvavan.data;

import org.json.JSONObject;

/**
 * Reply to a login with a partner account: code 200 is accepted; a registered account comes with
 * its session, an unregistered one has to register first.
 */
public class LoginResult {
    private int code;
    private boolean registered;
    private SessionInfo sessionInfo;

    public LoginResult(JSONObject json) {
        code = json.optInt("code");
        registered = json.optInt("registered") == 1;
        JSONObject session = json.optJSONObject("session");
        if (session != null) {
            sessionInfo = new SessionInfo(session);
        }
    }

    public int getCode() {
        return code;
    }

    public boolean isRegistered() {
        return registered;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
