/*
 * Unlocks a post by id, sent only as post_id in the URL. It adds no extra parameters, sends no
 * memo, and does not read the reply.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUnlockRequest extends ApiConstants {
    private long postId;

    @Override
    public String getUrl() {
        // Locale.US keeps the digits ASCII; an id never set gives post_id=0.
        return String.format(Locale.US, "%s/post/unlock%s?post_id=%d",
                BASE_URL, PATH_ANDROID_2_0, postId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {

    }

    @Override
    public void fillParams(List<HttpParam> params) {

    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }
}
