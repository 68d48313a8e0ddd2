/*
 * Hosts a web card game page inside a pull-to-refresh web view and adapts its back button, title
 * and refresh to events from the page. loadHomeUrl builds the start URL from the user token and
 * the day or night theme. Page JavaScript talks back through the "Android" bridge: setIndex
 * decides whether back steps through web history or closes the screen, and the other calls open
 * login or log statistics events. The web view client and the chrome client share state.
 * currentUrl keys a map of page titles that is read again after a back navigation, and
 * titleAllowed is cleared by a load error and set again at full progress. Pull-to-refresh is
 * turned off while a page loads and turned on at 100%, and the refresh listener is attached only
 * once the first page has finished.
 */
package com.welvavan.ui.discovery;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.UserManager;
import android.support.annotation.Keep;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.widget.webview.DownloadListener2;
import com.welvavan.widget.webview.WebChromeWrapper;
import com.welvavan.widget.webview.WebViewClientWrapper;
import com.welvavan.widget.webview.WebViewCompat;
import com.welvavan.widget.x5web.PullToRefreshX5WebView;
import com.tencent.smtt.sdk.WebSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardGameActivity extends HTBaseLoadingActivity {
    private String mUrl;
    private WebViewCompat webView;
    private View loadingView;
    private View webBackView;
    protected RelativeLayout webViewContainer;
    private PullToRefreshX5WebView pullToRefreshWebView;
    /**
     * Kept as a string and set from page JavaScript. Back moves through web history only while it
     * equals exactly "false"; after setIndex("true"), or any other value, back closes the
     * activity.
     */
    private String webIndexFlag = "false";
    /**
     * Last URL seen by shouldOverrideUrl, by loadHomeUrl, or restored after a back navigation;
     * titles are stored in titleByUrl under this key.
     */
    private String currentUrl;
    private Map<String, String> titleByUrl = new HashMap<>();
    private boolean firstPageFlag = true;
    /**
     * Set just before webView.goBack() so the next onPageFinish restores the stored title of the
     * page returned to.
     */
    private boolean goingBack;

    /**
     * Ends the refresh header at once, then turns pull-to-refresh off until onPageProgress reaches
     * 100 and turns it back on, and reloads the current page.
     */
    private PullToRefreshBase.OnRefreshListener<WebViewCompat> mOnRefreshListener =
            new PullToRefreshBase.OnRefreshListener<WebViewCompat>() {

                @Override
                public void onRefresh(PullToRefreshBase<WebViewCompat> refreshView) {
                    pullToRefreshWebView.onRefreshComplete();
                    pullToRefreshWebView.setPullToRefreshEnabled(false);
                    pullToRefreshWebView.getRefreshableView().reload();
                }

            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card_game);
        initTitle();
        initWebView();
    }

    private void initTitle() {
        bodyView.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.action_card);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrFinish();
            }
        });
    }

    private void goBackOrFinish() {
        // Going back needs both the page's permission (webIndexFlag) and history to go back to; if
        // either is missing, the activity finishes.
        if ("false".equals(webIndexFlag) && webView.canGoBack()) {
            goingBack = true;
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void initWebView() {
        webViewContainer = (RelativeLayout) findViewById(R.id.webviewRelativeLayout);
        pullToRefreshWebView = (PullToRefreshX5WebView) findViewById(R.id.pull_to_refresh_webview);
        // The layout's plain web view serves the card fragment; this screen shows the pull-to-refresh one.
        findViewById(R.id.webview).setVisibility(View.GONE);
        pullToRefreshWebView.setVisibility(View.VISIBLE);
        // From here on webView is the pull-to-refresh view's inner view, so every setting, client
        // and load below targets the visible view.
        webView = pullToRefreshWebView.getRefreshableView();
        loadingView = findViewById(R.id.loading);
        webBackView = findViewById(R.id.web_back);
        webBackView.setVisibility(View.GONE);
        webView.getWrappedSettings().setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Page scripts reach WebAppInterface as window.Android.
        webView.addJsInterface(new WebAppInterface(this), "Android");

        webView.getWrappedSettings().setUseWideViewPort(true);
        webView.getWrappedSettings().setLoadWithOverviewMode(true);
        webView.getWrappedSettings().setBuiltInZoomControls(false);
        webView.getWrappedSettings().setSupportZoom(false);
        webView.setInitialScale(39);
        webView.getWrappedSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getWrappedSettings().setDefaultTextEncodingName("utf-8");
        webView.getWrappedSettings().setAppCacheEnabled(true);
        // App cache is on, but LOAD_NO_CACHE makes each load skip the HTTP cache and fetch from
        // the network.
        webView.getWrappedSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeHandler());
        webView.setDownloadListener(new DownloadHandler());

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getWrappedSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // All settings and clients are applied before loadHomeUrl, so the first load already uses
        // them.
        webView.setWebViewClient(webViewCallback);

        loadHomeUrl();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retries reload the page currently shown, which after navigation may not be the home URL.
        webView.reload();
    }

    /**
     * Blocks title updates from a page that failed to load until a later load reaches 100%
     * progress.
     */
    private boolean titleAllowed = true;
    private WebViewClientWrapper webViewCallback = new WebViewClientWrapper() {
        @Override
        public boolean shouldOverrideUrl(String url) {
            currentUrl = url;
            return super.shouldOverrideUrl(url);
        }

        @Override
        public void onPageFinish(String url) {
            if (firstPageFlag) {
                // Flips to false on the first finished page, so the refresh listener is attached
                // only once.
                firstPageFlag = !firstPageFlag;
                pullToRefreshWebView.setOnRefreshListener(mOnRefreshListener);
            }
            if (goingBack) {
                goingBack = false;
                // Uses the original URL of the page returned to. If no title was stored for it,
                // the current title stays.
                currentUrl = webView.getOriginalUrl();
                String title = titleByUrl.get(currentUrl);
                if (!TextUtils.isEmpty(title)) {
                    setTitleText(title);
                }
            }
            super.onPageFinish(url);
        }

        @Override
        public void onReceiveError(int errorCode, String description, String failingUrl) {
            super.onReceiveError(errorCode, description, failingUrl);
            // Cleared before showError so an error page's title is not shown or stored.
            titleAllowed = false;
            showError();
        }

    };

    private class WebChromeHandler extends WebChromeWrapper {
        @Override
        public void onPageProgress(int newProgress) {
            if (newProgress == 100) {
                titleAllowed = true;
                pullToRefreshWebView.setPullToRefreshEnabled(true);

                loadingView.setVisibility(View.GONE);
                // Content replaces the loading view only while getState() returns 0; any other
                // state is left untouched.
                if (getState() == 0) {
                    showContent();
                }
            } else {
                pullToRefreshWebView.setPullToRefreshEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            super.onPageProgress(newProgress);
        }

        @Override
        public void onPageTitle(String title) {
            super.onPageTitle(title);
            if (!TextUtils.isEmpty(title) && titleAllowed) {
                String reg = "[a-zA-Z]";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(title);
                if (!m.find()) {
                    setTitleText(title);
                    titleByUrl.put(currentUrl, title);
                }
            }
        }
    }

    /**
     * Downloads are not handled inside the web view; the URL is passed to
     * ActivityLauncher.openUrl.
     */
    private class DownloadHandler implements DownloadListener2 {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            ActivityLauncher.openUrl(CardGameActivity.this, url);
        }
    }

    /**
     * The URL is the BBS host followed by
     * "/view/game/3card_new_index?_key=<token>&firstload=1&mode=night" in night mode, or with
     * mode=day otherwise.
     */
    private void loadHomeUrl() {
        String key = UserManager.getInstance().getToken();
        String mode = "day";
        if (ThemeUtils.isNightMode()) {
            mode = "night";
        }
        mUrl = String.format("%s/view/game/3card_new_index?_key=%s&firstload=1&mode=%s", ApiEndpoints.httpsBbsHost, key, mode);

        // Seeding currentUrl lets the first page's title be stored under the home URL.
        currentUrl = mUrl;
        webView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        // The web view is recycled before super.onDestroy() while the activity is still alive.
        webView.recycle();
        super.onDestroy();
    }

    /**
     * Every public method here is exposed to page JavaScript and is called by name through the
     * "Android" object.
     */
    @Keep
    public static class WebAppInterface implements WebViewCompat.JsInterface {

        CardGameActivity host;
        @Keep
        WebAppInterface(CardGameActivity app) {
            host = app;
        }
        @JavascriptInterface
        @Keep
        public void setIndex(String title) {
            // The value is stored as given; only the exact string "false" keeps web back
            // navigation enabled.
            host.webIndexFlag = title;
        }
        @JavascriptInterface
        @Keep
        public void startLogin() {
            ActivityLauncher.openLoginGate(host);
        }
        @JavascriptInterface
        @Keep
        public void startMyRecord() {
            StatisticsManager.getInstance().logEvent("click_card_game_my_record");
        }
        @JavascriptInterface
        @Keep
        public void startTodayRecord() {
            StatisticsManager.getInstance().logEvent("click_card_game_today_record");
        }
        @JavascriptInterface
        @Keep
        public void startHowToGetHulu() {
            StatisticsManager.getInstance().logEvent("click_card_game_how_to_get_hulu");
        }

        @Override
        public void recycle() {
            // Drops the reference to the activity, so the bridge no longer holds it.
            host = null;
        }
    }
}
