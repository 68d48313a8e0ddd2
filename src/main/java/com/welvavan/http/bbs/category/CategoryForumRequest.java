package com.welvavan.http.bbs.category;

import com.welvavan.data.category.CategoryForum;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forums, as a TableList of CategoryForum.
 */
public class CategoryForumRequest extends ApiConstants {

    @Override
    public String getUrl() {
        return ApiEndpoints.forumListUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        response.setData(readList(json, "forums", CategoryForum.class));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }
}
