package com.welvavan.data;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.BaseInfo;

import org.json.JSONObject;

/**
 * Login reply: the session key (_key) sent with every later request, and the signed-in user.
 * A refused login of an account shut in the black room carries blackHouseHint.
 */
public class SessionInfo extends BaseInfo {
    public String _key;
    public LoginUserInfo user;
    public String blackHouseHint;

    public SessionInfo() {
    }

    public SessionInfo(JSONObject json) {
        JsonParcels.fill(this, json.toString());
    }

    public boolean isEnterBlackRoom() {
        return !isSucc() && user != null && StringUtils.isNotEmpty(blackHouseHint);
    }
}
