/*
 * Switches the home screen to a tab index sent from JavaScript, through ActivityLauncher.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHomeProcessor extends JsActionHandler {

    private final String TAG = "AppHomeProcessor";

    private Activity mActivity;

    public AppHomeProcessor(Activity context) {
        mActivity = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // optInt gives 0 when "tab_index" is missing or not numeric, so such a payload opens
            // tab 0.
            int tabIndex = dataObject.optInt("tab_index");
            ActivityLauncher.openHomeTabIndex(mActivity, tabIndex);
        } catch (JSONException e) {
            Logger.e(TAG, "GameDetailProcessor callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
