/*
 * Sends a Xiaomi user id, email and password to the check URL and, when status is 1, builds
 * SessionInfo from the reply and saves it through UserManager. ResponseData is left unchanged, so
 * callers see the result only through the saved session.
 */
package com.welvavan.http.other;

import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiLoginRequest extends ApiConstants {
    private String email;
    private String password;
    /**
     * Sent as text via String.valueOf; it stays 0 if setMiuid is never called.
     */
    private long miuid;

    @Override
    public String buildUrl() {
        return String.format(Locale.getDefault(), "%s/xiaomi/check%s", BASE_URL, PATH_ANDROID_2_0);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // optInt gives 0 for a missing status, so nothing is saved and this method leaves any
        // earlier session untouched.
        if (json.optInt("status") == 1) {
            SessionInfo sessionInfo = new SessionInfo(json);
            UserManager.getInstance().saveSession(sessionInfo);
        }
    }

    @Override
    public void fillParams(List<HttpParam> nvps) {
        nvps.add(new HttpParam("mi_userid", String.valueOf(miuid)));
        nvps.add(new HttpParam("email", email));
        // Only the password is passed through Md5Utils before sending. getPassword still
        // returns the value exactly as it was set.
        nvps.add(new HttpParam("password", Md5Utils.md5(password)));
    }

    public String getEmail() {
        return email;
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

    public long getMiuid() {
        return miuid;
    }

    public void setMiuid(long miuid) {
        this.miuid = miuid;
    }
}
