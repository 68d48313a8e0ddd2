/*
 * Locks a post. The id goes in the URL and a memo is added as the only extra parameter, and the
 * reply body is ignored. Set both values before the request is built.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLockRequest extends ApiConstants {
    private long postId;
    private String memo;

    @Override
    public String getUrl() {
        // Locale.US keeps the id in ASCII digits; an id never set is sent as post_id=0.
        return String.format(Locale.US, "%s/post/lock%s?post_id=%d",
                BASE_URL, PATH_ANDROID_2_0, postId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {

    }

    @Override
    public void fillParams(List<HttpParam> params) {
        // Added without any check, so a null memo still produces a memo entry.
        params.add(new HttpParam("memo", memo));
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

}
