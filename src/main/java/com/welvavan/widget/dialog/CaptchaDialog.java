/*
 * Shows a verification page in a bridge-enabled WebView inside a dialog and turns the JSON string
 * that the page passes to the Java bridge into one of three callback outcomes. Construction
 * inflates the layout, configures the WebView and starts loading the page at once, so the callback
 * must be ready when the constructor is called. Page script calls getData, which moves onto the
 * main thread before parsing, so callbacks run there. Links with non-web schemes are handed to
 * other apps instead of loading in the page.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.skin.theme.ThemeUtils;
import com.welvavan.resources.R;
import android.support.annotation.Keep;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.utils.jsbridge.BridgeWebView;
import com.welvavan.utils.jsbridge.BridgeWebViewClient;
import com.welvavan.widget.webview.WebViewCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码
 */
public class CaptchaDialog extends Dialog {

    public static final String TAG = "CaptchaDialog";

    /**
     * Handed to the bridge during configuration; being final, the bridge and the dialog report to
     * the same receiver for the dialog's whole life.
     */
    private final CaptchaCallback callback;
    private BridgeWebView webView;

    public CaptchaDialog(@NonNull Context context, CaptchaCallback callback) {
        super(context, ThemeUtils.getDialogTheme());
        this.callback = callback;
        init();
    }


    private void init() {
        // Cancelling by an outside tap calls none of the callback methods, since only the bridge
        // reports outcomes.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_captcha);
        // findViewById only finds the WebView after setContentView, so this order must stay.
        webView = (BridgeWebView) findViewById(R.id.webview);

        configureWebView();
    }

    private void configureWebView() {
        webView.setHorizontalScrollEnabled(false);
        webView.setVerticalScrollEnabled(false);
        webView.setScrollBarStyleCompat(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.configureSettings();

        // These names are interfaces that older platform WebViews register by default; they are
        // removed before the bridge is added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Page script reaches getData through the name jsBridge; removing first clears anything
        // already bound to that name.
        webView.removeJavascriptInterface("jsBridge");
        webView.addJsInterface(new JsBridge(callback), "jsBridge");

        // Mixed-content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP subresources instead of blocking them all.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getWrappedSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrl(String url) {
                // Any URL not starting with "http" and not a bridge URL, such as a custom-scheme
                // link, goes to an ACTION_VIEW intent and is reported as handled so the WebView
                // never loads it. Launch failures are only logged.
                if (!url.startsWith("http") && !url.startsWith("https")
                        && !isBridgeUrl(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        CaptchaDialog.this.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(TAG, "activity not found " + e);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "have a runtime exception " + e);
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrl(url);
                }
            }
        });

        // Loading starts during construction, so the page can begin before show() is called.
        webView.loadUrl(ApiEndpoints.tencentVcodeUrl);
    }

    @Keep
    private static class JsBridge implements WebViewCompat.JsInterface {

        private CaptchaCallback callback;

        @Keep
        public JsBridge(@NonNull CaptchaCallback verifyCallback) {
            callback = verifyCallback;
        }

        /**
         * WebView calls interface methods on its own background thread, so the result is posted to
         * the main looper unless this call is already on the main thread.
         */
        @JavascriptInterface
        @Keep
        public void getData(final String data) {
            if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                handleResult(data);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(data);
                    }
                });
            }
        }

        @MainThread
        private void handleResult(String data) {
            // Null or empty data counts as failure. optInt returns 0 when "ret" is absent, so such
            // an object takes the success branch, with empty strings from optString for missing
            // ticket or randstr.
            if (!StringUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    int ret = jsonObject.optInt("ret");
                    String ticket = jsonObject.optString("ticket");
                    String randStr = jsonObject.optString("randstr");
                    if (ret == 0) {
                        callback.onSuccess(ticket, randStr);
                    } else if (ret == -1001) {
                        // getString throws when "info" is missing, and the catch below turns that
                        // into onError with the parser's message.
                        String msg = jsonObject.getString("info");
                        callback.onError(msg);
                    } else {
                        callback.onFailure();
                    }
                } catch (JSONException e) {
                    // Malformed JSON also ends in onError, carrying the exception message instead
                    // of page text.
                    callback.onError(e.getMessage());
                }
            } else {
                callback.onFailure();
            }
        }

        /**
         * The bridge holds no resources, so there is nothing to release.
         */
        @Override
        public void recycle() {
        }
    }

    /**
     * Each getData call from the page ends in exactly one of these three methods, always on the
     * main thread.
     */
    public interface CaptchaCallback {
        void onSuccess(String ticket, String randStr);

        void onError(String msg);

        void onFailure();
    }
}
