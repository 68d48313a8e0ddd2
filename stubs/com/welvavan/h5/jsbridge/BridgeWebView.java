// Stand-in for the renamed copy of a JS bridge web view library, on Android's WebView. After each
// page load the page gets WebViewJavascriptBridge.callHandler(name, data, callback) (and the
// 'WebViewJavascriptBridgeReady' document event); a call runs the registered JsHandler of that name
// on the main thread, and its respond(data) reaches the page's callback.
package com.welvavan.h5.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    private static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";
    private static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},seq=0;"
            + "window.WebViewJavascriptBridge={callHandler:function(n,d,f){var id='';"
            + "if(typeof f==='function'){id='cb_'+(++seq);cbs[id]=f;}"
            + NATIVE_NAME + ".send(String(n),typeof d==='string'?d:JSON.stringify(d==null?{}:d),id);},"
            + "_handleResponse:function(id,d){var f=cbs[id];if(f){delete cbs[id];f(d);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, JsHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandlers(Map<String, JsHandler> map) {
        handlers.putAll(map);
    }

    /** Drops every handler; later calls of the page are ignored. */
    public void unregisterAll() {
        handlers.clear();
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    private void respond(final String callbackId, final String data) {
        if (callbackId == null || callbackId.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleResponse("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(data != null ? data : "") + ");", null);
            }
        });
    }

    private class NativeBridge {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsHandler handler = handlers.get(name);
                    if (handler == null) {
                        Log.w(TAG, "no handler " + name);
                        return;
                    }
                    handler.handle(data, new ResponseCallback() {
                        @Override
                        public void respond(String answer) {
                            BridgeWebView.this.respond(callbackId, answer);
                        }
                    });
                }
            });
        }
    }
}
