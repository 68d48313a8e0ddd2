package com.welvavan.http.game;

import com.welvavan.data.game.GameCommentItem;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the game comments a user wrote, as a TableList of GameCommentItem.
 */
public class GameCommentListRequest extends ApiConstants {
    private long userId;
    private String start = "0";
    private int count;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?user_id=%d&start=%s&count=%d",
                ApiEndpoints.userGameCommentListUrl, userId, start, count);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        response.setData(readList(json, "comments", GameCommentItem.class));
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
