/*
 * Opens the download center at a tab chosen by JavaScript.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDownloadCenterProcessor extends JsActionHandler {

    private final String TAG = "GameDownloadCenterProcessor";

    private Activity mActivity;

    public GameDownloadCenterProcessor(Activity context) {
        mActivity = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // A missing or non-numeric "tab_index" gives 0.
            int tabIndex = dataObject.optInt("tab_index");
            // The third argument is always false from this processor.
            ActivityLauncher.openDownloadCenter(mActivity, tabIndex, false);
        } catch (JSONException e) {
            Logger.e(TAG, "GameDetailProcessor callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
