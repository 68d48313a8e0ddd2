package com.welvavan.http.bbs.category;

import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONObject;

/**
 * Signs the user in to a category for the day. Only the answer's status matters.
 */
public class SignInTask extends ApiConstants {
    private long categoryId;
    private long userId;

    @Override
    public String getUrl() {
        return ApiEndpoints.signinUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) {
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        params.add(new HttpParam("cat_id", String.valueOf(categoryId)));
        params.add(new HttpParam("user_id", String.valueOf(userId)));
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
