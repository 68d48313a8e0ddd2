/*
 * Moves a post to another category and tag, carrying all three ids in the URL and sending no extra
 * parameters. The reply is not read. Any id left unset is sent as 0.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMoveRequest extends ApiConstants {
    private long postId;
    private long tagId;
    private long categoryId;

    @Override
    public String getUrl() {
        // The URL order is post, category, tag, which differs from the order of the fields; for
        // example, post 4, category 2 and tag 8 give ?post_id=4&cat_id=2&tag_id=8.
        return String.format(Locale.US, "%s/post/move%s?post_id=%d&cat_id=%d&tag_id=%d",
                BASE_URL, PATH_ANDROID_2_0, postId, categoryId, tagId);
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

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }
}
