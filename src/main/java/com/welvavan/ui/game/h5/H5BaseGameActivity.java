/*
 * Hosts one H5 game in a full-screen Tencent X5 WebView. onCreate reads the GameInfo from the
 * intent, sets the orientation, registers the event handler and asks TopicRequestManager for the
 * game's agreement. The page is loaded only later, when the handler gets a successful reply for
 * the same appid and decrypts its code. startGame then configures the WebView, installs the chrome
 * client and loads a signed URL built by loadUrl. Popup windows opened by the page become child
 * WebViews kept in childWebViews, and onDestroy unregisters the handler and destroys the main view
 * and every child.
 */
package com.welvavan.ui.game.h5;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.res.R;
import com.welvavan.ui.component.immersionbar.BarHide;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.ui.game.h5.bean.AgreementInfo;
import com.welvavan.compressor.HlxRequestSign;
import com.welvavan.utils.SignUtils;
import com.welvavan.utils.ToastUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class H5BaseGameActivity extends AppCompatActivity {

    /**
     * Intent extra key for the Parcelable GameInfo; it must be present, because onCreate
     * dereferences the result without a null check.
     */
    public static final String EXTRA_GAME_DATA = "INTENT_GAME_DATA";

    /**
     * Name under which H5GameJsBridge is exposed to page scripts; onDestroy removes the bridge by
     * the same name.
     */
    private static final String JS_INTERFACE_NAME = "Android";

    private GameInfo gameInfo;

    private WebView webView;

    private ImageView loadingView;

    private FrameLayout rootLayout;

    /**
     * Popup WebViews created by onCreateWindow; this class never adds them to rootLayout, so the
     * list is the only way onDestroy can reach and destroy them.
     */
    private final List<WebView> childWebViews = new ArrayList<>();

    /**
     * Full URL last passed to the WebView, including the signed query string; it stays null until
     * a game code has been received.
     */
    protected String currentUrl;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {

        // Handles the agreement reply from the event center; replies for other appids are ignored,
        // because the handler receives the events for every game. On success the app code is
        // decrypted, and the game starts only if the result is non-empty. On failure the server's
        // message is shown if there is one, otherwise a default text.
        @EventNotifyCenter.MessageHandler(message = 12886)
        public void onWebGameCodeCallback(long appId, boolean isSuc, AgreementInfo info) {
            if (gameInfo.appid == appId) {
                if (isSuc) {
                    info.decryptCode = HlxRequestSign.getInstance().decrypt(info.appCode);
                    if (StringUtils.isNotEmpty(info.decryptCode)) {
                        startGame(info.decryptCode);
                    }
                } else {
                    String msg = "请求失败稍后重试";
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ToastUtil.showShortToast(msg);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The orientation is chosen from the game before super.onCreate and before any view is
        // built.
        gameInfo = getIntent().getParcelableExtra(EXTRA_GAME_DATA);
        if (gameInfo.isH5LandscapeGame()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // The handler is registered before the request is sent, so it is already listening when
        // the reply arrives.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        requestGameCode(gameInfo);

        // The loading image is added after the WebView, so it sits on top in the FrameLayout and
        // covers the page until onProgressChanged removes it.
        rootLayout = new FrameLayout(this);
        webView = new WebView(this);
        loadingView = new ImageView(this);
        loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootLayout.addView(webView);
        rootLayout.addView(loadingView);
        // One LayoutParams instance is shared by both children, and both fill the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        loadingView.setLayoutParams(params);
        hideStatusBar();
        setContentView(rootLayout);
        // The root receives its LayoutParams from setContentView, so they can only be read after
        // that call; both dimensions are then forced to fill.
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (gameInfo.isH5LandscapeGame()) {
            loadingView.setBackgroundResource(R.drawable.img_h5_game_landscape_loading);
        } else {
            loadingView.setBackgroundResource(R.drawable.img_h5_game_loading);
        }
    }

    private void requestGameCode(GameInfo gameInfo) {
        TopicRequestManager.getInstance().requestAgreement(gameInfo);
    }

    private void hideStatusBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first; with no history left, it sends the whole
        // task to the background instead of finishing, so the game keeps running. The key is
        // consumed in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//返回键
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                moveTaskToBack(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bridge is removed before destroy on the main view and on each child, and the list is
        // cleared so the destroyed views are not kept.
        EventNotifyCenter.remove(callbackHandler);
        if (webView != null) {
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.destroy();
        }
        for (WebView child : childWebViews) {
            child.removeJavascriptInterface(JS_INTERFACE_NAME);
            child.destroy();
        }
        childWebViews.clear();
    }

    /**
     * Applies the same settings to the main view and to each popup view. Multiple windows and
     * script-opened windows are enabled, which routes window.open to onCreateWindow. App cache and
     * database files go to app-private directories.
     */
    private void configureWebView(WebView webView) {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Long.MAX_VALUE leaves no practical cap on the app cache size.
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        mWebSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        // These three names are dropped in case the engine registered them, so the bridge added
        // below is the only interface exposed.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(new H5GameJsBridge(this, gameInfo), JS_INTERFACE_NAME);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2: compatibility mode, so an https page gets passive http content but no http scripts
            webView.getSettings().setMixedContentMode(2);
        }

        webView.setWebViewClient(new WebViewClient() {

            // URLs starting with http, which also covers https, get the default handling. Any
            // other scheme is sent to the system as a browsable VIEW intent with its component and
            // selector cleared, so it is resolved only through intent filters. A missing handler
            // or any other runtime error is swallowed, and such URLs always return true, so the
            // WebView never tries to load them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                boolean result = true;
                if (str.startsWith("http") || str.startsWith("https")) {
                    result = super.shouldOverrideUrlLoading(webView, str);
                } else {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                        intent.setData(Uri.parse(str));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (ActivityNotFoundException m) {
                    } catch (RuntimeException m) {
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Configuration waits until a decrypted code exists, so the WebView stays blank under the
     * loading image until then; the click is reported for the game's appid just before loading.
     */
    private void startGame(String decryptCode) {
        configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient() {

            // Serves window.open and similar requests: a freshly configured child view is handed
            // back through the WebViewTransport carried in msg. Sending the message lets the
            // engine load the new window into that view, and returning true reports that a window
            // was created.
            @Override
            public boolean onCreateWindow(WebView web, boolean isDialog, boolean isUserGesture, Message msg) {
                WebView newWebView = createChildWebView();
                WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                transport.setWebView(newWebView);
                msg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);

                // Progress can reach 100 more than once; each time, the loading image is removed
                // after 1400 ms, and removing a view that is already gone does nothing.
                if (progress == 100) {
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.removeView(loadingView);
                        }
                    }, 1400);
                }
            }
        });
        ResourceRequester.getInstance().reportAppClick(gameInfo.appid);
        loadUrl(decryptCode);
    }

    /**
     * app_id, code and device_code are each URL-encoded and signed with SignUtils, then sent in
     * the query together with the model, version name, version code and channel.
     */
    private void loadUrl(String decryptCode) {
        Map<String, String> signMap = new HashMap<>();
        signMap.put("app_id", StringUtils.encode(String.valueOf(gameInfo.appid)));
        signMap.put("code", StringUtils.encode(decryptCode));
        signMap.put("device_code", StringUtils.encode(ClipboardUtils.getDeviceId()));
        String app_sign = SignUtils.sign(signMap, "YOUR_APP_SIGN_KEY");
        // app_id is encoded in the signed map but raw in the query; for a numeric appid such as
        // 1024 both give the same text.
        String params = String.format(Locale.getDefault(), "model=%s&app_id=%s&code=%s&app_sign=%s" +
                        "&device_code=%s&app_version=%s&app_versioncode=%s&app_channel=%s",
                StringUtils.encode(Build.MODEL),
                gameInfo.appid,
                StringUtils.encode(decryptCode),
                app_sign,
                StringUtils.encode(ClipboardUtils.getDeviceId()),
                AppConfig.getInstance().getVersionName(),
                AppConfig.getInstance().getVersionCode(),
                AppConfig.getInstance().getChannel());

        // A pageUrl that already has a query gets the parameters after '&', and any other pageUrl
        // gets them after '?'.
        String paramFormat = (gameInfo.pageUrl.contains("?") ? "&" : "?") + params;
        currentUrl = gameInfo.pageUrl + paramFormat;
        webView.loadUrl(currentUrl);
    }

    /**
     * Child views get the same settings and bridge as the main view, and are tracked so onDestroy
     * destroys them.
     */
    private WebView createChildWebView() {
        WebView newWebView = new WebView(this);
        configureWebView(newWebView);
        childWebViews.add(newWebView);
        return newWebView;
    }
}
