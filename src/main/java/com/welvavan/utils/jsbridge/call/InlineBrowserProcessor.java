/*
 * Opens an in-app browser at the URL given in the web page's JSON request, and logs instead of
 * throwing when the data cannot be parsed or the launch fails.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class InlineBrowserProcessor extends JsActionHandler {
    private final String TAG = "InlineBrowserProcessor";

    private Context mContext;

    public InlineBrowserProcessor (Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields an empty string when the "url" key is absent, so the browser is
            // still opened with that empty value rather than failing here.
            String url = jsonObject.optString("url");
            ActivityLauncher.openBrowser(mContext, url, null);
        } catch (JSONException e) {
            Logger.e(TAG,"acquire open inline browser callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG,"have an unexpected exception " + e);
        }
    }

}
