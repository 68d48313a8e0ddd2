/*
 * Edits an existing post. Unlike the other requests here, the URL carries no ids. Every field,
 * from the post id and tag to the title, location and the lists of image and user ids, goes out
 * through fillParams. parseResponse copies the server's message, numeric code and keepEditor value
 * into the response for the caller to act on.
 */
package com.welvavan.http.post;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUpdateRequest extends ApiConstants {
    private long postId;
    private String title;
    private String detail;
    private long tagId;
    private float longitude;
    private float latitude;
    private String address;
    private String recommendTopics;
    /**
     * Zero means the flag is not sent; any other value is sent as is_app_link.
     */
    private int appLink;

    /**
     * Both lists start empty, so fillParams can loop over them without a null check. A setter
     * given null would make that loop throw NullPointerException.
     */
    private List<String> images = new ArrayList<String>();
    private List<String> userIds = new ArrayList<String>();

    @Override
    public String getUrl() {
        // Only %s placeholders are used, so the default locale does not change the result.
        return String.format(Locale.getDefault(), "%s/post/update%s",
                BASE_URL, PATH_ANDROID_4_2);
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        response.setData(json.optString("msg"));
        // A missing code or keepEditor defaults to 0, and a missing msg gives an empty string.
        response.setCode(json.optInt("code", 0));
        response.setKeepEditor(json.optInt("keepEditor", 0));
    }

    @Override
    public void fillParams(List<HttpParam> params) {
        // Numbers are sent as text from Long.toString and Float.toString; for example, a longitude
        // never set goes out as "0.0".
        params.add(new HttpParam("post_id", Long.toString(postId)));
        params.add(new HttpParam("tag_id", Long.toString(tagId)));
        // Title, detail, address and recommendTopics are added even when null.
        params.add(new HttpParam("title", title));
        params.add(new HttpParam("detail", detail));
        params.add(new HttpParam("longitude", Float.toString(longitude)));
        params.add(new HttpParam("latitude", Float.toString(latitude)));
        params.add(new HttpParam("address", address));
        params.add(new HttpParam("recommendTopics", recommendTopics));
        // Leaving out a zero appLink keeps is_app_link out of the list entirely, instead of
        // sending "0".
        if (appLink != 0) {
            params.add(new HttpParam("is_app_link", Integer.toString(appLink)));
        }

        // Each id is followed by a comma, so the result keeps a trailing one: ["a","b"] gives
        // "a,b," and an empty list gives "".
        String szImage = "";
        for (String szFid : images) {
            szImage += szFid + ",";
        }
        params.add(new HttpParam("images", szImage));

        // Joined the same way as the images: ["7","9"] gives "7,9,".
        String szUsers = "";
        for (String szUser : userIds) {
            szUsers += szUser + ",";
        }
        params.add(new HttpParam("user_ids", szUsers));
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Returns the live list, so callers can add image ids directly instead of calling setImages.
     */
    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in the next
     * fillParams.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    /**
     * Stores the caller's list itself; a null argument makes fillParams throw when it joins the
     * ids.
     */
    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public String getRecommendTopics() {
        return recommendTopics;
    }

    public void setRecommendTopics(String recommendTopics) {
        this.recommendTopics = recommendTopics;
    }

    public void setAppLink(int appLink) {
        this.appLink = appLink;
    }
}
