/*
 * Answers a web page call by opening the profile's read-topic list from the stored Activity; the
 * request data and callback are ignored, so every call opens the same screen.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

public class ActivityActionProcessor extends JsActionHandler {

    private Activity activity;

    public ActivityActionProcessor (Activity context) {
        activity = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        ActivityLauncher.openProfileReadTopicList(activity);
    }

}
