package com.welvavan.utils.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.welvavan.logger.Logger;
import com.welvavan.widget.webview.WebViewCompat;

import org.json.JSONObject;

/**
 * Web view whose pages reach the app's JS processors (registered by action code, see
 * ProcessorRegistry). A page calls an action either through the JavaScript interface
 * {@code nativeJsBridge.call(action, data, callbackId)} or by loading
 * {@code jsbridge://call?action=N&data=...&callbackId=ID} (caught by BridgeWebViewClient). After
 * each page load the client adds the helper {@code jsBridge.call(action, data, function(answer){})}.
 * A processor's answer goes back to the page as {@code onJsBridgeCallback(callbackId, answer)}.
 */
public class BridgeWebView extends WebViewCompat {
    private static final String TAG = "BridgeWebView";
    static final String SCHEME = "jsbridge://";
    private static final String INTERFACE_NAME = "nativeJsBridge";
    private static final String HELPER_SCRIPT = "(function(){if(window.jsBridge&&window.jsBridge.call)return;"
            + "var cbs={},seq=0;"
            + "window.onJsBridgeCallback=function(id,d){var f=cbs[id];if(f){delete cbs[id];f(d);}};"
            + "window.jsBridge={call:function(a,d,f){var id='';if(typeof f==='function'){id='cb'+(++seq);cbs[id]=f;}"
            + "window." + INTERFACE_NAME + ".call(Number(a)|0,typeof d==='string'?d:JSON.stringify(d||{}),id);}};"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SparseArray<JsProcessor> processors = new SparseArray<>();
    private boolean recycled;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addJsInterface(new NativeBridge(), INTERFACE_NAME);
    }

    /** The processors of the pages' calls, by action code; replaces (and releases) the former ones. */
    public void registerProcessors(SparseArray<JsProcessor> processors) {
        unregisterAll();
        this.processors = processors != null ? processors.clone() : new SparseArray<JsProcessor>();
    }

    /** Releases every processor; later calls of pages are dropped. */
    public void unregisterAll() {
        for (int i = 0; i < processors.size(); i++) {
            JsProcessor processor = processors.valueAt(i);
            if (processor != null) {
                processor.destroy();
            }
        }
        processors.clear();
    }

    @Override
    public void recycle() {
        unregisterAll();
        recycled = true;
        super.recycle();
    }

    public void setZoomEnabled(boolean enabled) {
        getWrappedSettings().setSupportZoom(enabled);
        getWrappedSettings().setBuiltInZoomControls(enabled);
    }

    /** Without long clicks the page's own long-press menu (select, save image) stays away. */
    public void setLongClickEnabled(boolean enabled) {
        View view = getView();
        if (view != null) {
            view.setLongClickable(enabled);
            view.setOnLongClickListener(enabled ? null : new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    public void setCacheMaxSize(int bytes) {
        getWrappedSettings().setAppCacheMaxSize(bytes);
    }

    /** Adds the page-side helper; called when a page has loaded. */
    void injectHelper() {
        evaluate(HELPER_SCRIPT);
    }

    /** A jsbridge:// url loaded by the page. */
    void dispatchUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            int action = Integer.parseInt(uri.getQueryParameter("action"));
            dispatch(action, uri.getQueryParameter("data"), uri.getQueryParameter("callbackId"));
        } catch (RuntimeException e) {
            Logger.w(TAG, "bad bridge url " + url);
        }
    }

    private void dispatch(final int action, final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JsProcessor processor = recycled ? null : processors.get(action);
                if (processor == null) {
                    Logger.w(TAG, "no processor for action " + action);
                    return;
                }
                try {
                    processor.handle(data != null ? data : "{}", new JsCallback(BridgeWebView.this, callbackId));
                } catch (RuntimeException e) {
                    Logger.e(TAG, "processor of action " + action + " failed", e);
                }
            }
        });
    }

    void sendCallback(String callbackId, String data) {
        evaluate("window.onJsBridgeCallback&&window.onJsBridgeCallback(" + JSONObject.quote(callbackId) + ","
                + JSONObject.quote(data != null ? data : "") + ");");
    }

    private void evaluate(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!recycled) {
                    loadUrl("javascript:" + script.replace("%", "%25"));
                }
            }
        });
    }

    @Keep
    private class NativeBridge implements WebViewCompat.JsInterface {

        @Keep
        @JavascriptInterface
        public void call(int action, String data, String callbackId) {
            dispatch(action, data, callbackId);
        }

        @Override
        public void recycle() {
            // holds nothing of its own
        }
    }
}
