package com.welvavan.http.profile;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's favourite posts, as a TableList of TopicItem.
 */
public class FavorRequest extends ApiConstants {
    private long userId;
    private String start = "0";
    private int count;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?user_id=%d&start=%s&count=%d",
                ApiEndpoints.postFavoriteListUrl, userId, start, count);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        response.setData(readList(json, "posts", TopicItem.class));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
