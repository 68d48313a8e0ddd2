/*
 * Shows a single web page in a bridged web view under the title bar inherited from
 * HTBaseLoadingActivity. onCreate resolves the URL, replaces the header content with a title
 * TextView, builds the web view, loads the URL and enters the loading state. The chrome callback
 * switches to content once progress reaches 80 and copies each non-empty page title into the
 * header. The web view client hands http, https and bridge URLs to the bridge and sends any other
 * scheme to an external activity. Back walks the web history before closing, and onDestroy
 * releases the web view.
 */
package com.welvavan.ui.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.jsbridge.BridgeWebView;
import com.welvavan.utils.jsbridge.BridgeWebViewClient;
import com.welvavan.utils.jsbridge.registry.ProcessorRegistry;
import com.welvavan.utils.jsbridge.factory.DefaultProcessorFactory;
import com.welvavan.widget.webview.WebChromeWrapper;

public class SimpleBrowserActivity extends HTBaseLoadingActivity {

    private static final String TAG = "SimpleBrowserActivity";

    /**
     * One key serves both as the launching intent extra and as the saved-state bundle entry.
     */
    public static final String PARAM_URL = "PARAM_URL";

    private TextView titleView;
    private FrameLayout webContainer;
    private BridgeWebView webView;

    /**
     * May be null if the extra is missing; loadUrl passes it on unchanged.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_browser);
        // Must run before loadUrl, which reads mUrl.
        restoreUrl(savedInstanceState);
        setupTitleBar();
        initWebView();
        initListeners();
        loadUrl();
        // Puts the screen into STATE_LOADING, the state onPageProgress checks before it calls
        // showContent.
        showLoading();
    }

    private void restoreUrl(Bundle savedInstanceState) {
        // A saved bundle takes priority, so a recreated activity reloads the URL stored in
        // onSaveInstanceState rather than re-reading the intent.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(PARAM_URL);
        } else {
            mUrl = getIntent().getStringExtra(PARAM_URL);
        }
    }

    private void setupTitleBar() {
        // The inherited download layout and body view are hidden and the back button's text is
        // cleared, leaving only the header bar above the web container.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        backButton.setText("");
        titleView = new TextView(this);
        titleView.setTextColor(ThemeUtils.getColor(this, R.attr.textColorTitleBarWhite));
        titleView.setTextSize(18);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Equal 48dp padding on both sides keeps the single-line title centred while it ellipsizes
        // before reaching the header edges.
        titleView.setPadding(DensityUtils.dpToPx(48), 0, DensityUtils.dpToPx(48), 0);
        headerLayout.addView(titleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private void initWebView() {
        webContainer = (FrameLayout) findViewById(R.id.fl_container);

        webView = new BridgeWebView(getApplicationContext());
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setZoomEnabled(false);
        webView.setLongClickEnabled(false);
        // 1 << 25 is 33,554,432 bytes, which is 32 MiB.
        webView.setCacheMaxSize(1 << 25);

        webView.configureSettings();

        // setMixedContentMode exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getWrappedSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // These three interface names are dropped before the bridge processors are registered, so
        // pages see only the bridge's own interfaces.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.registerProcessors(ProcessorRegistry.createProcessors(new DefaultProcessorFactory(this)));
        webView.setWebChromeClient(new WebChromeWrapper() {
            @Override
            public void onPageTitle(String title) {
                super.onPageTitle(title);
                // Empty titles are ignored, so the header keeps the last non-empty title.
                if (StringUtils.isNotEmpty(title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onPageProgress(int newProgress) {
                super.onPageProgress(newProgress);

                if (newProgress >= 80) { //大于80认为加载完了
                    // The state check means later updates such as 85 or 100 do not call
                    // showContent again once the state has left STATE_LOADING.
                    if (getState() == STATE_LOADING) {
                        showContent();
                    }
                }
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrl(String url) {
                // http and https URLs, plus bridge URLs, take the bridge path. A scheme such as
                // "tel:" falls through to the ACTION_VIEW intent below.
                if (url.startsWith("http") || url.startsWith("https") || isBridgeUrl(url)) {
                    return super.shouldOverrideUrl(url);
                }

                // If no activity handles the URL, or starting one throws, the error is only
                // logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.e(TAG, "activity not found " + e);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "have a runtime exception " + e);
                }
                // Reports the URL as handled even when the external launch failed.
                return true;
            }
        });
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the header button through onBackPressed so it shares the history-first
                // behaviour.
                onBackPressed();
            }
        });
    }

    private void loadUrl() {
        // webView is null after onDestroy, so a late call does nothing.
        if (webView != null) {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first and closes the activity only at the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the originally requested URL, not the page currently shown, because mUrl is never
        // updated after loading.
        outState.putString(PARAM_URL, mUrl);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Processors are unregistered before recycling, and the field is then nulled so
            // loadUrl and onBackPressed skip the released view.
            webView.unregisterAll();
            webView.recycle();
            webView = null;
        }
        super.onDestroy();
    }

}
