/*
 * Shows a web page whose address arrives in the launching intent, inside a WebView that is created
 * in code and placed in a layout container. start() rejects a null address and stores it under
 * PARAM_URL, onCreate reads it back, and init then finds the views, wires the buttons and
 * configures the WebView in that order. Configuration ends with the page load. Links whose scheme
 * does not start with http are handed to other apps, page titles replace the back button's label,
 * and the back key walks page history before closing. onDestroy detaches and destroys the WebView
 * and nulls the field, which the refresh and key handlers check.
 */
package com.welvavan.ui.splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.welvavan.resources.R;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.ui.base.FixSystemBugActivity;
import com.welvavan.utils.FormatUtils;
import com.welvavan.widget.WidgetUtils;

public class HlxProtocolDetailActivity extends FixSystemBugActivity{
    private static final String TAG = "HlxProtocolDetailActivity";
    public static final String PARAM_URL = "PARAM_URL";

    private Button backButton;
    private ImageButton refreshButton;
    private FrameLayout webViewContainer;
    private WebView mWebView;
    /**
     * Filled from the PARAM_URL extra in onCreate and loaded only once, at the end of
     * setupWebView.
     */
    @NonNull private String protocolUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hlx_protocol_detail);

        protocolUrl = getIntent().getStringExtra(PARAM_URL);

        init();
    }

    /**
     * The order matters: setListeners and setupWebView both use views that initViews looks up.
     * setupWebView runs last because it starts the load, and the clients must be attached before
     * that happens.
     */
    private void init() {
        WidgetUtils.applyStatusBar(this);
        initViews();
        setListeners();
        setupWebView();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        refreshButton = (ImageButton) findViewById(R.id.imb_refresh);
        webViewContainer = (FrameLayout) findViewById(R.id.fl_webview);
        // Created with the activity as context and added to the container at full size, so
        // onDestroy can remove it from that same container before destroying it.
        mWebView = new WebView(this);
        webViewContainer.addView(mWebView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWebView is null after onDestroy, so a late click does nothing.
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
    }

    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        // 将图片调整到适合webView的大小
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network rather than to cached copies, and this
        // includes the refresh button's reload.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setGeolocationEnabled(true);
        // getDir with mode 0 (private) returns an app-private directory, creating it if needed;
        // each storage kind gets its own directory.
        settings.setAppCachePath(getDir("appcache", 0).getPath());
        settings.setDatabasePath(getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        //enable JS
        mWebView.getSettings().setJavaScriptEnabled(true);
        //remove inside Interface
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Together with the call above, three interface names are removed now that JavaScript is
        // on, so page script cannot reach objects registered under them.
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http or https
                boolean res = false;
                // A scheme not starting with http, such as tel:123, is sent to whichever app
                // handles ACTION_VIEW, and true is returned so the WebView does not try to load
                // it. http and https URLs go to the default, which lets the WebView load them
                // itself.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    res = true;
                    // 处理其他协议
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Failures are only logged: if no app can handle the link, the tap has no
                        // effect and the current page stays.
                        Logger.e(TAG, "activity not found " + e);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "have a runtime exception " + e);
                    }
                } else {
                    res = super.shouldOverrideUrlLoading(view, url);
                }
                return res;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are skipped, so the button keeps its previous label; otherwise the
                // result of FormatUtils.truncate(title, 16) becomes the label.
                if (StringUtils.isNotEmpty(title)) {
                    backButton.setText(FormatUtils.truncate(title, 16));
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        });
        mWebView.loadUrl(protocolUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back first steps through WebView history and closes the activity only when there is
        // none. Returning true in both cases marks the key as handled, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    @Override
    protected void onDestroy() {
        // Removing the view detaches it from the window before destroy, and nulling the field
        // makes the refresh and key handlers skip it.
        if (mWebView != null) {
            webViewContainer.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public static void start(Context context, @NonNull String url) {
        // A null address fails here, before the activity is launched, rather than later when the
        // page is loaded.
        Preconditions.checkNotNull(url);
        Intent intent = new Intent(context, HlxProtocolDetailActivity.class);
        intent.putExtra(PARAM_URL, url);
        context.startActivity(intent);
    }
}
