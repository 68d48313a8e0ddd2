/*
 * Builds a category-detail query from a category id and turns the JSON reply into one
 * TopicCategory, which becomes the response data. The id is read only when getUrl formats the URL,
 * so set it before the URL is built.
 */
package com.welvavan.http.category;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailRequest extends ApiConstants {
    /**
     * Until setCategoryId is called this stays 0, and the URL then carries cat_id=0.
     */
    private long categoryId;

    @Override
    public String getUrl() {
        // Locale.US keeps %d in ASCII digits; for example, id 42 gives a query ending in
        // ?cat_id=42.
        return String.format(Locale.US, "%s/category/detail%s?cat_id=%d", BASE_URL, PATH_ANDROID_2_0, categoryId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        TopicCategory topicCategory = new TopicCategory(json);
        response.setData(topicCategory);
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
