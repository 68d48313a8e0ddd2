package com.welvavan.http.profile;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reads the relation between the logged-in user and another: 0 none, 1 following them, 2 followed
 * by them, 3 both. The relation is kept on the request until the next answer.
 */
public class FollowCheckRequest extends ApiConstants {
    private long userId;
    private int relation;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s?user_id=%d", ApiEndpoints.friendUrl, userId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
        relation = json.optInt("relation");
        response.setData(relation);
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getRelation() {
        return relation;
    }

    /**
     * True when the logged-in user follows this user (relation 1 or 3).
     */
    public boolean isFollowed() {
        return relation == 1 || relation == 3;
    }

    public boolean isFollowing() {
        return isFollowed();
    }
}
