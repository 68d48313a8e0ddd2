package com.welvavan.http.bbs.category;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All categories of one forum, to subscribe to, as a TableList of TopicCategory.
 */
public class CategorySubscribeRequest extends ApiConstants {
    private long forumId;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?forum_id=%d", ApiEndpoints.forumListAllUrl, forumId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        response.setData(readList(json, "categories", TopicCategory.class));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }
}
