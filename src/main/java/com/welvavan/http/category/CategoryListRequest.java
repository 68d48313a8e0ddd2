/*
 * Fetches the category list with no parameters and turns the reply into a TableListParc. The list
 * holds one TopicCategory for each entry of the reply's "categories" array.
 */
package com.welvavan.http.category;

import com.welvavan.data.TableListParc;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListRequest extends ApiConstants {

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/category/list%s", BASE_URL, PATH_ANDROID_2_0);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // The list is built from the whole reply object before the array is read, so it exists
        // even when the array is missing.
        TableListParc tableList = new TableListParc(json);
        JSONArray jsonArray = json.optJSONArray("categories");
        // When there is no "categories" array, the list is stored with no entries instead of
        // failing.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // The cast expects every entry to be an object; any other kind of entry throws
                // ClassCastException.
                JSONObject obj = (JSONObject)jsonArray.opt(i);
                TopicCategory object = new TopicCategory(obj);
                tableList.add(object);
            }
        }
        response.setData(tableList);
    }

    @Override
    public void fillParams(List<HttpParam> params) {

    }
}
