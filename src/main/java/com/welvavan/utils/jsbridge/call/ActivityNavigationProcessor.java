/*
 * Answers a web page call by opening the make-wish screen from the stored Activity, ignoring the
 * request data and callback, so every call has the same effect.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

public class ActivityNavigationProcessor extends JsActionHandler {


    private Activity activity;

    public ActivityNavigationProcessor (Activity context) {
        activity = context;
    }

    @Override
    public void handle(String data, JsCallback jsCallback) {
        ActivityLauncher.openMakeWish(activity);
    }

}
