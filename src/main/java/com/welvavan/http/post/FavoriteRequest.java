/*
 * Adds a post to favorites or removes it, depending on the favorite flag. The flag picks the
 * endpoint in getUrl and decides in parseResponse whether the group title is kept. Set postId and
 * the flag before getUrl, and leave the flag unchanged between building the URL and parsing the
 * reply, or the two steps will disagree.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteRequest extends ApiConstants {

    /**
     * 要求的参数 */
    private long postId;
    /**
     * true selects create and false selects destroy. The default is false, so a flag never set
     * sends a removal.
     */
    private boolean favorite;

    /**
     * 返回的参数 */
    private String groupTitle;

    @Override
    public String getUrl() {
        String szUrl = String.format(Locale.US,
                "%s/post/favorite/create%s?post_id=%d",
                BASE_URL, PATH_ANDROID_4_1_8, postId);
        // The create URL is built first and replaced when removing; for example, post 5 with the
        // flag false gives .../post/favorite/destroy...?post_id=5.
        if (!favorite) {
            szUrl = String.format(Locale.US,
                    "%s/post/favorite/destroy%s?post_id=%d",
                    BASE_URL, PATH_ANDROID_4_1_8, postId);
        }

        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // After a removal, groupTitle keeps its earlier value, which is null on a new object.
        // After an add, a missing key gives an empty string.
        if (favorite) {
            groupTitle = json.optString("groupTitle");
        }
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

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getGroupTitle() {
        return groupTitle;
    }
}
