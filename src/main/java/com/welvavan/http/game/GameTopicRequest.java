package com.welvavan.http.game;

import com.welvavan.data.game.GameTopicItem;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the game topics (special subjects), as a TableList of GameTopicItem. The answer's
 * start becomes the start of the next page.
 */
public class GameTopicRequest extends ApiConstants {
    private String start = "0";
    private int count;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?start=%s&count=%d", ApiEndpoints.gameTopicListUrl, start,
                count);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        start = json.optString("start", start);
        response.setData(readList(json, "topiclist", GameTopicItem.class));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStart() {
        return start;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
