/*
 * Shows a user's level page in a web view inside a loading-style activity. The page URL is built
 * from the user ID, the session token and the theme ID, and the page is loaded once in onCreate. A
 * progress bar follows page loading, and the back key moves through the page history before it
 * closes the screen.
 */
package com.welvavan.ui.profile;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.data.UserManager;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.widget.webview.WebChromeWrapper;
import com.welvavan.widget.webview.WebSettingsWrapper;
import com.welvavan.widget.webview.WebViewCompat;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Locale;

public class LevelActivity extends HTBaseLoadingActivity {

    public final static String USER_ID = "USER_ID";

    private Context mContext;
    private long userId;
    private WebViewCompat webView;
    private ProgressBar progressBar;
    /**
     * This default is replaced in onCreate before initWebView loads mUrl.
     */
    private String mUrl = "https://www.baidu.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = LevelActivity.this;
        // Falls back to 0 when the extra is missing.
        userId = getIntent().getLongExtra(USER_ID, 0);
        // The arguments must match the placeholders in viewLevelUrl in this order: user ID,
        // token, theme ID. This replaces the initial mUrl before anything is loaded.
        mUrl = String.format(Locale.US, ApiEndpoints.viewLevelUrl, userId, UserManager.getInstance().getToken(), ThemeUtils.getThemeId());
        // The layout must be set before initTitle and initWebView look up their views.
        setContentView(R.layout.activity_level);
        initTitle();
        initWebView();
    }

    private void initWebView() {
        webView =  (WebViewCompat)findViewById(R.id.webview);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_video_recroder_progressbar));
        // Color 0 is fully transparent, so the layout behind shows through while the page loads.
        webView.setBackgroundColor(0);
        webView.setWebOverScrollMode(View.OVER_SCROLL_NEVER);
        IX5WebViewExtension ext = webView.getX5WebViewExtension();
        if(ext != null) {
            ext.setScrollBarFadingEnabled(false);
        }
        webView.configureSettings();
        WebSettingsWrapper settings = webView.getWrappedSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // The mixed-content setting exists only from API level 21; with NEVER_ALLOW, HTTP
        // subresources are blocked on HTTPS pages.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeWrapper() {

            @Override
            public void onPageProgress(int progress) {
                // The bar stays visible and updates below 100, and it is hidden when progress
                // reaches 100.
                if((progressBar != null) && (progress != 100)){
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
        webView.loadUrl(mUrl);

    }

    private void initTitle() {
        setTitleText("等级");
        downloadLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry reloads the current page in the web view.
        webView.reload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the web history first and finishes only when there is none. It
            // returns true so the default back handling does not also run.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is recycled before the base class tears down the activity.
        webView.recycle();
        super.onDestroy();
    }
}
