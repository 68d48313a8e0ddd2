/*
 * Sends a vote for one category, carried only as cat_id in the URL. The reply is not read, so the
 * response data stays as the caller left it. Set the id before getUrl runs.
 */
package com.welvavan.http.category;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryVoteRequest extends ApiConstants {
    private long categoryId;

    @Override
    public String getUrl() {
        // Id 7 gives a query ending in ?cat_id=7; an id never set is sent as 0.
        String szUrl = String.format(Locale.US, "%s/category/vote%s?cat_id=%d", BASE_URL, PATH_ANDROID_2_0, categoryId);
        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {

    }

    @Override
    public void fillParams(List<HttpParam> params) {

    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

}
