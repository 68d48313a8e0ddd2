/*
 * Pages through the score list of a post. getUrl sends the post id, type, start and count, and
 * parseResponse fills a TableList with one ScoreItem for each "scorelist" entry. Each parse
 * overwrites start with the server's value, so reusing the same object for the next call continues
 * from where the last page ended.
 */
package com.welvavan.http.post;

import com.briveno.api.data.TableList;
import com.welvavan.data.topic.ScoreItem;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditsListRequest extends ApiConstants{
    private long postId;
    /**
     * A string token passed through unchanged. It is null until setStart or a first parse sets it,
     * and %s then puts start=null in the URL.
     */
    private String start;
    private int count;
    /**
     * 1 marks a topic and 2 anything else, as setTopicType sets it; the default is 1.
     */
    private long typeId = 1L;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s/credits/all%s?post_id=%d&type_id=%d&start=%s&count=%d",
                BASE_URL, PATH_ANDROID_4_1_8, postId, typeId, start, count);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // When the reply has no "start", the cursor resets to "0".
        start = json.optString("start", "0");
        TableList tableList = new TableList(json);
        // getJSONArray throws JSONException when "scorelist" is missing, so a reply without it
        // fails instead of giving an empty list.
        JSONArray jsonArray = json.getJSONArray("scorelist");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject)jsonArray.opt(i);
            ScoreItem object = new ScoreItem(obj);
            tableList.add(object);
        }
        response.setData(tableList);
    }

    @Override
    public void fillParams(List<HttpParam> params) {

    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setTopicType(boolean isTopic) {
        this.typeId = isTopic ? 1L : 2L;
    }
}
