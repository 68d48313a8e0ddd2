package com.welvavan.http.profile;

import com.welvavan.data.topic.CommentItem;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the comments a user wrote that passed audit, as a TableList of CommentItem. The
 * answer's start becomes the start of the next page.
 */
public class CommentListTask extends ApiConstants {
    private long userId;
    private String start = "0";
    private int count;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s/comment/create/list%s?user_id=%d&start=%s&count=%d",
                BASE_URL, PATH_ANDROID_2_0, userId, start, count);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        start = json.optString("start", start);
        response.setData(readList(json, "comments", CommentItem.class));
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
