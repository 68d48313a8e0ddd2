/*
 * Runs the launch splash screen: it shows a cached splash image with a skip countdown and then
 * opens the home screen, or follows the splash's protocol URL when it is tapped. onCreate first
 * finishes when other activities are alive or the task was only brought to the front; otherwise it
 * binds views, reads the cached splash and starts loading its bitmap. Until the user has accepted
 * the privacy dialog, no SDK init, countdown or click handling happens. Accepting stores the flag
 * and starts the same path as a returning user, while refusing kills the process. The countdown
 * Runnable and the splash click both end in goToHome or a jump that finishes this activity.
 */
package com.welvavan.ui.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.AppInitializer;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StatusBarTintManager;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.splash.SplashInfo;
import com.welvavan.module.splash.SplashModule;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.base.FixSystemBugActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.textview.spannable.SpannableUtils;
import com.welvavan.pref.ConfigPrefs;
import com.microquation.linkedme.android.LinkedME;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Locale;

public class FloorSplashActivity extends FixSystemBugActivity implements View.OnClickListener {

    private static final String TAG = "FloorSplashActivity";
    /**
     * Character offsets into the text produced by Html.fromHtml(getPrivacyPolicyText()), where
     * each <br> becomes a single newline, so any edit to that text shifts every range below.
     */
    private static final int PROTOCOL_USERS_LINK_START = 52;
    private static final int PROTOCOL_USERS_LINK_END = 58;
    private static final int PROTECTION_LINK_START = 59;
    private static final int PROTECTION_LINK_END = 65;
    private static final int DEFAULT_COUNT_DOWN_SECONDS = 3;
    private static final int PROTECTION_LINK2_START = 125;
    private static final int PROTECTION_LINK2_END = 131;
    private static final int SDK_LINK_START = 538;
    private static final int SDK_LINK_END = 557;
    private static final int PROTECTION_LINK3_START = 619;
    private static final int PROTECTION_LINK3_END = 625;

    /**
     * Set once goToHome starts HomeActivity; a second call, for example the countdown ending just
     * after a skip tap, returns early instead of launching home twice.
     */
    protected boolean redirecting = false;
    /**
     * True when finishIfNotReady closed this activity at creation.
     */
    protected boolean finishedByCheck = false;

    private SplashInfo splashInfo;
    private TextView countDownView;
    /**
     * Counted down once per second by countDownRunnable; the value shown is the one before the
     * decrement.
     */
    private int countDownSeconds;
    private Handler mHandler;
    private LinearLayout portionLayout;
    private ImageView portionImage;
    private ImageView appLogoImage;
    /**
     * Kept only when the splash bitmap became the window background, so onDestroy can recycle it.
     */
    private Bitmap backgroundBitmap;

    /**
     * Click target for the links in the privacy text; it holds the activity weakly, so a span
     * listener outliving the dialog does not keep the activity alive, and a click after collection
     * does nothing.
     */
    private static class ActivityClickListener implements View.OnClickListener {
        private String url;
        private WeakReference<Activity> activityRef;

        private ActivityClickListener(Activity activity, String url) {
            this.activityRef = new WeakReference<>(activity);
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (activityRef.get() != null) {
                HlxProtocolDetailActivity.start(activityRef.get(), url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class onCreate has already run, so the early return only skips this activity's
        // own setup.
        if (finishIfNotReady()) {
            return;
        }

        // Tracing runs only on debuggable builds at API 18 or higher; the finally block ends the
        // section under the same condition, including on the early return below.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("FloorSplashActivity-onCreate");
        }
        try {
            Logger.info(this, "app splash enter....");
            setContentView(R.layout.activity_bbs_start);
            // launched again while an existing task was brought to the front
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
            init();
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }

        }
    }

    private void init() {
        bindViews();
        initData();
        setupListeners();
        setupStatusBar();
        // Must come last: the countdown and the SDK init it may start rely on the views, handler
        // and splash info set up above.
        checkPrivacyThenStart();
    }

    protected boolean finishIfNotReady() {
        // Launches when BaseActivity.noActivitiesAlive() reports false are closed at once, so the
        // splash only plays when no other activity of the app exists.
        if (!BaseActivity.noActivitiesAlive()) {
            finish();
            finishedByCheck = true;
            return true;
        }
        return false;
    }

    private void bindViews() {
        portionLayout = (LinearLayout) findViewById(R.id.ll_portion_splash);
        portionImage = (ImageView) findViewById(R.id.iv_portion_splash);
        appLogoImage = (ImageView) findViewById(R.id.iv_splash_app_logo);
        countDownView = (TextView) findViewById(R.id.tv_count_down);
    }

    private void initData() {
        loadSplashData();
        // A cached splash with a positive second value sets the countdown length; no splash, or 0
        // or less, falls back to 3 seconds.
        countDownSeconds = splashInfo != null && splashInfo.second > 0 ? splashInfo.second : DEFAULT_COUNT_DOWN_SECONDS;
        mHandler = new Handler();
    }

    private void setupListeners() {
        // The skip label is hidden when there is no cached splash, but the countdown still runs
        // and opens home.
        countDownView.setVisibility(splashInfo == null ? View.GONE : View.VISIBLE);
        countDownView.setOnClickListener(this);
        portionImage.setOnClickListener(this);
        findViewById(R.id.root).setOnClickListener(this);
    }

    private void setupStatusBar() {
        // On KitKat and later the status bar gets a transparent tint so the splash can draw under
        // it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTintManager statusBarTintManager = new StatusBarTintManager(this);
            statusBarTintManager.setStatusBarTintEnabled(true);
            statusBarTintManager.setStatusBarTintColor(getResources().getColor(R.color.transparent));
        }
    }

    private String getPrivacyPolicyText() {
        String message = "我们非常重视您的个人信息安全。关于个人信息的收集和使用，在您使用我们app之前，恳请您认真充分阅读并理解《用户协议》和《隐私政策》，" +
                "点击“同意”后表示您接受我们的条款并开始使用我们的服务。以下为部分相关信息明示；因为弹窗限制；我们强烈建议您通过我们的《隐私政策》去获取更多" +
                "相关的详细的内容；来帮助您充分了解；以下是部分说明：<br><br>" +
                "1.在您使用我们的服务时，我们可能会收集您的：设备号；日志信息；操作系统版本；唯一设备标识符；mac地址；登录IP地址；app服务的软件版本号；移动应有列表；" +
                "设备所在位置（WIFI接入点，网络质量数据和基站传感信息。）；设备环境；操作日志；服务日志。<br>" +
                "2.设备信息；日志信息；操作日志，这类信息是提供服务的必要信息，用于我们推送消息和安全风控。<br>" +
                "3.设备存储：此项功能是您在缓存我们的视频或者下载游戏时，需要使用的。<br>" +
                "4.软件安装列表；移动应用列表：此项功能是为了帮助整理您安装的应用或者游戏，用于提示您更新版本。<br>" +
                "5.位置信息：app内拥有距离展示功能，但我们在获取前会向您获取权限，您可以选择拒绝。<br>" +
                "6.其他相关信息；并非我们收集，也可能会是第三方SDK采集；为了保证一些服务我们需要接入一些第三方SDK来为您提供完整的服务；" +
                "详情您可以参考此份《星辰盒和星辰盒2号第三方SDK目录》来了解我们集成了那些第三方，用于什么服务，以及第三方获取了那些信息。<br><br>" +
                "更多关于个人信息的收集和使用的情况，您可以查看我们的《隐私政策》进行更详细和更充分的了解。";
        return message;
    }

    private void checkPrivacyThenStart() {
        // The isIccgameApp branch skips the agreement check entirely; otherwise the dialog appears
        // only until the stored agreement flag is true.
        if (ActivityLauncher.isIccgameApp()) {
            proceedToSplash();
        } else if (AppPreferences.getInstance().isAgreement()) {
            proceedToSplash();
        } else {
            showAgreementDialog();
        }
    }

    private void showAgreementDialog() {
        // The dialog can be neither cancelled nor closed by an outside touch, so the user must
        // press agree or disagree.
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.dialog_agreement, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvDisagree = (TextView) view.findViewById(R.id.tv_disagree);
        TextView tvAgree = (TextView) view.findViewById(R.id.tv_agree);

        int linkColor = Color.parseColor("#23C7F0");
        // Every link range is coloured and made clickable with the same start and end constants,
        // so colour and click area stay in step.
        SpannableUtils.create(tvContent, Html.fromHtml(getPrivacyPolicyText()))
                .colorSpan(PROTOCOL_USERS_LINK_START, PROTOCOL_USERS_LINK_END, linkColor)
                .colorSpan(PROTECTION_LINK_START, PROTECTION_LINK_END, linkColor)
                .colorSpan(PROTECTION_LINK2_START, PROTECTION_LINK2_END, linkColor)
                .colorSpan(SDK_LINK_START, SDK_LINK_END, linkColor)
                .colorSpan(PROTECTION_LINK3_START, PROTECTION_LINK3_END, linkColor)
                .clickSpan(PROTOCOL_USERS_LINK_START, PROTOCOL_USERS_LINK_END,
                        new ActivityClickListener(this, "https://www.app.example/protocol/protocol_users.html"))
                .clickSpan(PROTECTION_LINK_START, PROTECTION_LINK_END,
                        new ActivityClickListener(this, "https://www.app.example/protocol/protection_guidelines.html"))
                .clickSpan(PROTECTION_LINK2_START, PROTECTION_LINK2_END,
                        new ActivityClickListener(this, "https://www.app.example/protocol/protection_guidelines.html"))
                .clickSpan(SDK_LINK_START, SDK_LINK_END,
                        new ActivityClickListener(this, "https://www.app.example/protocol/sdk_catalog.html"))
                .clickSpan(PROTECTION_LINK3_START, PROTECTION_LINK3_END,
                        new ActivityClickListener(this, "https://www.app.example/protocol/protection_guidelines.html"))
                .done();

        // Night mode restyles the background, text colours, title and both dividers; day mode
        // keeps the layout's own colours.
        if (ThemeUtils.isNightMode()) {
            view.setBackgroundResource(R.drawable.bg_dialog_confirm_night);
            tvContent.setTextColor(getResources().getColor(R.color.user_protocol_night));
            tvAgree.setTextColor(getResources().getColor(R.color.text_color_green_night));
            tvDisagree.setTextColor(getResources().getColor(R.color.text_color_tertiary_new_night));
            view.findViewById(R.id.tv_title).setBackgroundColor(getResources().getColor(R.color.text_primary_new_night));
            view.findViewById(R.id.divider).setBackgroundColor(getResources().getColor(R.color.bg_dialog_divider_new_night));
            view.findViewById(R.id.divider2).setBackgroundColor(getResources().getColor(R.color.bg_dialog_divider_new_night));
        }
        dialog.setContentView(view);

        // Fixed size of 270 by 480 dp, converted to pixels for the window layout.
        int dialogWidth = DensityUtils.dipToPx(270);
        int dialogHeight = DensityUtils.dipToPx(480);
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        dialog.show();

        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Refusing ends the whole app process, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                dialog.dismiss();
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The agreement flag saved here gates onClick, handleSplashClick, onResume and
                // later launches through checkPrivacyThenStart.
                AppPreferences.getInstance().setAgreement(true);
                ConfigPrefs.getInstance().putBoolean("IS_LOOK_UP_PRIVACY_POLICY", true);
                proceedToSplash();
            }
        });
    }

    /**
     * Entered only after agreement or on the isIccgameApp branch, so SDK initialisation never runs
     * before that decision.
     */
    private void proceedToSplash() {
        AppInitializer.getInstance().initSdk();
        countDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The LinkedME immediate setting is applied only after the user has agreed.
        if (AppPreferences.getInstance().isAgreement()) {
            LinkedME.getInstance().setImmediate(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest launch intent.
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // Before agreement every tap on the root, image or countdown is ignored, which leaves only
        // the dialog's buttons active.
        if (AppPreferences.getInstance().isAgreement()) {
            switch (v.getId()) {
            case R.id.root:
            case R.id.iv_portion_splash:
                handleSplashClick(splashInfo);
                break;
            case R.id.tv_count_down:
                goToHome();
                // A skip tap is reported with true, while a followed splash link is reported with
                // false in handleSplashClick.
                if (splashInfo != null) {
                    SplashModule.getInstance().reportSplashClick(splashInfo.id, true);
                }
                break;
            }
        }
    }

    private void handleSplashClick(SplashInfo splashInfo) {
        if (splashInfo == null || StringUtils.isEmpty(splashInfo.protocolUrl) || !AppPreferences.getInstance().isAgreement()) {
            return;
        }
        try {
            URI uri = new URI(splashInfo.protocolUrl);
            // Stops the countdown before any jump so it cannot also call goToHome; a
            // URISyntaxException is thrown before this line, so in that case the countdown keeps
            // running.
            mHandler.removeCallbacksAndMessages(null);

            String authority = uri.getAuthority();
            String query = uri.getRawQuery();
            String[] array = query.split("&");
            String[] equals = array[0].split("=");
            String value = equals[1];

            if ("game".equals(authority)) {
                long gameId = Long.parseLong(URLDecoder.decode(value));
                finishBeforeJump();
                ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                        ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                                .setGameId(gameId)
                                .setTongjiPage("gdetail_splash")
                                .setDownloadStatisticPage("page_splash");
                ActivityLauncher.openResourceDetail(this, builder.build());
                SplashModule.getInstance().reportSplashClick(splashInfo.id, false);
            } else if ("news".equals(authority)) {
                long newsId = Long.parseLong(URLDecoder.decode(value));

                finishBeforeJump();
                NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                        .setNewsId(newsId)
                        .setDownloadStatisticPage("page_news_detail")
                        .setDownloadStatisticPagepath("启动页推荐");
                ActivityLauncher.openNewsDetail(this, builder.build());
                SplashModule.getInstance().reportSplashClick(splashInfo.id, false);
            } else if ("topic".equals(authority)) {
                long categoryID = Long.parseLong(URLDecoder.decode(value));
                boolean isVideoTopic = false;
                // For topics an optional second query pair marks a video topic: with ?id=7&video=1
                // the value 1 gives true, and any other number gives false.
                if (array.length >= 2) {
                    String[] videoKvs = array[1].split("=");
                    isVideoTopic = 1 ==  Integer.parseInt(URLDecoder.decode(videoKvs[1]));
                }
                finishBeforeJump();
                ActivityLauncher.openTopicDetail(this, categoryID, isVideoTopic);
                SplashModule.getInstance().reportSplashClick(splashInfo.id, false);
            } else if ("link".equals(authority)) {
                String url = URLDecoder.decode(value);
                finishBeforeJump();
                ActivityLauncher.openBrowser(this, url, null);
                SplashModule.getInstance().reportSplashClick(splashInfo.id, false);
            } else if ("adv".equals(authority)) {
                String url = URLDecoder.decode(value);
                finishBeforeJump();
                ActivityLauncher.openUrl(this, addHttpPrefix(url));
                SplashModule.getInstance().reportSplashClick(splashInfo.id, false);
            } else {
                goToHome();
            }

        } catch (URISyntaxException e) {
            Logger.e(TAG, "URISyntaxException error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have a transform error " + e);
            goToHome();
        }
    }

    private void finishBeforeJump() {
        // When home is not alive it is opened with clear-top first, so going back from the
        // destination reaches home instead of leaving the app.
        if (!HTApplication.isHomeActivityAlive()) {
            ActivityLauncher.openHomeClearTop(this);
        }
        finish();
    }

    private String addHttpPrefix(@NonNull String url) {
        Preconditions.checkNotNull(url);
        return url.startsWith("www") ? "http://" + url : url;
    }

    protected void goToHome() {
        // Repeats the launch check: if other activities exist by now, this splash just closes
        // without opening a new home.
        if (!BaseActivity.noActivitiesAlive()) {
            finish();
            return;
        }

        if (redirecting) {
            Logger.w(TAG, "redirect call twice");
            return;
        }

        redirecting = true;
        Logger.info(this, "app splash exit....");

        Intent intent = new Intent();
        // Passes tab index 0 to HomeActivity.
        intent.putExtra("currentIdx", 0);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void countDown() {
        // The first tick runs at once on the calling thread; later ticks are posted on mHandler
        // one second apart.
        countDownRunnable.run();
    }

    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            // With 3 seconds the label shows 3, 2 and 1 at 0, 1 and 2 seconds; after showing 1 the
            // count reaches 0 and goes home right away.
            countDownView.setText(String.format(Locale.getDefault(),
                    getString(R.string.skip_count_down), countDownSeconds--));
            if (countDownSeconds <= 0) {
                goToHome();
            } else {
                mHandler.postDelayed(countDownRunnable, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler stays null when finishIfNotReady or the brought-to-front check ended onCreate
        // early, hence the null check; removing callbacks stops pending ticks from calling
        // goToHome after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    private void loadSplashData() {
        // The splash info is read synchronously here, while its bitmap arrives later through the
        // callback.
        splashInfo = SplashModule.getInstance().getCachedSplash();
        SplashModule.getInstance().loadCachedSplashBitmap(new AsyncTaskCenter.ResultCallback() {
            @Override
            public void onResult(Object o) {
                postBitmap((Bitmap)o);
            }

            public void postBitmap(final Bitmap bitmap) {
                // The callback is not assumed to run on the main thread, so the view update is
                // posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSplashImage(bitmap);
                    }
                });
            }
        });
    }

    private void showSplashImage(Bitmap bitmap) {
        if (bitmap != null) {
            // A portion-screen splash shows the image inside portionLayout together with the app
            // logo; any other type replaces the window background with the full bitmap. A null
            // bitmap leaves the screen as the layout drew it.
            if (splashInfo != null && splashInfo.type == SplashInfo.SplashType.PORTION_SCREEN.getValue()) {
                portionLayout.setVisibility(View.VISIBLE);
                portionImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                appLogoImage.setImageDrawable(getResources().getDrawable(getLogoResource()));
            } else {
                portionLayout.setVisibility(View.GONE);
                getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                backgroundBitmap = bitmap;
            }
        }
    }

    /**
     * Protected so a subclass can supply its own logo for the portion-screen layout.
     */
    protected int getLogoResource() {
        return R.drawable.icon_three_floor_splash_logo;
    }
}
