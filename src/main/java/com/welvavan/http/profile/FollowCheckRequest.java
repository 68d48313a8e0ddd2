package com.welvavan.http.profile;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reads the relation between the logged-in user and another, as ProfileDetailActivity steps it: 0
 * followed by them, 1 following them, 2 both, 3 none. The relation is kept on the request until the next answer.
 */
public class FollowCheckRequest extends ApiConstants {
    private long userId;
    private int relation;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?user_id=%d", ApiEndpoints.friendUrl, userId);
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
     * True when the logged-in user follows this user (relation 1 or 2).
     */
    public boolean isFollowed() {
        return relation == 1 || relation == 2;
    }

    public boolean isFollowing() {
        return isFollowed();
    }
}
