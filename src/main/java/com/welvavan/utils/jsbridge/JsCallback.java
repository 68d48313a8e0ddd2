package com.welvavan.utils.jsbridge;

import com.welvavan.logger.Logger;

/**
 * Answers one bridge call of a page: callback(data) hands data to the page's callback of that
 * call. A call without a callback id takes no answer.
 */
public class JsCallback {
    private final BridgeWebView webView;
    private final String callbackId;

    public JsCallback(BridgeWebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void callback(String data) {
        if (callbackId == null || callbackId.isEmpty()) {
            Logger.d("JsCallback", "no page callback for the answer");
            return;
        }
        webView.sendCallback(callbackId, data);
    }
}
