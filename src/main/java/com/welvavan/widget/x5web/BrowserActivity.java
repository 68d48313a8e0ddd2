/*
 * Hosts a bridge-enabled web view that shows the URL from the launch intent, or HOME_URL when none
 * is given. It adds back, forward, home and exit toolbar buttons, a refresh button and a menu that
 * hands the page to an external browser. onCreate reads options from the intent or saved state,
 * builds the menu and toolbar, then defers init by a 10 ms handler message. init creates the web
 * view, routes link clicks, progress, titles and downloads, applies settings and loads the page.
 * Until init runs, webView is null, and the click, key and intent handlers check for that.
 */
package com.welvavan.widget.x5web;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.logger.Logger;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.jsbridge.BridgeWebView;
import com.welvavan.utils.jsbridge.registry.ProcessorRegistry;
import com.welvavan.utils.jsbridge.factory.DefaultProcessorFactory;
import com.welvavan.utils.jsbridge.BridgeWebViewClient;
import com.welvavan.widget.topic.BrowerChooseView;
import com.welvavan.widget.webview.DownloadListener2;
import com.welvavan.widget.webview.WebChromeWrapper;
import com.welvavan.widget.webview.WebSettingsWrapper;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserActivity extends HTBaseActivity {
    private static final String TAG = "BrowserActivity";

    /**
     * Extra and saved-state keys: onCreate reads them from the intent on a fresh launch and from
     * the saved bundle afterwards, and onSaveInstanceState writes the same keys back.
     */
    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";

    /**
     * When true and a title extra is present, setTitleText shows that title instead of page
     * titles.
     */
    public static final String USE_CONVERT_TITLE_KEY = "use_convert_title";

    public static final String HIDE_REFRESH_ICON_KEY = "hide_refresh_icon";
    public static final String HIDE_BOTTOM_TOOLBAR_KEY = "hide_bottom_toolbar";
    public static final String HIDE_OPEN_BROWSER_ICON_KEY = "hide_open_other_browser_icon";

    private static final String HOME_URL = "http://www.portal.example";
    private static final int MAX_TITLE_LENGTH = 14;

    public static final int RESULT_FILE_CHOOSER = 0;
    public static final int RESULT_FILE_PICKER = 1;

    private boolean debugMode = false;

    private LinearLayout toolbar;
    private ProgressBar progressBar = null;

    private String lastUrl;
    private String startUrl;
    private String pageTitle;

    /**
     * Alpha values for the toolbar buttons: 120 marks an unavailable action, 255 an available one.
     */
    private final int disabledAlpha = 120;
    private final int enable = 255;

    private boolean useConvertTitle = false;

    private boolean hideRefreshIcon = false;
    private boolean hideOpenBrowserIcon = false;
    private boolean hideBottomToolbar = false;

    private boolean isBaiduPan = false;

    private final int mInitMode = 0;

    private PopupWindow popupWindow;
    private ImageButton moreButton;
    private ImageButton reloadButton;

    private ViewGroup webContainer;
    private BridgeWebView webView;
    private ImageButton backButton4;
    private ImageButton forwardButton;
    private ImageButton exitButton;
    private ImageButton homeButton;
    private ImageButton closeButton;
    private BrowserActivity activity;

    /**
     * Pending result for a file chooser; onActivityResult hands it one URI or null and then clears
     * it.
     */
    private ValueCallback<Uri> fileChooserCallback;

    private int mTestPageIndex = 0;
    /**
     * Runs on the looper of the thread that created the activity. Message 1 starts init. Message
     * 0, posted 5 seconds after each page finishes, acts only when debugMode is set, loading
     * numbered local test pages in order.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (debugMode) {
                    String url = "file:///sdcard/outputHtml/html/" + Integer.toString(mTestPageIndex) + ".html";
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                    // The index advances after each load, so successive messages load 0.html,
                    // 1.html and so on.
                    ++mTestPageIndex;
                }
                break;
            case 1:
                init();
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        activity = this;
        setSwipeBackEnable(false);

        // A null bundle means a fresh launch, so options come from the intent; otherwise the
        // values saved in onSaveInstanceState are restored and the intent is not read again.
        if (savedInstanceState == null) {
            // Intent参数
            pageTitle = getIntent().getStringExtra(TITLE_KEY);
            startUrl = getIntent().getStringExtra(URL_KEY);
            hideRefreshIcon = getIntent().getBooleanExtra(HIDE_REFRESH_ICON_KEY, false);
            hideOpenBrowserIcon = getIntent().getBooleanExtra(HIDE_OPEN_BROWSER_ICON_KEY, false);
            useConvertTitle = getIntent().getBooleanExtra(USE_CONVERT_TITLE_KEY, false);
            hideBottomToolbar = getIntent().getBooleanExtra(HIDE_BOTTOM_TOOLBAR_KEY, false);
        } else {
            // 恢复保存的参数
            pageTitle = savedInstanceState.getString(TITLE_KEY);
            startUrl = savedInstanceState.getString(URL_KEY);
            hideRefreshIcon = savedInstanceState.getBoolean(HIDE_REFRESH_ICON_KEY, false);
            hideOpenBrowserIcon = savedInstanceState.getBoolean(HIDE_OPEN_BROWSER_ICON_KEY, false);
            useConvertTitle = savedInstanceState.getBoolean(USE_CONVERT_TITLE_KEY, false);
            hideBottomToolbar = savedInstanceState.getBoolean(HIDE_BOTTOM_TOOLBAR_KEY, false);
        }

        if (StringUtils.isNotEmpty(startUrl)) {
            String head = startUrl.toLowerCase();
            if (head.startsWith("www") || head.startsWith("bbs")) {
                startUrl = "http://" + startUrl;
                Logger.v(TAG, startUrl + "-->");
            }
        }

        // Checked after the prefix step; the flag decides which URL DownloadStartListener opens.
        if (StringUtils.isNotEmpty(startUrl) && startUrl.contains("pan.baidu.com")) {
            isBaiduPan = true;
        }

        // initMenu builds its menu URL from startUrl, so it must run after the prefix step above.
        initMenu();

        try {
            // Build.VERSION.SDK is a string; the catch means a parse failure only skips hardware
            // acceleration and does not stop onCreate.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }catch (Exception o){
            o.printStackTrace();
        }

        setContentView(R.layout.activity_browser);

        webContainer = (ViewGroup) findViewById(R.id.webView1);
        initToolbarButtons();

        // The web view is built in init, 10 ms later through mHandler, not here; until then
        // webView stays null.
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE_KEY, pageTitle);
        outState.putString(URL_KEY, startUrl);
        outState.putBoolean(HIDE_REFRESH_ICON_KEY, hideRefreshIcon);
        outState.putBoolean(HIDE_OPEN_BROWSER_ICON_KEY, hideOpenBrowserIcon);
        outState.putBoolean(USE_CONVERT_TITLE_KEY, useConvertTitle);
        outState.putBoolean(HIDE_BOTTOM_TOOLBAR_KEY, hideBottomToolbar);
    }

    /**
     * Back and forward are dimmed when history does not allow them. Home is dimmed and disabled
     * only while the current URL equals HOME_URL ignoring case, so a page loaded from a different
     * start URL leaves home enabled.
     */
    private void updateNavButtons() {
        if (webView.canGoBack()) {
            backButton4.setAlpha(enable);
        } else {
            backButton4.setAlpha(disabledAlpha);
        }
        if (webView.canGoForward()) {
            forwardButton.setAlpha(enable);
        } else {
            forwardButton.setAlpha(disabledAlpha);
        }

        if (webView.getUrl() != null && webView.getUrl().equalsIgnoreCase(HOME_URL)) {
            homeButton.setAlpha(disabledAlpha);
            homeButton.setEnabled(false);
        } else {
            homeButton.setAlpha(enable);
            homeButton.setEnabled(true);
        }
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_video_recroder_progressbar));
    }

    /**
     * Called once from mHandler message 1. It attaches the web view so it fills the container,
     * wires its client callbacks, applies settings, loads the start page and then registers bridge
     * processors.
     */
    private void init() {
        webView = new BridgeWebView(this);
        toolbar = (LinearLayout) findViewById(R.id.toolbar1);
        toolbar.setVisibility(hideBottomToolbar ? View.GONE : View.VISIBLE);

        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initProgressBar();

        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrl(String url) {
                // While this activity is not current the URL is neither recorded nor passed on,
                // and true is returned.
                if (!isCurrentActivity()) {
                    return true;
                }
                // Every URL seen while current is recorded, non-web schemes included; downloads
                // fall back to it when isBaiduPan is set.
                lastUrl = url;
                boolean isUrl = false;
                // Web and bridge URLs go to the bridge client. Any other scheme, such as mailto:
                // or tel:, is offered to the system as an ACTION_VIEW intent; a missing handler or
                // other runtime failure is only logged, and true is returned either way.
                if (url.startsWith("http") || url.startsWith("https")) {
                    isUrl = true;
                } else if (isBridgeUrl(url)) {
                    isUrl = true;
                }

                if (isUrl) {
                    return super.shouldOverrideUrl(url);
                } else {
                    // 其他协议交给系统处理
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        BrowserActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(TAG, "activity not found " + e);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "have a runtime exception " + e);
                    }

                    return true;
                }

            }

            @Override
            public void onPageFinish(String url) {
                super.onPageFinish(url);
                // Each finished page queues message 0, which does nothing unless debugMode is set.
                mHandler.sendEmptyMessageDelayed(0, 5000);
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    updateNavButtons();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeWrapper() {

            @Override
            public void onPageTitle(String title) {
                if (title != null) {
                    // Titles are cut to 12 by FormatUtils.truncate and routed through
                    // setTitleText, where a fixed title can override them.
                    activity.setTitleText(FormatUtils.truncate(title, 12));
                }

            }

            @Override
            public void onPageProgress(int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is shown while loading and hidden once progress reaches 100.
                if (progressBar != null && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setDownloadListener(new DownloadStartListener());

        WebSettingsWrapper webSetting = webView.getWrappedSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (private) creates each directory in the app's data area if needed,
        // giving the cache, database and geolocation stores their own paths.
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        long time = System.currentTimeMillis();
        // A null start URL falls back to HOME_URL; the home button and the browser menu use the
        // same rule.
        if (startUrl == null) {
            webView.loadUrl(HOME_URL);
        } else {
            webView.loadUrl(startUrl);
        }

        // Processors come from ProcessorRegistry, built by a DefaultProcessorFactory for this
        // activity, and are registered after the first load call.
        webView.registerProcessors(ProcessorRegistry.createProcessors(new DefaultProcessorFactory(this)));

    }

    /**
     * Runs from onCreate before init, so the buttons start dimmed and home starts disabled;
     * updateNavButtons sets their real state later on API 16 and above.
     */
    private void initToolbarButtons() {
        backButton4 = (ImageButton) findViewById(R.id.btnBack1);
        forwardButton = (ImageButton) findViewById(R.id.btnForward1);
        exitButton = (ImageButton) findViewById(R.id.btnExit1);
        homeButton = (ImageButton) findViewById(R.id.btnHome1);
        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
            backButton4.setAlpha(disabledAlpha);
            forwardButton.setAlpha(disabledAlpha);
            homeButton.setAlpha(disabledAlpha);
        }
        homeButton.setEnabled(false);

        backButton4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The null check covers taps that arrive before init has created the web view.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        homeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (webView != null) {
                    String url;
                    // With a start URL, home returns to that first page rather than to HOME_URL.
                    if (startUrl == null) {
                        url = HOME_URL;
                    } else {
                        url = startUrl;
                    }
                    webView.loadUrl(url);
                }
            }
        });

        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                BrowserActivity.this.activity.finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history and closes the activity only when there is none; the key
        // is consumed either way, so the base class never receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    updateNavButtons();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success only request code RESULT_FILE_CHOOSER answers the callback; a cancel answers
        // null whatever the request was.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
            case RESULT_FILE_CHOOSER:
                if (fileChooserCallback != null) {
                    uri = null;
                    if (data != null && resultCode == RESULT_OK) {
                        uri = data.getData();
                    }
                    fileChooserCallback.onReceiveValue(uri);
                    // Clearing prevents a second answer to the same callback.
                    fileChooserCallback = null;
                }
                break;
            case RESULT_FILE_PICKER:
                uri = data.getData();
                String filepath = uri.getPath();
                break;
            default:
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent loads its data URI in the existing web view; before init, or when the
        // intent has no data, it is ignored.
        if (intent != null && webView != null) {
            if (intent.getData() != null)
                webView.loadUrl(intent.getData().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all pending messages stops a delayed init or test-page load from running after
        // destruction; the web view is recycled before the base teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.recycle();
        }
        super.onDestroy();
    }

    /**
     * Hides the base layout's body and download views, sets up the refresh button and builds the
     * more menu, whose single item opens the page in an external browser.
     */
    private void initMenu() {
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setTitleText("");

        // The URL is fixed when the menu is built, so the external browser receives the start
        // page, not pages reached later.
        final String url = startUrl == null ? HOME_URL : startUrl;

        View contentView = LayoutInflater.from(this).inflate(R.layout.menu_wap_activity, null);
        View.OnClickListener li = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_browser) {
                    popupWindow.dismiss();
                    List<ResolveInfo> list = queryBrowsers();
                    boolean selected = DraftPrefs.getInstance().getBoolean("browser_choose", false);

                    // With a remembered choice, the saved package is opened directly if it is
                    // still among the listed browsers, and the method returns before the click
                    // event is sent; if it is gone, the chooser is shown as if nothing were
                    // remembered.
                    if (selected) {
                        // 已记住默认浏览器时直接用它打开
                        String pkgName = DraftPrefs.getInstance().getString("browser_packnage_name", "");
                        for (ResolveInfo resolveInfo : list) {
                            if (pkgName.equals(resolveInfo.activityInfo.packageName)) {
                                ActivityLauncher.openUrlInPackage(activity, url, pkgName);
                                StatisticsManager.getInstance().onOpenBrowser();
                                return;
                            }
                        }
                        showBrowserChooser(list, url);
                    } else {
                        showBrowserChooser(list, url);
                    }

                    StatisticsManager.getInstance().sendEvent("click_open_link_by_browser");
                }
            }
        };

        contentView.findViewById(R.id.tv_browser).setOnClickListener(li);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null transparent background together with outside touch lets taps outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        rightSecondButton.setImageResource(ThemeUtils.getResourceId(this, R.attr.ic_refresh));
        rightSecondButton.setVisibility(View.VISIBLE);
        rightSecondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // The button is set up first and then hidden when the extra asks for it; the same pattern
        // hides the more button below.
        if (hideRefreshIcon) {
            rightSecondButton.setVisibility(View.GONE);
        }

        moreButton = (ImageButton) findViewById(R.id.sys_header_right_img);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(ThemeUtils.getResourceId(this, R.attr.ic_more_option));

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the menu below the more button, shifted 12 dp to the right.
                popupWindow.showAsDropDown(moreButton, DensityUtils.dipToPx(activity, 12), 0);
            }
        });

        if (hideOpenBrowserIcon) {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * With useConvertTitle and a non-null pageTitle, that title always wins; otherwise the given
     * text is shown, with null shown as empty. The text goes to the base class's backButton.
     */
    @Override
    protected void setTitleText(String title) {
        if (pageTitle != null && useConvertTitle) {
            backButton.setText(pageTitle);
        } else if (title == null) {
            backButton.setText("");
        } else {
            backButton.setText(title);
        }
    }

    /**
     * Downloads are not stored by the app: the URL is handed to an ACTION_VIEW browsable intent,
     * and if nothing can handle it the request is dropped without a message.
     */
    private class DownloadStartListener implements DownloadListener2 {
        public DownloadStartListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Logger.v(TAG, "receive url " + url);

            String realUrl = url;
            // 百度网盘的下载改为打开最后加载的页面
            if (isBaiduPan) {
                if (!StringUtils.isEmpty(lastUrl)) {
                    realUrl = lastUrl;
                } else {
                    realUrl = webView.getUrl();
                }
            }
            Logger.v(TAG, "download url " + realUrl);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(realUrl));
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
            }
        }
    }

    /**
     * Shows the given browsers in a dialog. A choice saves its package name and the always flag;
     * the menu reuses the package next time only when that flag is true.
     */
    public void showBrowserChooser(final List<ResolveInfo> list, final String url) {
        BrowerChooseView view = new BrowerChooseView(activity);
        view.setBrowserList(list);
        final Dialog dlg = DialogHelper.showCustomView(view);
        view.setOnBrowserChooseListener(new BrowerChooseView.OnBrowserChooseListener() {

            @Override
            public void cancel() {
                dlg.dismiss();
            }

            @Override
            public void onChoose(ResolveInfo rInfo, boolean isAlways) {
                DraftPrefs.getInstance().putString("browser_packnage_name", rInfo.activityInfo.packageName);
                DraftPrefs.getInstance().putBoolean("browser_choose", isAlways);

                // The package is opened only while the activity is alive, but the choice is saved
                // and the dialog dismissed regardless.
                if (activity != null && !activity.isFinishing()) {
                    ActivityLauncher.openUrlInPackage(activity, url, rInfo.activityInfo.packageName);
                }

                dlg.dismiss();
                StatisticsManager.getInstance().onOpenBrowser();

                if (isAlways) {
                    StatisticsManager.getInstance().sendEvent("click_open_link_by_default");
                }

            }
        });
    }

    /**
     * Lists activities that can view the start URL, or HOME_URL, as default browsable handlers and
     * drops every entry of the excluded package while keeping the rest in order; for example [A,
     * excluded, B] becomes [A, B]. An empty query result is returned unchanged.
     */
    public List<ResolveInfo> queryBrowsers() {
        final PackageManager packageManager = activity.getPackageManager();

        // 获取可用的浏览器应用程序的信息
        Intent activityIntent = new Intent(Intent.ACTION_VIEW);
        activityIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        String url;
        if (startUrl == null) {
            url = HOME_URL;
        } else {
            url = startUrl;
        }
        activityIntent.setData(Uri.parse(url));
        final List<ResolveInfo> browserApps = packageManager.queryIntentActivities(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // 解析得到能打开链接的浏览器应用信息
        List<ResolveInfo> resolvedBrowserApps = browserApps;
        if (browserApps.size() != 0) {

            ResolveInfo realIfno = browserApps.get(0);
            ArrayList<ResolveInfo> browIfnos = new ArrayList<>();
            if (!"com.welvavan.mctool".equals(realIfno.activityInfo.packageName)) {
                browIfnos.add(realIfno);
            }
            for (int i = 1; i < browserApps.size(); i++) {
                ResolveInfo rInfo = browserApps.get(i);

                if ("com.welvavan.mctool".equals(rInfo.activityInfo.packageName)) {
                    continue;
                }
                browIfnos.add(rInfo);
            }

            resolvedBrowserApps = browIfnos;

        }

        return resolvedBrowserApps;
    }

}
