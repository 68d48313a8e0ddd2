package com.welvavan.http.bbs;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.module.ApiEndpoints;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the next post awaiting audit after postId (0 for the first). The data is the TopicItem,
 * or null when no post is left.
 */
public class TopicListRequest extends ApiConstants {
    private long postId;

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?post_id=%d", ApiEndpoints.postAuditDetailUrl, postId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        JSONObject post = json.optJSONObject("post");
        response.setData(post == null ? null : readObject(post, TopicItem.class));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }
}
