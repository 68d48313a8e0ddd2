/*
 * Opens a user's profile detail screen for the "user_id" in the web page's JSON request, and logs
 * parse errors and other exceptions instead of letting them escape.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailProcessor extends JsActionHandler {
    private final String TAG = "ProfileDetailProcessor";

    private Activity activity;

    public ProfileDetailProcessor (Activity context) {
        activity = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optLong gives 0 when "user_id" is missing or not numeric, and that 0 is passed on as
            // the id.
            long userId = jsonObject.optLong("user_id");
            ActivityLauncher.openProfileDetailById(activity, userId);
        } catch (JSONException e) {
            Logger.e(TAG,"ProfileDetailProcessor callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
