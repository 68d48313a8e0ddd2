/*
 * Hosts a WebView that opens a cloud-drive share page for one game and turns the downloads that
 * page triggers into background download tasks. onCreate takes the game info, start URL and drive
 * name from the intent or the saved state, falling back to the intent data and the game info held
 * in HTApplication. It then configures the WebView, the video chrome client and the
 * DownloadListener before loading the page. Downloads arrive either through DownloadHandler or
 * through the verifyHandler, verifyAndDownload, GameDownloadPatch and VerifyCallback chain, which
 * moves a PatchInfo through request types 0 to 3 and shows a captcha panel when the server answers
 * -20. Every in-app download ends in performDownload, which checks free space, queues a
 * ResTaskInfo, saves a ResDbInfo record, clears the shared game info and finishes the activity.
 * Page script can set jsIndexState through the "Android" bridge, which changes what the back keys
 * do.
 */
package com.welvavan.ui.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.controller.AppController;
import com.welvavan.controller.resource.ResTaskManager;
import com.welvavan.controller.resource.bean.ResTaskFactory;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppContext;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.webview.VideoEnabledChromeClient;
import com.welvavan.framework.base.webview.VideoEnabledWebView;
import com.welvavan.http.game.GameRequest;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.DownloadManagerHelper;
import com.welvavan.ActivityLauncher;
import com.welvavan.module.GameDownloadUrl;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.GameInfo;
import com.welvavan.module.home.HomeDataManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.base.WapFragment;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.utils.GameDownloadPatch;
import com.welvavan.utils.JsonParamParser;
import com.welvavan.utils.AppPreferences;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.widget.NetImageView;
import com.welvavan.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetPanNewActivity extends HTBaseActivity {
    /**
     * The EXTRA_* keys name both the intent extras and the saved-instance bundle entries, so a
     * recreated activity gets back the same values it was started with.
     */
    public static final String EXTRA_GAME_INFO = "game_info";

    public static final String EXTRA_OPEN_URL = "open_url";

    public static final String EXTRA_PAN_NAME = "pan_name";

    public static final String EXTRA_RETRY = "retry";

    private static final String URL_BAIDU_HELP = "http://reg.example/game/2015/10/23/baidu.html";
    private static final String URL_QIHU_HELP = "http://reg.example/game/2015/10/23/qihoo.html";
    private static final String URL_WEIYUN_HELP = "http://reg.example/game/2015/10/23/weiyun.html";

    private static final String TITLE_BAIDU_TUTORIAL = "百度网盘使用教程";
    private static final String TITLE_QIHU_TUTORIAL = "360云盘使用教程";
    private static final String TITLE_WEIYUN_TUTORIAL = "微云使用教程";

    /**
     * A URL that starts with this scheme is handed to another app through ACTION_VIEW instead of
     * being loaded in the WebView.
     */
    private static final String QQ_LOGIN_SCHEME = "wtloginmqq";

    /**
     * Together with the BAIDU_CLOUD and QIHU_CLOUD locations, these two prefixes decide the
     * tutorial button label, the statistics tag and the tutorial page that initViews and
     * openTutorial choose.
     */
    public static final String WEIYUN_SHARE_PREFIX = "http://share.weiyun.com/";
    public static final String WEIYUN_LOGIN_PREFIX = "http://ptlogin2.weiyun.com/jump?";

    /**
     * Tag given to the fragment that showSubFragment places in the subContent container.
     */
    private static final String TAG_SUB_FRAGMENT = "NetPan";

    private View loadingView;

    private EditText patchInput;
    private VideoEnabledWebView webView;
    private GameInfo gameInfo;
    private String openUrl;
    private String panName;

    private View patchLayout;
    private NetImageView patchImage;
    private Button patchConfirmButton;
    private Button patchCancelButton;

    private VideoEnabledChromeClient videoChromeClient;

    private View subView;
    private View subTitleView;
    private View closeView;
    private TextView closeText;

    private WapFragment wapFragment;
    private Fragment currentFragment;

    /**
     * Written by page script through JsBridge.setIndex. Only the exact string "false" lets the
     * header back button and the hardware back key step back through WebView history. Any other
     * value makes them finish the activity instead.
     */
    private String jsIndexState = "false";
    private TextView subTitleText;

    private boolean retry = false;
    private GameRequest gameRequest = new GameRequest();
    /**
     * Set by performDownload once a task is queued. After that, DownloadHandler shows a dialog for
     * any further WebView download instead of adding a second task.
     */
    private boolean downloadStarted = false;
    private boolean isActive = true;

    /**
     * Each message carries a GameDownloadPatch.PatchInfo. VerifyCallback posts the next
     * verification step here with a 1 ms delay, so the next request starts only after the current
     * callback has returned.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GameDownloadPatch.PatchInfo info = (GameDownloadPatch.PatchInfo) msg.obj;
            verifyAndDownload(info);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself. Only the last branch
            // hands the decision to the default client.
            boolean ret = true;
            // For the login scheme, an outside app is started and gameInfo is stored in
            // HTApplication, where onCreate looks for it when no game_info extra arrives; the
            // activity then finishes. If no app can take the intent, startActivity throws and only
            // an error toast appears, so the page stays open.
            if (url.startsWith(QQ_LOGIN_SCHEME)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    /*
                     * 成功点击了登陆，之后无论成功失败都不再返回微云页面
                     */
                    HTApplication.setGameInfo(gameInfo);
                    finish();
                } catch (Exception e) {
                    ActivityLauncher.showErrorToast(NetPanNewActivity.this, "您没有安装QQ，无法一键登录");
                }
            } else if (panName!=null && panName.equals("百度网盘") && !isFinishing() && url.contains("bs.baidu.com/netdisk/")) {
                CommonDialog dia = new CommonDialog(NetPanNewActivity.this, null);
                dia.setTitleAndMessage("提示", "高速下载是无效的。请使用普通下载。");
                dia.setButtons(null,null,"知道了");
                dia.show();
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both the finished and the error callbacks hide the loading overlay, so a failed load
            // does not leave it on screen.
            super.onPageFinished(view, url);
            showLoading(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLoading(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window pans instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_webview);
        // A fresh start reads the four values from the intent extras, and a recreation reads what
        // onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            gameInfo = intent.getParcelableExtra(EXTRA_GAME_INFO);
            openUrl = intent.getStringExtra(EXTRA_OPEN_URL);
            panName = intent.getStringExtra(EXTRA_PAN_NAME);
            retry = intent.getBooleanExtra(EXTRA_RETRY, false);
        } else {
            gameInfo = savedInstanceState.getParcelable(EXTRA_GAME_INFO);
            openUrl = savedInstanceState.getString(EXTRA_OPEN_URL);
            panName = savedInstanceState.getString(EXTRA_PAN_NAME);
            retry = savedInstanceState.getBoolean(EXTRA_RETRY, false);
        }

        // When the activity is launched with intent data but without an open_url extra, the data
        // URI becomes the page to open and panName is set to the fixed name that initViews shows
        // as the title.
        if (openUrl == null && getIntent().getData() != null) {
            openUrl = getIntent().getData().toString();
            panName = "微云";
        }

        // Falls back to the game info kept in HTApplication, which is what the login branch of
        // shouldOverrideUrlLoading stores before it finishes.
        if (gameInfo == null) {
            gameInfo = HTApplication.getGameInfo();
        }

        // Everything below needs both values: the title, the tutorial choice and every download
        // path. Without either one the activity closes before any view is set up.
        if (openUrl == null || gameInfo == null) {
            finish();
            return;
        }

        webView = (VideoEnabledWebView)findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to call the bridge registered on the next line as
        // "Android".
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setInitialScale(39);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
        // This local view is the video-loading view handed to the chrome client. The loadingView
        // field of the same name is set later in initViews to the page loading overlay.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        videoChromeClient = new VideoEnabledChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d("", String.format("video progress %d", progress));
            }
        };

        // Entering fullscreen video hides the header, adds the fullscreen and keep-screen-on
        // window flags and forces landscape. Leaving it restores the header, clears those two
        // flags and forces portrait. Both branches change the existing window attributes in place,
        // so other flags are kept.
        videoChromeClient.setOnFullscreenToggleListener(new VideoEnabledChromeClient.OnFullscreenToggleListener() {
            @Override
            public void onToggledFullscreen(boolean isFullscreen) {
                if (isFullscreen) {
                    findViewById(R.id.header).setVisibility(View.GONE);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    enterImmersiveMode();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    findViewById(R.id.header).setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    enterImmersiveMode();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        webView.setWebChromeClient(videoChromeClient);

        // Every request from this WebView sends this fixed mobile browser user agent instead of
        // the WebView default.
        webView
            .getSettings()
            .setUserAgentString(
                "Mozilla/5.0 (Linux; Android 4.1.1; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.58 Mobile Safari/537.31");
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(webViewClient);
        // Cookies are accepted so that performDownload can later read the cookie string for the
        // download URL from CookieManager and attach it to the task.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        webView.loadUrl(openUrl);

        // initViews assigns the loadingView field, so showLoading(true) must come after it;
        // showLoading does nothing while that field is null. The overlay shown here is hidden
        // again by onPageFinished or onReceivedError.
        initViews();
        initSubView();
        showLoading(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void enterImmersiveMode() {
        // SYSTEM_UI_FLAG_LOW_PROFILE exists only from API 14, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order. The video chrome client goes first and can consume the
        // press. Then, if the sub view is showing, the WebView is brought back. Next comes WebView
        // history. Only when none of these apply does the default handling close the activity.
        if (!videoChromeClient.onBackPressed()) {
            if (webView.getVisibility() == View.GONE) {
                webView.setVisibility(View.VISIBLE);
                subView.setVisibility(View.GONE);
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same four keys that onCreate reads when savedInstanceState is not null.
        outState.putParcelable(EXTRA_GAME_INFO, gameInfo);
        outState.putString(EXTRA_OPEN_URL, openUrl);
        outState.putString(EXTRA_PAN_NAME, panName);
        outState.putBoolean(EXTRA_RETRY, retry);
    }

    private void initViews() {
        // bodyView and downloadLayout belong to HTBaseActivity and are hidden because this screen
        // shows the WebView layout instead.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        if (panName != null && panName.length() > 0) {
            // For a drive name that contains "360", a non-empty extract360 is appended to the
            // fixed prefix. For example, extract360 "ab12" gives a title of that prefix followed
            // by ab12; an empty or null extract360 gives the fixed drive title.
            if (panName.contains("360")) {
                if (gameInfo.extract360 != null && gameInfo.extract360.length() > 0) {
                    setTitleText("提取码" + gameInfo.extract360);
                } else {
                    setTitleText("360网盘");
                }
            } else {
                setTitleText(panName);
                Logger.e(this,"open the online video, the url is %s", openUrl);
            }
        } else {
            setTitleText("网盘");
        }

        ImageButton imgBtn = (ImageButton) findViewById(R.id.sys_header_right_img);
        imgBtn.setImageResource(R.drawable.ic_header_refresh);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header refresh button reloads the current page, not the original openUrl.
                webView.reload();
            }
        });

        Button backBtn = (Button) findViewById(R.id.sys_header_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header button steps back in history only when the page has not changed
                // jsIndexState from "false" and there is history. Otherwise it closes the
                // activity.
                if (jsIndexState.equals("false") && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        loadingView = findViewById(R.id.rly_load);

        patchLayout = findViewById(R.id.rly_patch);
        patchImage = (NetImageView) findViewById(R.id.iv_patch);
        patchInput = (EditText) findViewById(R.id.tv_patch);
        patchConfirmButton = (Button) findViewById(R.id.btn_patch);
        patchCancelButton = (Button) findViewById(R.id.btn_patchcancle);

        Button btnCourse = (Button) findViewById(R.id.course);
        // The first prefix that matches wins. It shows the download panel, sets the tutorial label
        // and reports the drive tag. A URL that matches none of the prefixes hides the panel.
        if (openUrl.startsWith(GameInfo.DownloadType.BAIDU_CLOUD.getLocation())) {
            findViewById(R.id.rly_download).setVisibility(View.VISIBLE);
            btnCourse.setText("百度网盘使用教程");
            StatisticsManager.getInstance().reportNetPanOpen("baidu");
        } else if (openUrl.startsWith(GameInfo.DownloadType.QIHU_CLOUD.getLocation())) {
            findViewById(R.id.rly_download).setVisibility(View.VISIBLE);
            btnCourse.setText("360云盘使用教程");
            StatisticsManager.getInstance().reportNetPanOpen("360");
        } else if (openUrl.startsWith(WEIYUN_SHARE_PREFIX) || openUrl.startsWith(WEIYUN_LOGIN_PREFIX)) {
            findViewById(R.id.rly_download).setVisibility(View.VISIBLE);
            btnCourse.setText("微云使用教程");
            StatisticsManager.getInstance().reportNetPanOpen("weiyun");
        } else {
            findViewById(R.id.rly_download).setVisibility(View.GONE);
        }
        filterBaiduCloudDownloads();

        btnCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTutorial();
            }
        });

        // Passing null still makes the panel clickable, so touches on it are consumed instead of
        // reaching the views beneath.
        findViewById(R.id.rly_download).setOnClickListener(null);
    }

    private void initSubView(){
        subView = findViewById(R.id.subView);
        subTitleText = (TextView) findViewById(R.id.tvSubTitle);
        closeText = (TextView) findViewById(R.id.tvClose);

        subTitleView = findViewById(R.id.subTitle);
        // The subtitle acts as a toggle. Exactly one of the WebView and the sub view is visible
        // after each click, and both back handlers also switch back to the WebView.
        subTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.getVisibility() == View.GONE){
                    webView.setVisibility(View.VISIBLE);
                    subView.setVisibility(View.GONE);
                }else{
                    webView.setVisibility(View.GONE);
                    subView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Replaces clouddownlist with only the entries whose url starts with the BAIDU_CLOUD location.
     * For example, a list of three links of which one has that prefix becomes a list of one, and a
     * list with no such link becomes empty.
     */
    private void filterBaiduCloudDownloads() {
        // 过滤下载地址列表
        if (gameInfo != null && gameInfo.clouddownlist != null) {
            List<GameDownloadUrl> downloadUrls = new ArrayList<GameDownloadUrl>();
            if (gameInfo != null) {
                for (GameDownloadUrl downurl : gameInfo.clouddownlist) {
                    if (downurl.url.startsWith(GameInfo.DownloadType.BAIDU_CLOUD.getLocation())) {
                        downloadUrls.add(downurl);
                    }
                }
                gameInfo.clouddownlist = downloadUrls;
            }
        }
    }

    private void openTutorial() {
        // Chooses the tutorial code by the same prefix order as initViews. When no prefix matches,
        // nothing opens.
        if (openUrl.startsWith(GameInfo.DownloadType.BAIDU_CLOUD.getLocation())) {
            ActivityLauncher.openTipNetPan(this, 2, null);
        } else if (openUrl.startsWith(GameInfo.DownloadType.QIHU_CLOUD.getLocation())) {
            ActivityLauncher.openTipNetPan(this, 1, null);
        } else if (openUrl.startsWith(WEIYUN_SHARE_PREFIX) || openUrl.startsWith(WEIYUN_LOGIN_PREFIX)) {
            ActivityLauncher.openTipNetPan(this, 0, null);
        }
    }

    private void openInBrowser() {
        // Without a connection, only a toast is shown and no browser is started.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ActivityLauncher.showErrorToast(this, "当前没有网络，请稍后重试。");
            return;
        }
        ActivityLauncher.openDefaultBrowser(this, openUrl);
    }

    /**
     * Used when verification fails but the game has a local URL. It reports the download, records
     * it in DownloadManagerHelper and marks the app as downloaded before either opening the
     * browser or starting an in-app download.
     */
    private void startLocalDownload(GameInfo info, String localUrl) {
        Logger.i("downloadLocal", "appid(%d) dlink(%s)", info.appid, localUrl);
        StatisticsManager.getInstance().reportDownload(String.valueOf(info.appid));
        DownloadManagerHelper.getInstance(AppContext.getInstance().getAppContext()).addRecord(localUrl, info);
        HomeDataManager.getInstance().addDownloadedApp(info.appid);
        boolean isBrowser = AppPreferences.getInstance().isBrowserDownload();
        // if it is proper to download in the browser, use browser to download
        if (isBrowser
                && (DownFileType.isApk(info.downFileType) || DownFileType.isMovie(info.downFileType))
                && UtilsEnumBiz.isBrowser(info.businessType)) {
            ActivityLauncher.openDefaultBrowser(this, localUrl);
        } else {
            // downloadingUrl is set first because performDownload logs it and the same value is
            // passed on as the task URL.
            info.downloadingUrl = localUrl;
            performDownload(info, GameInfo.getFileName(info), false, info.downloadingUrl);
        }
    }

    private void verifyAndDownload(GameDownloadPatch.PatchInfo info) {
        GameInfo gameInfo = info.gameInfo;
        // A game without a localurl gives an empty string, which later selects the error toast
        // instead of a local download.
        String localUrl = gameInfo.localurl == null ? "" : gameInfo.localurl.url;
        VerifyCallback callback = new VerifyCallback();
        GameDownloadPatch verify = new GameDownloadPatch(callback, localUrl, info, info.url, info.requestType);
        // A true result means a request is in flight and its answer will come to VerifyCallback,
        // so only the loading overlay is shown here. A false result uses the local URL at once, or
        // shows the expired-resource toast when there is none.
        boolean ret = verify.verify();
        if (ret) {
            showLoading(true);
        } else {
            if (!StringUtils.isEmpty(localUrl)) {
                startLocalDownload(info.gameInfo, localUrl);
            } else {
                ActivityLauncher.showErrorToast(this, "资源失效，请于十分钟后重试");
            }
        }
    }

    @Override
    protected void showLoading(boolean isLoading) {
        // The null check covers calls made before initViews has found the overlay.
        if (loadingView != null) {
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while the WebView has history. Returning true consumes the key,
        // and when there is no history the key goes to super, which ends in onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (videoChromeClient.onBackPressed()) {
                return true;
            }
            if (webView.getVisibility() == View.GONE) {
                webView.setVisibility(View.VISIBLE);
                subView.setVisibility(View.GONE);
            } else if (jsIndexState.equals("false")) {
                webView.goBack();
            } else {
                // A non-"false" jsIndexState closes the activity even though WebView history
                // exists.
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void performDownload(GameInfo info, String name, boolean fromWap, String url) {
        Logger.i(this, "performDownload gameid(%d) pageSize(%d) url(%s)", info.appid, info.pageSize,
                info.downloadingUrl);

        // get the cookies from WebView
        String mCookie = "";
        CookieManager cm = CookieManager.getInstance();
        // The WebView's cookie string for this URL, if any, is stored in reserve6 and copied to
        // the task, so the download request carries the page session. An empty or null result
        // leaves it as "".
        String CookieStr = cm.getCookie(url);
        if (!StringUtils.isEmpty(CookieStr)) {
            mCookie = CookieStr;
        }
        // convert to download db info
        ResDbInfo dbInfo = ResDbInfo.getDbInfo(info);
        dbInfo.downloadStatus = 0;
        dbInfo.fromWap = fromWap ? 1 : 0;
        dbInfo.actualName = name;
        dbInfo.reserve6 = mCookie;
        AppController.init();
        long freespace = FileUtils.getAvailableSpace(AppController.getInstance().getDownloadDir());
        float ratio = 1.3f;
        // The free space must exceed 1.3 times the package size, and the product is cut to a long.
        // For example, a pageSize of 100,000,000 bytes needs more than 130,000,000 free; with
        // less, a toast is shown and nothing is queued.
        if ((long) (info.pageSize * ratio) > freespace) {
            ActivityLauncher.showErrorToast(this, "空间不足了，请清理空间再下载。");
        } else {
            // Marked before the task is added, so any later WebView download callback in this
            // activity shows the duplicate dialog.
            downloadStarted = true;
            ActivityLauncher.showToast(this, "后台下载开始...");
            ResTaskInfo taskInfo = ResTaskFactory.create();
            taskInfo.url = url;
            taskInfo.filename = name;
            // Business type 14 forces file type 14 on the task. Every other game uses its own
            // downFileType.
            if (info.businessType == 14) {
                taskInfo.fileType = 14;
            } else {
                taskInfo.fileType = info.downFileType;
            }
            taskInfo.appTitle = info.getAppTitle();
            taskInfo.originFilename = info.filename;
            taskInfo.encodeType = info.encode;
            taskInfo.cookie = dbInfo.reserve6;

            ResTaskManager.getInstance().addTask(taskInfo);

            // The record is saved only after the task is queued and takes the task's URL, so the
            // database entry matches the running download.
            dbInfo.downloadingUrl = taskInfo.url;
            DownloadDbHelper.getInstance().saveRecord(dbInfo);

            // 清空gameinfo信息
            HTApplication.setGameInfo((GameInfo) null);
            // After a successful queue, the shared game info is cleared and the activity closes.
            // When space is short, the activity stays open.
            finish();
        }
    }

    /**
     * Receives every download the WebView page starts. The content-disposition header must yield a
     * file name and the URL must be non-empty, otherwise an error toast is shown and nothing is
     * recorded.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            String urlname = parseFileName(contentDisposition);
            if (StringUtils.isEmpty(urlname) || StringUtils.isEmpty(url)) {
                ActivityLauncher.showErrorToast(NetPanNewActivity.this, "无法下载资源，请稍后重试");
                return;
            }
            // Uses the same three-part browser test as startLocalDownload, but checks the
            // activity's gameInfo field, and records the download only after the browser has been
            // opened.
            boolean isBrowser = AppPreferences.getInstance().isBrowserDownload();
            // if it is proper to download in the browser, use browser to
            // download
            if (isBrowser
                    && (DownFileType.isApk(gameInfo.downFileType) || DownFileType.isMovie(gameInfo.downFileType))
                    && UtilsEnumBiz.isBrowser(gameInfo.businessType)) {
                ActivityLauncher.openDefaultBrowser(NetPanNewActivity.this, url);
                StatisticsManager.getInstance().reportDownload(String.valueOf(gameInfo.appid));
                DownloadManagerHelper.getInstance(AppContext.getInstance().getAppContext()).addRecord(url, gameInfo);
                HomeDataManager.getInstance().addDownloadedApp(gameInfo.appid);
            } else {
                gameInfo.downloadingUrl = url;
                Logger.debug("NetPanActivity", "downloadingUrl(%s) ", gameInfo.downloadingUrl);
                // A second download from the page after a task was queued only shows a dialog, and
                // the try block keeps a failing dialog from crashing the activity. This branch
                // returns without recording anything.
                if (downloadStarted) {
                    if (!isFinishing()) {
                        try {
                            CommonDialog dia = new CommonDialog(NetPanNewActivity.this, null);
                            dia.setButtons(null,null,"确定");
                            dia.setTitleAndMessage("提示", "请勿重复添加任务。若要重新下载请返回并删除，再重新下载。");
                            dia.show();
                        } catch (Exception e) {
                            Logger.debug("NetPanActivity", "onDownloadStart dialog errorMessage(%s) error(%s)",
                                    e.getMessage(), e.toString());
                        }
                    }
                    return;
                }
                DownloadManagerHelper.getInstance(AppContext.getInstance().getAppContext()).addRecord(url, gameInfo);

                String name = GameInfo.getFileName(gameInfo);
                // fromWap is true here, which performDownload stores in the record as 1. The event
                // then carries the app id, URL and file name.
                performDownload(gameInfo, name, true, gameInfo.downloadingUrl);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 534,
                        String.valueOf(gameInfo.appid), url, name);
                HomeDataManager.getInstance().addDownloadedApp(gameInfo.appid);
            }
        }
    }

    /**
     * Returns the value of the first ";"-separated part whose trimmed text starts with "filename",
     * with one pair of surrounding double quotes removed. For example, attachment;
     * filename="game.apk" gives game.apk. Only the text between the first and second "=" is kept,
     * so filename=a=b gives a. A null header, or one without such a part, gives null.
     */
    private String parseFileName(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        String[] disposition = contentDisposition.split(";");
        for (String s : disposition) {
            if (s.trim().startsWith("filename")) {
                String name[] = s.split("=");
                if (name.length > 1) {
                    s = name[1].trim();
                    if (s.startsWith("\"") && s.endsWith("\"")) {
                        s = s.substring(1, s.length() - 1);
                    }
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Steps a cloud download through a sequence of requests. Type 0 reads the page context and
     * moves to type 1. Type 1 asks for permission and either gets a link or is told to fetch a
     * captcha (type 2). Type 2 shows the captcha panel, and its confirm button submits the answer
     * as type 3. Type 3 either gets a link or returns to type 2 for a new captcha. Every step that
     * neither returns early nor gets a link ends in the local-URL fallback at the bottom.
     */
    private class VerifyCallback implements GameDownloadPatch.VerifyListener {
        @Override
        public void onVerifyResult(boolean isAvaliable, String url, String localUrl, final GameDownloadPatch.PatchInfo info,
                int requestType, String strText) {
            // Each result first hides the loading overlay and the captcha panel and clears the
            // typed answer, so a stale code is never reused.
            showLoading(false);
            patchLayout.setVisibility(View.GONE);
            patchInput.setText("");

            Logger.e("VerifyCallback", "avalid(%d) url(%s) ", isAvaliable ? 1 : 0, url);
            // Only a PatchInfo whose downloadType is BAIDU_CLOUD goes through the steps. Any other
            // type goes straight to the fallback.
            if (info.downloadType == GameInfo.DownloadType.BAIDU_CLOUD) {
                List<NameValuePair> queryPara = null;
                List<NameValuePair> dataPara = null;
                JSONObject varContext = JsonParamParser.parseVarContext(strText);

                // Step 0 needs a context parsed from the page text. When parsing returns null, the
                // step falls through to the fallback instead of advancing.
                if (info.requestType == 0 && varContext != null) {
                    queryPara = JsonParamParser.buildQueryParams(varContext);
                    dataPara = JsonParamParser.buildDataParams(varContext);
                    info.varContext = varContext;
                    info.queryParams = queryPara;
                    info.dataParams = dataPara;
                    info.requestType = 1;
                    Message msg = verifyHandler.obtainMessage();
                    msg.obj = info;
                    verifyHandler.sendMessageDelayed(msg, 1);
                    return;
                }
                // 第一次请求是否有权限下载的返回结果
                // 如果是 -20 则需要进行输入验证码操作
                else if (info.requestType == 1) {
                    JSONTokener jsonParser = new JSONTokener(strText);
                    try {
                        // A response that is not a JSON object makes the cast throw
                        // ClassCastException, which these catch blocks do not handle, and that
                        // ends the callback.
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        if (!json.isNull("errno")) {
                            int errno = json.getInt("errno");
                            if (errno == 2) {
                                // errno 2: nothing to do here, falls through to the fallback below
                            } else if (errno == -20) {
                                queryPara = JsonParamParser.buildCaptchaQueryParams(info.varContext);
                                info.requestType = 2;
                                info.queryParams = queryPara;
                                info.dataParams = null;
                                Message msg = verifyHandler.obtainMessage();
                                msg.obj = info;
                                verifyHandler.sendMessageDelayed(msg, 1);
                                return;
                            } else if (errno == 0) {
                                // 当errno == 0
                                JSONArray arr = json.optJSONArray("list");
                                // Only the first list entry is used. A missing or empty list, or
                                // an entry without dlink, falls through to the fallback.
                                if (arr != null && arr.length() != 0) {
                                    JSONObject item = arr.getJSONObject(0);
                                    String dlink = item.optString("dlink", null);
                                    if (dlink != null) {
                                        downloadNetPan(info.gameInfo, dlink);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (info.requestType == 2) {
                    JSONTokener jsonParser = new JSONTokener(strText);
                    try {
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        if (!json.isNull("errno")) {
                            int errno = json.getInt("errno");
                            if (errno == 0) {
                                // The captcha image URL and its vcode_str token come from the same
                                // response. The token is captured for the confirm button so the
                                // answer is sent with the token of the image on screen.
                                String patchUrl = json.optString("vcode_img");
                                final String vcode = json.optString("vcode_str");
                                patchLayout.setVisibility(View.VISIBLE);
                                patchImage.loadImage(patchUrl);
                                patchImage.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the image asks for a fresh captcha with the same
                                        // PatchInfo. The new response comes back as another type-2
                                        // result and rebinds all three listeners.
                                        info.requestType = 2;
                                        List<NameValuePair> queryPara = JsonParamParser.buildCaptchaQueryParams(info.varContext);
                                        info.queryParams = queryPara;
                                        info.dataParams = null;
                                        Message msg = verifyHandler.obtainMessage();
                                        msg.obj = info;
                                        verifyHandler.sendMessageDelayed(msg, 1);
                                    }
                                });
                                patchConfirmButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String input = patchInput.getText().toString();
                                        List<NameValuePair> dataPara = JsonParamParser.buildCaptchaDataParams(info.varContext, input, vcode);
                                        // A new PatchInfo is built for the answer, so the info
                                        // captured by the image listener keeps type 2. Normal
                                        // query parameters are rebuilt from varContext, and the
                                        // data parameters carry the typed text and the vcode
                                        // token.
                                        GameDownloadPatch.PatchInfo tempinfo = new GameDownloadPatch.PatchInfo();
                                        tempinfo.requestType = 3;
                                        tempinfo.gameInfo = info.gameInfo;
                                        tempinfo.url = info.url;
                                        tempinfo.varContext = info.varContext;
                                        tempinfo.queryParams = JsonParamParser.buildQueryParams(info.varContext);
                                        tempinfo.dataParams = dataPara;
                                        Message msg = verifyHandler.obtainMessage();
                                        msg.obj = tempinfo;
                                        verifyHandler.sendMessageDelayed(msg, 1);
                                        patchLayout.setVisibility(View.GONE);
                                    }
                                });
                                patchCancelButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        patchLayout.setVisibility(View.GONE);
                                    }
                                });
                                // Returning here leaves the panel waiting for the user. The
                                // fallback runs only if the response had no errno 0.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (info.requestType == 3) {
                    JSONTokener jsonParser = new JSONTokener(strText);
                    try {
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        if (!json.isNull("errno")) {
                            int errno = json.getInt("errno");
                            // -20 after an answer means the code was not accepted, so a new
                            // captcha is requested and the panel appears again.
                            if (errno == -20) {
                                queryPara = JsonParamParser.buildCaptchaQueryParams(info.varContext);
                                info.requestType = 2;
                                info.queryParams = queryPara;
                                info.dataParams = null;
                                Message msg = verifyHandler.obtainMessage();
                                msg.obj = info;
                                verifyHandler.sendMessageDelayed(msg, 1);
                                return;
                            } else if (errno == 0) {
                                JSONArray arr = json.optJSONArray("list");
                                if (arr != null && arr.length() != 0) {
                                    JSONObject item = arr.getJSONObject(0);
                                    String dlink = item.optString("dlink", null);
                                    if (dlink != null) {
                                        downloadNetPan(info.gameInfo, dlink);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // The fallback resets the PatchInfo to step 0 and drops its parameters, so a later
            // verification starts from the beginning. It then downloads from the local URL or
            // shows the expired-resource toast, and marks the download with the verifier's URL in
            // both cases.
            info.requestType = 0;
            info.varContext = null;
            info.queryParams = null;
            info.dataParams = null;
            if (!StringUtils.isEmpty(localUrl)) {
                Logger.e(this, "file is stop set download url8 = " + url);
                startLocalDownload(info.gameInfo, localUrl);
            } else {
                ActivityLauncher.showErrorToast(NetPanNewActivity.this, "资源失效，请于十分钟后重试");
            }
            markDownloaded(info.gameInfo.appid, url);
        }
    }

    /**
     * Stores the URL against the app id in HomeDataManager and tells StatisticsManager that the
     * download state has changed.
     */
    private void markDownloaded(long appId, String url) {
        HomeDataManager.getInstance().updateDownloadedApp(appId, url);

        StatisticsManager.getInstance().notifyDownloadChanged();
    }

    private void downloadNetPan(GameInfo info, String dlink) {
        Logger.i("downloadNetPan", "appid(%d) dlink(%s)", info.appid, dlink);
        // Uses the same three-part browser test as the other download paths. In the browser case,
        // the link is reported and recorded before the browser opens, and the activity stays open.
        boolean isBrowser = AppPreferences.getInstance().isBrowserDownload();
        // if it is proper to download in the browser, use browser to
        // download
        if (isBrowser
                && (DownFileType.isApk(info.downFileType) || DownFileType.isMovie(info.downFileType))
                && UtilsEnumBiz.isBrowser(info.businessType)) {
            StatisticsManager.getInstance().reportDownload(String.valueOf(info.appid));
            DownloadManagerHelper.getInstance(AppContext.getInstance().getAppContext()).addRecord(dlink, gameInfo);

            HomeDataManager.getInstance().addDownloadedApp(info.appid);

            ActivityLauncher.openDefaultBrowser(this, dlink);
        } else {
            Logger.i("downloadNetPan", "appid(%d) dlink(%s)", info.appid, dlink);
            // In the app case, the verified link becomes downloadingUrl and the task URL, and
            // performDownload marks the record as coming from the page.
            info.downloadingUrl = dlink;
            String name = GameInfo.getFileName(info);
            performDownload(info, name, true, info.downloadingUrl);
        }
    }

    /**
     * Registered on the WebView under the name "Android". Only methods annotated with
     * JavascriptInterface can be called from page script on API 17 and above.
     */
    public class JsBridge {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JsBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setIndex(String val) {
            // The page passes a string, and only the value "false" keeps history navigation for
            // the back keys.
            jsIndexState = val;
        }
    }

    private void showSubFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        // Acts only for a non-null fragment that is not yet added, or is hidden or detached.
        // Calling it again with a fragment that is already showing does nothing.
        if(fragment != null && (!fragment.isAdded() || fragment.isHidden() || fragment.isDetached())){
            FragmentTransaction ft = fm.beginTransaction();

            if(currentFragment != null){
                // The previous fragment is detached and removed in the same transaction, so only
                // one fragment at a time sits in subContent under TAG_SUB_FRAGMENT.
                ft.detach(currentFragment).remove(currentFragment);
            }

            ft.replace(R.id.subContent,fragment,TAG_SUB_FRAGMENT).attach(fragment).addToBackStack(null);
            currentFragment = fragment;
            // commitAllowingStateLoss lets the change go through even after the activity state has
            // been saved. A negative result makes the pending transactions run at once.
            int result = ft.commitAllowingStateLoss();
            if(result < 0)
                fm.executePendingTransactions();
        }
    }
}
