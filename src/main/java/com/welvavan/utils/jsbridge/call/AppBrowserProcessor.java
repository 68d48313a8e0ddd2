/*
 * Opens a URL sent from JavaScript in the device's default browser through ActivityLauncher.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBrowserProcessor extends JsActionHandler {

    private final String TAG = "AppBrowserProcessor";

    private Context mContext;

    public AppBrowserProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // optString yields an empty string when "url" is missing, and that is passed on
            // unchanged.
            String url = dataObject.optString("url");
            ActivityLauncher.openDefaultBrowser(mContext, url);
        } catch (JSONException e) {
            Logger.e(TAG, "acquire open app browser callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
