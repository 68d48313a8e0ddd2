/*
 * Deletes one comment by id, sent only as comment_id in the URL. The reply body is ignored, so
 * nothing is stored in the response data. Set the id before getUrl runs; an id never set is sent
 * as 0.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDestroyRequest extends ApiConstants {
    private long commentId;

    @Override
    public String getUrl() {
        // Locale.US keeps the id in ASCII digits; for example, id 15 gives ?comment_id=15.
        return String.format(Locale.US, "%s/comment/destroy%s?comment_id=%d",
                BASE_URL, PATH_ANDROID_2_0, commentId);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {

    }

    @Override
    public void fillParams(List<HttpParam> params) {

    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}
