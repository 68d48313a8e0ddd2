/*
 * Answers a web page call by posting event 4358 of TopicEvents on the UI thread through
 * EventNotifyCenter; the request data and callback are not read.
 */
package com.welvavan.utils.jsbridge.call;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

public class ShareProcessor extends JsActionHandler {
    private static final String TAG = "ShareProcessor";

    @Override
    public void handle(String data, JsCallback jsCallback) {
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4358);
    }
}
