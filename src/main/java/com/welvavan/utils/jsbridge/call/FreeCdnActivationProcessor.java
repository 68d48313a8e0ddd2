/*
 * Opens the free CDN activation screen on every JavaScript call; the payload and the callback are
 * ignored.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.ActivityLauncher;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

public class FreeCdnActivationProcessor extends JsActionHandler {

    private Activity mActivity;

    public FreeCdnActivationProcessor(Activity context) {
        mActivity = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        ActivityLauncher.openFreeCdnActivation(mActivity);
    }
}
