/*
 * Deletes a post. The id goes in the URL and a memo is added as the only extra parameter; the
 * reply is not read.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDestroyRequest extends ApiConstants {
    private long postId;
    /**
     * Sent exactly as given, and null if setMemo was never called.
     */
    private String memo;


    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s/post/destroy%s?post_id=%d",
                BASE_URL, PATH_ANDROID_2_0, postId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {

    }

    @Override
    public void fillParams(List<HttpParam> params) {
        // Added even when null or empty, so the parameter list always gets a memo entry.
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
