/*
 * Opens the favorites list of the user named by "user_id" in the web page's JSON request, and logs
 * rather than throws on parse or launch errors.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFavorProcessor extends JsActionHandler {

    private final String TAG = "ProfileFavorProcessor";

    private Activity activity;

    public ProfileFavorProcessor (Activity context) {
        activity = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optLong turns an absent or non-numeric user_id into 0, which is passed to the
            // launcher unchanged.
            long userId = jsonObject.optLong("user_id");
            ActivityLauncher.openProfileFavor(activity, userId);
        } catch (JSONException e) {
            Logger.e(TAG,"ProfileFavorProcessor callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
