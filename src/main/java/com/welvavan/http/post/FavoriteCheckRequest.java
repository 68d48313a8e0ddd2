/*
 * Checks whether a post is marked as a favorite, sending the post id in the URL. The answer is
 * kept in this object rather than in the response data, so read isFavorite only after
 * parseResponse; until then it returns false.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteCheckRequest extends ApiConstants {
    private long postId;

    private boolean favorite = false;

    @Override
    public String getUrl() {
        String szUrl = String.format(Locale.US,
                "%s/post/favorite/check%s?post_id=%d",
                BASE_URL, PATH_ANDROID_2_0, postId);
        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // Only 1 counts as a favorite; a missing "isFavorite" key reads as 0 and gives false.
        favorite = json.optInt("isFavorite") == 1;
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

    public boolean isFavorite() {
        return favorite;
    }
}
