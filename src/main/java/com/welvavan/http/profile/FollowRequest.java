package com.welvavan.http.profile;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONObject;

/**
 * Follows a user, or unfollows with setFollow(false). Only the answer's status matters.
 */
public class FollowRequest extends ApiConstants {
    private long userId;
    private boolean follow = true;

    @Override
    public String getUrl() {
        return follow ? ApiEndpoints.followUserUrl : ApiEndpoints.unfollowUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        params.add(new HttpParam("user_id", String.valueOf(userId)));
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void sendRequest() {
        execute();
    }
}
