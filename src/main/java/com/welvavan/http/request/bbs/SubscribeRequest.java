package com.welvavan.http.request.bbs;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONObject;

/**
 * Subscribes to a category, or unsubscribes when setSubscribe(false). Only the answer's status
 * matters.
 */
public class SubscribeRequest extends ApiConstants {
    private long categoryId;
    private boolean subscribe = true;

    @Override
    public String getUrl() {
        return subscribe ? ApiEndpoints.forumSubscribeUrl : ApiEndpoints.forumUnsubscribeUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        params.add(new HttpParam("cat_id", String.valueOf(categoryId)));
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
