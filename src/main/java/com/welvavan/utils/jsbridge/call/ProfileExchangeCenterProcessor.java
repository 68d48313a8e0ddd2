/*
 * Opens the exchange center on the tab given by "tab_index" in the web page's JSON request.
 * Malformed data or any failure during launch is logged and swallowed.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileExchangeCenterProcessor extends JsActionHandler {

    private final String TAG = "ProfileExchangeCenterProcessor";

    private Activity activity;

    public ProfileExchangeCenterProcessor (Activity context) {
        activity = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing or non-numeric tab_index becomes 0 through optInt, so such a request opens
            // the exchange center with tab 0 selected.
            int tab_index = jsonObject.optInt("tab_index");
            ActivityLauncher.openExchangeCenter(activity, tab_index);
        } catch (JSONException e) {
            Logger.e(TAG,"ProfileExchangeCenterProcessor callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
