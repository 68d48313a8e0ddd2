package com.welvavan.http.bbs.category;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the categories users can vote for, as a TableList of TopicCategory. The answer's
 * start becomes the start of the next page.
 */
public class CategoryVoteRequest extends ApiConstants {
    private String start = "0";
    private int count;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s/category/vote/list%s?start=%s&count=%d", BASE_URL,
                PATH_ANDROID_2_0, start, count);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        start = json.optString("start", start);
        response.setData(readList(json, "categories", TopicCategory.class));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
