package com.welvavan.http.comment;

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
 * One page of a game's comments in the default order, as a TableList of GameCommentItem.
 */
public class CommentListRequest extends ApiConstants {
    private long appId;
    private String start = "0";
    private int count;

    /**
     * The server's sort: 0 default, 1 newest first.
     */
    protected int getOrderType() {
        return 0;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?app_id=%d&order_type=%d&start=%s&count=%d",
                ApiEndpoints.gameCommentListUrl, appId, getOrderType(), start, count);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        response.setData(readList(json, "comments", GameCommentItem.class));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
