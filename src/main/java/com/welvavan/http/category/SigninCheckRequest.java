/*
 * Asks whether a user has signed in to a category, sending both ids in the URL. The answer is kept
 * in this object instead of in the response data. isSignedIn means something only after
 * parseResponse has run; before that it returns false, or whatever setSignedIn stored.
 */
package com.welvavan.http.category;

import com.welvavan.http.response.ApiConstants;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninCheckRequest extends ApiConstants {
    private long categoryId;
    private long userId;

    private boolean signedIn = false;

    @Override
    public String getUrl() {
        // The user id comes before the category id; for example, user 3 and category 9 give
        // ?user_id=3&cat_id=9.
        String szUrl = String.format(Locale.US,
                "%s/user/signin/check%s?user_id=%d&cat_id=%d",
                BASE_URL, PATH_ANDROID_2_0, userId, categoryId);
        return szUrl;
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // Only the value 1 counts as signed in; 0, any other number, or a missing key gives false.
        signedIn = json.optInt("signin") == 1;
    }

    @Override
    public void fillParams(List<HttpParam> params) {

    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }
}
