/*
 * Sends a user id and session string to the session-check URL and, when status is 1, puts a
 * SessionInfo built from the reply into ResponseData. Unlike the Xiaomi login it does not save the
 * session.
 */
package com.welvavan.http.session;

import com.welvavan.data.SessionInfo;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCheckRequest extends ApiConstants {
    private long uid;
    private String session;

    @Override
    public String buildUrl() {
        return String.format("%s/session/check%s", BASE_URL, PATH_ANDROID_2_0);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // A missing or non-1 status leaves the data unset, so callers get no SessionInfo.
        if (json.optInt("status") == 1) {
            SessionInfo info = new SessionInfo(json);
            response.setData(info);
        }
    }

    @Override
    public void fillParams(List<HttpParam> nvps) {
        // uid is sent under "mi_userid", the same key the Xiaomi login uses for its user id.
        nvps.add(new HttpParam("mi_userid", String.valueOf(uid)));
        nvps.add(new HttpParam("session", session));
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
