/*
 * Answers a web page call by opening resource search from the stored Activity; the request data
 * and callback are not read, so every call opens the same screen.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

public class LaunchActivityProcessor extends JsActionHandler {

    private Activity activity;

    public LaunchActivityProcessor (Activity context) {
        activity = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        ActivityLauncher.openResourceSearch(activity);
    }

}
