package com.welvavan.http.profile;

import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A user's profile, as a ProfileInfo.
 */
public class ProfileInfoRequest extends ApiConstants {
    private long userId;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?user_id=%d", ApiEndpoints.userInfoUrl, userId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
        response.setData(new ProfileInfo(json));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
