/*
 * Hosts the app's main screen: a view pager of up to four pages (resources, community, discover,
 * profile) picked by feature switches, with a matching bottom tab bar and a central root-run
 * button. initComponents binds the views, builds visibleTabs and the pager adapter in the same
 * order, and registers broadcast receivers and an event callback handler, all of which onDestroy
 * removes. A weakly referencing Handler runs delayed jobs: a juvenile-mode check followed by
 * update, shortcut and auto-login steps, a three-hour refresh flag and a three-minute periodic
 * loop. Theme code switches the tab bar between an attribute-based default layout and images from
 * a dress-up theme, and event callbacks drive version dialogs, red dots and startup requests.
 */
package com.welvavan.ui.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.support.annotation.AttrRes;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.AppInitializer;
import com.welvavan.FilePaths;
import com.welvavan.GlobalConfig;
import com.welvavan.HTApplication;
import com.welvavan.app.R;
import com.welvavan.build.BuildInfo;
import com.welvavan.login.AppEventCenter;
import com.welvavan.login.FeatureSwitch;
import com.welvavan.login.IdentityStore;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.StyleSwitchInfo;
import com.welvavan.data.UserManager;
import com.welvavan.version.VersionInfo;
import com.welvavan.data.game.HintVirus;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.game.book.BookRecommendInfo;
import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.data.other.LockScreenUpdateCheck;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.TabTheme;
import com.welvavan.data.theme.ThemeInfo;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.http.session.SessionCheckRequest;
import com.welvavan.http.other.VersionCheckRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.home.ConfigInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.home.SpecialRequests;
import com.welvavan.module.picture.PictureLoader;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.pref.PermissionResult;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter3.VersionDownloadListener;
import com.welvavan.service.LocationInfo;
import com.welvavan.service.MessageNotification;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.game.dialog.BookRecommendDialog;
import com.welvavan.ui.juvenilemodel.usage.UsageDurationManager;
import com.welvavan.ui.juvenilemodel.usage.UsageListener;
import com.welvavan.ui.juvenilemodel.dialog.JuvenileModelNotOpenTipsDialog;
import com.welvavan.ui.juvenilemodel.juvenilelimitpage.JuvenileModelLimitTipActivity;
import com.welvavan.ui.splash.FloorSplashActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.utils.PromptState;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.UtilsDownloadFile;
import com.welvavan.version.VersionDialog;
import com.welvavan.version.VersionInfo;
import com.welvavan.version.VersionReporter;
import com.welvavan.widget.Constants;
import com.welvavan.widget.HlxTouchImagView;
import com.welvavan.widget.InterceptViewPager;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.microquation.linkedme.android.LinkedME;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 主界面
 */
public class HomeActivity extends HTBaseThemeActivity implements OnLoginProcessListener {
    public static final String TAG = "HomeActivity";

    /**
     * Intent extra carrying a tab index. onCreate and onNewIntent pass it to selectTab, and clamp
     * it to the last page when it is at or past the adapter's page count. It defaults to
     * TAB_SRC_INDEX (0).
     */
    public static final String EXTRA_TAB_INDEX = "tab_index";
    /**
     * Boolean intent extra read in onNewIntent; when true, every attached ResourceFragment is told
     * to refresh after the page switch.
     */
    public static final String EXTRA_IS_REFRESH_RESOURCE = "key_is_refresh_resource";
    /**
     * Bundle key holding the pager's current page. onSaveInstanceState writes it, and
     * initComponents reads it back in place of the intent extra.
     */
    private static final String SELECTED_POS_KEY = "KEY_SELECTED_POS";

    /**
     * Tab indices address bottomTabs, whose order is fixed as resources 0, community 1, discover
     * 2, me 3, and they are what selectTab expects. They equal pager positions only while every
     * tab is shown: with the community tab hidden, discover sits at page 1 but keeps tab index 2.
     */
    public static final int TAB_BBS_INDEX = 1;
    public static final int TAB_DISCOVER_INDEX = 2;
    public static final int TAB_SRC_INDEX = 0;


    // 核心：TAB 定义
    public static final int TAB_BBS_POSITION = 1;
    public static final int TAB_DISCOVER_POSITION = 2;
    /**
     * Shares the value 3 with the me tab's slot in bottomTabs; rebuildTabList and selectTab use it
     * as a bottomTabs index.
     */
    public static final int TAB_ME_POSITION = 3;

    // handler消息
    private static final int MSG_CHECK_JUVENILE = 1;
    private static final int MSG_ENABLE_REFRESH = 2;
    private static final int MSG_VERSION_CHECK = 3;
    public static final int MSG_PERIODIC_TASKS = 4;
    /**
     * Sent by finishLoginProcess only after a successful SDK login, so HomeHandler.loginMi finds
     * miAccountInfo already set.
     */
    private static final int MSG_LOGIN_MI = 30000;

    /**
     * 3 h × 60 min × 60 s × 1000 ms = 10,800,000 ms, the interval at which MSG_ENABLE_REFRESH
     * re-posts itself.
     */
    protected static final long THREE_HOURS_MILLIS = 10_800_000L;

    // 底部RP key
    public static final String STORAGE_HOT_DOT_KEY = "storage_hot_dot";

    /* 组件 */
    protected InterceptViewPager contentPager; // 主内容
    protected HomeActivity activity;
    /**
     * One request object reused by checkVersionUpdate, which replaces its callback before every
     * execute.
     */
    protected VersionCheckRequest versionRequest = new VersionCheckRequest();

    /* 底栏 */
    protected TextView rootRunText; // 心情/开机神器
    protected TextView bbsTipText;
    protected BroadcastReceiver setHomeIndexReceiver;
    protected BroadcastReceiver clearClassTipReceiver;
    protected BroadcastReceiver msgCountReceiver2;
    private BroadcastReceiver kickUserReceiver;
    protected PagerSelectedAdapter pagerAdapter;

    /**
     * Shows the theme's tab-bar background. It is hidden in the default layout, where
     * splitTabsView is shown instead.
     */
    private PipelineView tabBgImage; // tab背景图片

    private HlxTouchImagView rootRunImage; // 开机神器图片

    private View splitTabsView;
    private View bottomTabLayout;
    /**
     * Set by finishLoginProcess on success and read by HomeHandler.loginMi for the uid and session
     * id.
     */
    private MiAccountInfo miAccountInfo;
    private BroadcastReceiver themeResetReceiver;
    private BroadcastReceiver profileRefreshReceiver;
    private Config tabBgConfig;
    private Config rootRunConfig;

    /* Activity state */
    protected boolean pendingTabRefresh = false;
    /**
     * Last non-null "nextintent" extra seen by handleNextIntent, exposed through getNextIntent;
     * stays null until such an intent arrives.
     */
    private String nextIntent = null;

    /**
     * These dp sizes drive both icon sizing and the themed red-dot margins in layoutTabThemed;
     * with 50 and 28 the 22 dp gap between them sets those offsets.
     */
    private int tabIconHeightDp = 28;
    private int tabIconWidthDp = 28;
    private int tabHeightDp = 50; // tab节点大小
    private int tabWidthDp = 50; // tab节点大小
    /**
     * All four tabs in fixed tab-index order, filled by bindViews. visibleTabs below holds only
     * the tabs actually paged, in pager order, and rebuildTabList rebuilds it.
     */
    private ArrayList<BottomTab> bottomTabs = new ArrayList<>();
    private List<BottomTab> visibleTabs = new ArrayList<>();
    /**
     * Registered with EventNotifyCenter for TopicEvents in initComponents and removed in
     * onDestroy; it refers to the activity only weakly.
     */
    private CallbackHandler callbackHandler = new MessageCallbackHandler(this);
    /**
     * If either flag is true, the discover tab shows its red dot; updateRedDotState sets both
     * together.
     */
    private boolean themeDressRedDot = false;
    private boolean actionRedDot = false;
    /**
     * Following and action counts are summed by refreshMsgBadge into the community tab's badge
     * text.
     */
    private long followingMsgCount = 0L;
    private long actionMsgCount = 0L;

    /**
     * Drives the delayed startup job and the repeating jobs; onDestroy clears every pending
     * message, which ends the self-rescheduling loops.
     */
    private Handler handler = new HomeHandler(this);
    /**
     * Static and holding the activity weakly, so delayed messages queued up to three hours ahead
     * do not keep a destroyed activity reachable. Each job looks the activity up again before
     * using it.
     */
    private static class HomeHandler extends Handler {

        private WeakReference<HomeActivity> activityRef;
        private int retryCount = 0;

        private HomeHandler(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on the message code; unknown codes are ignored.
            switch (msg.what) {
                case MSG_CHECK_JUVENILE:
                    checkJuvenileAndTips();
                    break;
                case MSG_ENABLE_REFRESH:
                    enableTabRefresh();
                    break;
                case MSG_VERSION_CHECK:
                    checkVersionSilently();
                    break;
                case MSG_PERIODIC_TASKS:
                    runPeriodicTasks();
                    break;
                case MSG_LOGIN_MI:
                    loginMi();
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs once, two seconds after creation. In juvenile mode during rest time it opens the
         * rest-time page and returns early, so the update check, shortcut, auto login and silent
         * version check below are skipped for that launch.
         */
        private void checkJuvenileAndTips() {
            final HomeActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            if (AppPreferences.getInstance().isJuvenileModel()) {
                // 已开启青少年模式
                if (isInRestTime()) {
                    return;
                }
                // 不在休息时间：检查实时用时
                final UsageDurationManager instance = UsageDurationManager.getInstance();
                // Resets the day's usage and syncs the start time before listening, so the limit
                // callback measures from this point.
                instance.resetDailyUsage();
                instance.syncStartTime();
                // The listener unregisters itself on the first limit hit, so each registration
                // launches the limit page at most once.
                instance.registerListener(new UsageListener() {
                    @Override
                    public void onUsageLimitReached() {
                        ActivityLauncher.startJuvenileLimitTip(activity, JuvenileModelLimitTipActivity.PageTipInfo.USE_UPPER_PAGE_FRAGMENT);
                        // 注销listener
                        instance.unregisterListener(this);
                    }
                });
            } else {
                // 未开启青少年模式
                AppAuthenticationSwitchInfo info = IdentityStore.getInstance().getAuthenticationSwitchInfo();
                // Shows the not-opened tip at most once per day: recordDay marks today before the
                // dialog is shown, and missing switch info skips it.
                if (!GlobalConfig.isRecordedToday(JuvenileModelNotOpenTipsDialog.TAG) && null != info && info.isOpenJuvenileTipsSwitch()) {
                    GlobalConfig.recordDay(JuvenileModelNotOpenTipsDialog.TAG);
                    // 弹出弹窗
                    JuvenileModelNotOpenTipsDialog.newInstance().show(activityRef.get().getSupportFragmentManager(), null);

                }
            }
            activity.checkForAppUpdate();
            activity.showSplashIfNeeded();
            activity.autoLogin();
            // Chains the silent version check two more seconds later, about four seconds after
            // onCreate.
            sendMessageDelayed(obtainMessage(MSG_VERSION_CHECK), 2000);
        }

        /**
         * Sets pendingTabRefresh and re-posts itself every three hours while the activity exists;
         * selectTab consumes the flag the next time the community tab is chosen.
         */
        private void enableTabRefresh() {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.pendingTabRefresh = true;
                sendMessageDelayed(obtainMessage(MSG_ENABLE_REFRESH), THREE_HOURS_MILLIS);
            }
        }

        /**
         * Reports the package id and an install channel. Builds that are neither tool nor ICC read
         * the InstallChannel metadata and the others read UMENG_CHANNEL; each falls back to its
         * own fixed default when the metadata is missing.
         */
        private void checkVersionSilently() {
            Context context = AppConfig.getInstance().getAppContext();
            String appName = BuildInfo.getApplicationId();
            String channel;
            if (!ActivityLauncher.isToolVersion() && !ActivityLauncher.isIccVersion()) {
                channel = AndroidApkPackage.getMetaData(context, "InstallChannel");
                if (channel == null) {
                    channel = "floor_welvavan";
                }
            } else {
                channel = AndroidApkPackage.getMetaData(context, "UMENG_CHANNEL");
                if (channel == null) {
                    channel = "tool_welvavan";
                }
            }
            VersionReporter.getInstance().requestVersionSilently(appName, channel);
        }

        /**
         * Stores the SDK uid, then asks the server to check the SDK session with type 1. Only a
         * successful response triggers HTApplication.onLoginChanged; start and error are ignored.
         */
        private void loginMi() {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                AppPreferences.getInstance().setMiUid(activity.miAccountInfo.getUid());
                SessionCheckRequest request = new SessionCheckRequest();
                request.setType(1);
                request.setUid(activity.miAccountInfo.getUid());
                request.setSession(activity.miAccountInfo.getSessionId());
                request.setCallback(new LoadingCallback() {
                    @Override
                    public void onStart(ResponseData json) {
                    }

                    @Override
                    public void onError(ResponseData json) {
                    }

                    @Override
                    public void onSuccess(ResponseData json) {
                        HTApplication.onLoginChanged();
                    }
                });
                request.send();
            }
        }

        /**
         * Repeats every three minutes: it asks for a push check, refreshes app events and rechecks
         * rest time, then schedules its own next run. It stops only when onDestroy clears the
         * handler or the activity is gone.
         */
        private void runPeriodicTasks() {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                PushBroadcasts.sendCheckPushBroadcast();
                AppEventCenter.getInstance().refresh();
                // The return value is unused here; the call matters for its side effect of opening
                // the rest-time page in juvenile mode.
                isInRestTime();
                activity.scheduleRecheck(); // 下一轮检查
            }
        }

        /**
         * Rest time spans 22:00 to 07:59: hour 23 or hour 3 matches, hour 8 or 21 does not. A
         * match counts only when juvenile mode is on, and then the rest-time page is launched at
         * once as well as returning true.
         */
        private boolean isInRestTime() {
            final int hour = DateUtils.getCurrentHour();
            boolean isRestTime = false;
            if ((hour >= 22 || hour < 8) && AppPreferences.getInstance().isJuvenileModel()) {
                ActivityLauncher.startJuvenileLimitTip(activityRef.get(), JuvenileModelLimitTipActivity.PageTipInfo.REST_TIME_PAGE_FRAGMENT);
                isRestTime = true;
            }
            return isRestTime;
        }
    }

    /**
     * 需要延迟执行的检查
     */
    private void scheduleRecheck() {
        // 3 min = 180,000 ms. initComponents calls this once, and each periodic run calls it again
        // at its end.
        handler.sendEmptyMessageDelayed(MSG_PERIODIC_TASKS, 180000L);
    }

    //刷新业务的初始化
    private void loadStartupData() {
        // Runs when the startup event reaches MessageCallbackHandler.onRecvNetRequest and fires
        // the app's batch of startup requests; several of their replies come back as separate
        // events handled further down.
        ResourceRequester.getInstance().requestRecommendAppBook();
        DownloadCountsManager.getInstance().refreshApkPackages(true);
        // The hint-virus info is requested only when the tip flag is unset and no info is cached
        // yet; onRecvHintVirusInfo fills that cache.
        if (!DraftPrefs.getInstance().getBoolean("show_hint_virus_tip", false) &&
                PromptState.getInstance().getHintVirus() == null) {
            SpecialRequests.requestHintVirus();
        }
        GameResourceRequester.getInstance().loadUserArea("");
        // Token verification runs only for a logged-in user.
        if (UserManager.getInstance().isLogin()) {
            AccountModule.getInstance().verifyToken(UserManager.getInstance().getToken(), UserManager.getInstance().getUserid());
        }
        //开启引导
        if (!MiuiUtils.isNotificationEnabled(activity)) {
            // Requested only while notifications are disabled; the reply goes to
            // showOpenNotifyGuide, which decides whether to show the dialog.
            SpecialRequests.requestOpenNotifyGuide();
        }

        //锁屏开关全局只检查一次
        if (!AppPreferences.getInstance().isLockScreenUpdate()) {
            // handleLockScreenCheck calls enableLockScreenUpdate only on a fully successful reply.
            SpecialRequests.requestLockScreenUpdateCheck();
        }
    }

    /**
     * Uploads coordinates only once a location fix exists; otherwise nothing is sent.
     */
    private void uploadUserPosition() {
        if (LocationInfo.getInstance().isLocated()) {
            ProfileApi.getInstance().uploadLocation(LocationInfo.getInstance().getLongitude(), LocationInfo.getInstance().getLatitude());
        }
    }

    /**
     * Current dress-up theme, where null means the default layout. applyThemeOnCreate and
     * applyDressUp set it; the themed layout code and the root-run touch listener read it.
     */
    private HlxTheme theme;

    /**
     * Loads the theme for the saved theme id; a loaded theme is saved and laid out. If loading
     * fails, the stored theme is cleared and an existing zip for that id is unpacked in the
     * background, tagged with TAG, the only tag handleThemeRecv accepts. With theming off, the
     * default layout is applied.
     */
    private void applyThemeOnCreate() {
        if (ThemeDressUp.isThemeEnabled()) {
            final int themeId = ThemeDressUp.getThemeId();
            theme = ThemeDressUp.loadHlxTheme(themeId);
            if (theme != null) {
                ThemeDressUp.saveHlxTheme(theme);
                applyThemeLayout();
            } else {
                ThemeDressUp.clearHlxTheme();
                if (ThemeDressUp.isThemeZipExists(themeId)) {
                    ThemeDressUp.unpackThemeAsync(TAG, themeId);
                }
            }
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * On touch, swaps the root-run image between the theme's pressed and normal images. With no
     * theme nothing changes, and applyDefaultLayout removes this listener.
     */
    HlxTouchImagView.OnTouchStateListener rootRunImageCallback = new HlxTouchImagView.OnTouchStateListener() {
        @Override
        public void onTouchDown() {
            if (theme != null) {
                rootRunImage.setSource(ImageUtils.toUri(ThemeDressUp.getRootRunPressedImage(theme)),
                        rootRunConfig, new ImageLoadCallback() {
                            @Override
                            public void onSuccess(Drawable drawable) {
                                ThemeDressUp.applyDrawable(activity, rootRunImage.getDrawable());
                            }
                        });
            }
        }

        @Override
        public void onTouchUp() {
            if (theme != null) {
                rootRunImage.setSource(ImageUtils.toUri(ThemeDressUp.getRootRunNormalImage(theme)),
                        rootRunConfig, new ImageLoadCallback() {
                            @Override
                            public void onSuccess(Drawable drawable) {
                                ThemeDressUp.applyDrawable(activity, rootRunImage.getDrawable());
                            }
                        });
            }
        }
    };

    /* ========== 常规生命周期 ========== */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracing sections open only in debuggable builds on API 18 or later, where Trace exists;
        // the finally block closes the section even if inflation throws.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("HomeActivity-onCreate");
        }
        try {
            setContentView(R.layout.activity_home);
            initComponents(savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    /**
     * Order matters here. Views must be bound before rebuildTabList reads bottomTabs, and the
     * pager adapter must exist before the start page is clamped against its count.
     */
    private void initComponents(Bundle savedInstanceState) {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        activity = this;
        CurrentActivityHolder.setCurrentActivity(this);
        bindViews();
        rebuildTabList();
        int selectPosition;
        // A fresh start takes the tab index from the intent; a restore uses the saved pager page
        // instead.
        if (savedInstanceState == null) {
            selectPosition = getIntent().getIntExtra(EXTRA_TAB_INDEX, TAB_SRC_INDEX);
        } else {
            selectPosition = savedInstanceState.getInt(SELECTED_POS_KEY);
        }
        initPager();
        // Clamps an index past the end to the last page: with three pages, index 3 becomes 2.
        // Negative values are not clamped.
        int pageIndex = (selectPosition >= pagerAdapter.getCount()) ? (pagerAdapter.getCount() - 1) : selectPosition;
        contentPager.setOnPageChangeListener(pageChangeListener);
        // Keeps up to three pages on each side alive, which covers all four pages, so switching
        // tabs keeps fragments in memory.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setCurrentItem(pageIndex, false);
        updateTabVisibility();
        // selectTab gets the unclamped value, so its community and me side effects depend on the
        // tab index, while the pager uses the clamped page.
        selectTab(selectPosition);
        applyThemeOnCreate();
        setHomeIndexReceiver = new SetHomeIdxBroadcastReceiver();
        clearClassTipReceiver = new ClearClassTipReceiver();
        msgCountReceiver2 = new MsgCountReceiver();
        kickUserReceiver = new KickUserReceiver();
        themeResetReceiver = new ThemeResetReceiver();
        profileRefreshReceiver = new ProfileRefreshReceiver();
        // Each receiver registered here is unregistered in onDestroy; the message-count receiver
        // listens on the class-tip channel.
        PushBroadcasts.registerKickUserReceiver(kickUserReceiver);
        PushBroadcasts.registerSetHomeIdxReceiver(setHomeIndexReceiver);
        PushBroadcasts.registerClassTipReceiver(msgCountReceiver2);
        PushBroadcasts.registerProfileReceiver(profileRefreshReceiver);
        PushBroadcasts.registerLogoutReceiver(themeResetReceiver);
        updateMsgCount();
        PushBroadcasts.registerClearClassTipReceiver(clearClassTipReceiver);

        // Starts the juvenile check chain after two seconds and the first three-hour refresh
        // timer.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_JUVENILE), 2000);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_ENABLE_REFRESH), THREE_HOURS_MILLIS);

        // The launching intent may also ask for the download manager or a detail page; onNewIntent
        // handles the same extras again for later intents.
        handleRedirect(getIntent());
        handleNextIntent(getIntent());
        scheduleRecheck();
    }

    /**
     * 绑定各个组件
     */
    private void bindViews() {
        // Looks up every tab view and wraps each tab's click target, icon, label and red dot in a
        // BottomTab. Clearing first keeps the list at exactly four entries if this runs again.
        contentPager = (InterceptViewPager) findViewById(R.id.home_content);

        // 底栏“我”的小红点
        findViewById(R.id.me_tip).setVisibility(ConfigPrefs.getInstance().getBoolean(STORAGE_HOT_DOT_KEY, true) ? View.VISIBLE : View.GONE);
        // 底栏项文字
        CheckedTextView srcText = (CheckedTextView) findViewById(R.id.src_tab);
        CheckedTextView bbsText = (CheckedTextView) findViewById(R.id.bbs_tab);
        CheckedTextView disText = (CheckedTextView) findViewById(R.id.desc_tab);
        CheckedTextView meText = (CheckedTextView) findViewById(R.id.me_tab);
        rootRunText = (TextView) findViewById(R.id.btn_root_run);
        // 底栏项图标
        PipelineView imgSrc = (PipelineView) findViewById(R.id.img_src);
        PipelineView imgBbs = (PipelineView) findViewById(R.id.home_pv_bbs_img);
        PipelineView imgDis = (PipelineView) findViewById(R.id.img_dis);
        PipelineView imgMe = (PipelineView) findViewById(R.id.img_me);
        // 底栏背景图
        tabBgImage = (PipelineView) findViewById(R.id.img_tab_bg);
        // 开机神器图
        rootRunImage = (HlxTouchImagView) findViewById(R.id.img_root_run);

        splitTabsView = findViewById(R.id.split_tabs);
        bottomTabLayout = findViewById(R.id.ll_bottom_tab);

        // Image configs whose error placeholders come from theme attributes; the placeholder is
        // shown when a themed image fails to load.
        tabBgConfig = Config.defaultConfig();
        tabBgConfig.errorHolder = ThemeUtils.getAttrResId(this, R.attr.backgroundDefault);
        rootRunConfig = Config.defaultConfig();
        rootRunConfig.errorHolder = ThemeUtils.getAttrResId(this, R.attr.drawableHomeStartCrack);

        View scrTip = findViewById(R.id.src_tip);
        bbsTipText = (TextView) findViewById(R.id.home_tv_bbs_tip);
        View descTip = findViewById(R.id.desc_tip);
        View meTip = findViewById(R.id.me_tip);

        // The community tab's dot is the TextView badge bbsTipText, unlike the plain views of the
        // others, and layoutTabDefault and layoutTabThemed give position 1 only a top margin.
        BottomTab srcTab = new BottomTab(R.id.src_place_holder, imgSrc, srcText, scrTip, R.attr.drawableHomeTabRes);
        BottomTab bbsTab = new BottomTab(R.id.bbs_place_holder, imgBbs, bbsText, bbsTipText, R.attr.drawableHomeTabForum);
        BottomTab descTab = new BottomTab(R.id.discover_place_holder, imgDis, disText, descTip, R.attr.drawableHomeTabDiscover);
        BottomTab meTab = new BottomTab(R.id.me_place_holder, imgMe, meText, meTip, R.attr.drawableHomeTabProfile);
        bottomTabs.clear();
        bottomTabs.add(srcTab);
        bottomTabs.add(bbsTab);
        bottomTabs.add(descTab);
        bottomTabs.add(meTab);

        // All four click targets share tabClickListener, which tells the tabs apart by view id.
        findViewById(R.id.src_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.bbs_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.discover_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.me_place_holder).setOnClickListener(tabClickListener);
    }

    /**
     * Shows or hides the community and resources tabs by feature switch; discover, root-run and me
     * stay visible. The style switch info can also render chosen tab containers in grayscale;
     * nothing here turns grayscale off again.
     */
    protected void updateTabVisibility() {
        // 底栏视图
        View homeTabView = findViewById(R.id.tab_container_1); // 资源Tab
        View bbsTabView = findViewById(R.id.tab_container_2); // 社区Tab
        View runTabView = findViewById(R.id.rly_root_run); // 开机神器
        View discoverTabView = findViewById(R.id.tab_container_3); // 发现Tab
        View mineTabView = findViewById(R.id.tab_container_4); // 我的Tab

        //底栏tab开关
        if (FeatureSwitch.isOpenBbs()) {
            findViewById(R.id.bbs_place_holder).setVisibility(View.VISIBLE);
            bbsTabView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bbs_place_holder).setVisibility(View.GONE);
            bbsTabView.setVisibility(View.GONE);
        }
        if (FeatureSwitch.isOpenGame()) {
            findViewById(R.id.src_place_holder).setVisibility(View.VISIBLE);
            homeTabView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.src_place_holder).setVisibility(View.GONE);
            homeTabView.setVisibility(View.GONE);
        }

        StyleSwitchInfo styleSwitchInfo = AppEventCenter.getInstance().styleSwitchInfo;
        if (styleSwitchInfo != null) {
            if (styleSwitchInfo.isOpenHomeTab()) {
                ThemeDressUp.setViewGrayscale(homeTabView);
            }
            if (styleSwitchInfo.isOpenBbsTab()) {
                ThemeDressUp.setViewGrayscale(bbsTabView);
            }
            if (styleSwitchInfo.isOpenRunTab()) {
                ThemeDressUp.setViewGrayscale(runTabView);
            }
            if (styleSwitchInfo.isOpenDiscoverTab()) {
                ThemeDressUp.setViewGrayscale(discoverTabView);
            }
            if (styleSwitchInfo.isOpenMineTab()) {
                ThemeDressUp.setViewGrayscale(mineTabView);
            }
        }
    }

    /**
     * Builds visibleTabs in pager order: discover and me always, then community and resources
     * inserted at the front. Both on gives [resources, community, discover, me]; both off gives
     * [discover, me]. This order must match the fragment list in initPager, because onPageSelected
     * maps page position to visibleTabs.
     */
    private void rebuildTabList(){
        visibleTabs.clear();
        visibleTabs.add(bottomTabs.get(TAB_DISCOVER_INDEX));
        visibleTabs.add(bottomTabs.get(TAB_ME_POSITION));
        FeatureSwitch.getInstance();
        if (FeatureSwitch.isOpenBbs()) {
            visibleTabs.add(0, bottomTabs.get(TAB_BBS_INDEX));
        }
        FeatureSwitch.getInstance();
        if (FeatureSwitch.isOpenGame()) {
            visibleTabs.add(0, bottomTabs.get(TAB_SRC_INDEX));
        }
    }

    // 接收到全局配置信息改变的消息
    protected void onGlobalConfigInfoChange() {
        // 底栏数量发生变化
        if (FeatureSwitch.isChanged()) {
            // When the set of enabled tabs changes, the tab list and adapter are rebuilt and the
            // screen returns to the first page, since the old position may now point at a
            // different tab.
            rebuildTabList();
            int positionIndex = 0;
            initPager();
            contentPager.setCurrentItem(positionIndex,false);
            selectTab(positionIndex);
        }
        updateTabVisibility();
    }

    /**
     * Returns the current pager page, or 0 before the pager is bound.
     */
    private int getSelectedPosition() {
        return (contentPager == null) ? 0 : contentPager.getCurrentItem();
    }

    /**
     * 应用默认布局
     */
    private void applyDefaultLayout() {
        // Restores the attribute-driven tab bar: 28 dp icons, a 47 dp root-run image, default
        // red-dot positions, 11 sp text, the split line in place of the background image, and
        // icons from theme attributes. All four bottomTabs are reset, hidden or not.
        bottomTabLayout.setPadding(0, 0, 0, ActivityLauncher.dpToPx(this, 4));
        for (int i = 0; i < bottomTabs.size(); i++) {
            bottomTabs.get(i).iconView.getLayoutParams().height = ActivityLauncher.dpToPx(this, tabIconHeightDp);
            bottomTabs.get(i).iconView.getLayoutParams().width = ActivityLauncher.dpToPx(this, tabIconWidthDp);
        }

        rootRunImage.getLayoutParams().height = ActivityLauncher.dpToPx(this, 47);
        rootRunImage.getLayoutParams().width = ActivityLauncher.dpToPx(this, 47);

        for (int i = 0; i < bottomTabs.size(); i++) {
            layoutTabDefault(i);
        }

        setTabTextSize(11);
        ColorStateList colorStateList = ThemeUtils.getColorStateList(activity, R.attr.textColorHomeTab);
        setTabTextColor(colorStateList);

        splitTabsView.setVisibility(View.VISIBLE);
        splitTabsView.setBackgroundColor(ThemeUtils.getColor(activity, R.attr.splitColorDimNew));
        tabBgImage.setVisibility(View.GONE);
        // Removes the themed touch swap so the root-run image keeps its attribute drawable.
        rootRunImage.setTouchStateListener(null);
        rootRunImage.setImageResource(ThemeUtils.getAttrResId(activity, R.attr.drawableHomeStartCrack));
        setIconFromAttr(bottomTabs.get(0).iconView, bottomTabs.get(0).iconAttrRes);
        setIconFromAttr(bottomTabs.get(1).iconView, bottomTabs.get(1).iconAttrRes);
        setIconFromAttr(bottomTabs.get(2).iconView, bottomTabs.get(2).iconAttrRes);
        setIconFromAttr(bottomTabs.get(3).iconView, bottomTabs.get(3).iconAttrRes);
    }

    /**
     * Default dot placement: 6 dp from the top. All tabs except community (position 1) are also
     * aligned to their icon's right edge with a 1 dp margin; the cast assumes RelativeLayout
     * params on those dots.
     */
    private void layoutTabDefault(int position) {
        BottomTab bottomTab = bottomTabs.get(position);
        if (position == 1) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bottomTab.tipView.getLayoutParams();
            marginLayoutParams.topMargin = ActivityLauncher.dpToPx(this, 6);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomTab.tipView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_RIGHT, bottomTab.iconView.getId());
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bottomTab.tipView.getLayoutParams();
            marginLayoutParams.rightMargin = ActivityLauncher.dpToPx(this, 1);
            marginLayoutParams.topMargin = ActivityLauncher.dpToPx(this, 6);
        }
    }

    /**
     * Themed dot placement from tab and icon sizes. With 50 dp tabs and 28 dp icons, the community
     * badge's top margin is 50−28−3 = 19 dp; other dots get a right margin of (50−28)/2−2 = 9 dp
     * and a top margin of 50−28+3 = 25 dp. RIGHT_OF is cleared so only ALIGN_RIGHT positions the
     * dot.
     */
    private void layoutTabThemed(int position) {
        BottomTab bottomTab = bottomTabs.get(position);
        if (position == 1) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bottomTab.tipView.getLayoutParams();
            marginLayoutParams.topMargin = ActivityLauncher.dpToPx(this, tabHeightDp - tabIconHeightDp - 3);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomTab.tipView.getLayoutParams();
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, bottomTab.iconView.getId());
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bottomTab.tipView.getLayoutParams();
            marginLayoutParams.rightMargin = ActivityLauncher.dpToPx(this, (tabHeightDp - tabIconHeightDp) / 2 - 2);
            marginLayoutParams.topMargin = ActivityLauncher.dpToPx(this, tabHeightDp - tabIconHeightDp + 3);
        }
    }

    /**
     * 从attr设置图标
     */
    private void setIconFromAttr(final ImageView imageView, @AttrRes int attrRes) {
        imageView.setImageResource(ThemeUtils.getAttrResId(this, attrRes));
    }

    /**
     * 应用主题相关布局
     */
    private void applyThemeLayout() {
        // Needs theme to be non-null, since it reads theme.tabList. Sets 2 dp bottom padding and
        // the touch swap, loads the background asynchronously, and copies tab image urls before
        // loadTabIcons loads them.
        bottomTabLayout.setPadding(0, 0, 0, ActivityLauncher.dpToPx(this, 2));
        setTabTextSize(11);
        rootRunImage.setTouchStateListener(rootRunImageCallback);

        String path = ThemeDressUp.findBackgroundImage1(theme);
        // The background replaces the split line only after a successful load and only for a
        // logged-in user; a failed load restores the split line and default text colors.
        tabBgImage.setSource(ImageUtils.toUri(path), tabBgConfig, new ImageLoadCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                if (UserManager.getInstance().isLogin()) {
                    splitTabsView.setVisibility(View.GONE);
                    tabBgImage.setVisibility(View.VISIBLE);
                    ColorStateList colorStateList = ThemeUtils.getColorStateList(activity, R.attr.home_bottom_tab_text_color);
                    setTabTextColor(colorStateList);
                    ThemeDressUp.applyDrawable(HomeActivity.this, tabBgImage.getDrawable());
                }
            }

            @Override
            public void onFailure() {
                Logger.e("HomeActivity.onFailed", "bottom tab  load image failed");
                splitTabsView.setVisibility(View.VISIBLE);
                tabBgImage.setVisibility(View.GONE);
                ColorStateList colorStateList = ThemeUtils.getColorStateList(activity, R.attr.textColorHomeTab);
                setTabTextColor(colorStateList);
            }
        });

        // 底栏图标
        for (int i = 0; i < theme.tabList.size(); i++) {
            final TabTheme tabTheme = theme.tabList.get(i);
            // The last entry of theme.tabList is the root-run image, and entries before it map by
            // index onto bottomTabs, so a list of five fills tabs 0–3 plus root-run.
            if (i == theme.tabList.size() - 1) {
                rootRunImage.setSource(ImageUtils.toUri(tabTheme.image_normal),
                        rootRunConfig, new ImageLoadCallback() {
                            @Override
                            public void onSuccess(Drawable drawable) {
                                if (UserManager.getInstance().isLogin()) {
                                    ThemeDressUp.applyDrawable(HomeActivity.this, rootRunImage.getDrawable());
                                }
                            }

                            @Override
                            public void onFailure() {
                                Logger.e("HomeActivity.onFailed", "tab  root  load image failed");
                                ThemeDressUp.applyDrawable(activity, rootRunImage.getDrawable());
                            }
                        });
            } else {
                BottomTab bottomTab = bottomTabs.get(i);
                bottomTab.normalImageUrl = tabTheme.image_normal;
                bottomTab.pressedImageUrl = tabTheme.image_pressed;
            }
        }
        // 底栏图标
        loadTabIcons();
    }

    /**
     * 刷新图标大小
     */
    private void applyTabIconSize(PipelineView imageView, int iconHeightDp, int iconWidthDp) {
        // Sets the icon size in dp, changing layout params only when the pixel size differs, then
        // applies the theme to the current drawable; a null view is skipped.
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            int newHeight = DensityUtils.dipToPx(activity, iconHeightDp);
            int newWidth = DensityUtils.dipToPx(activity, iconWidthDp);
            if (layoutParams.height != newHeight || layoutParams.width != newWidth) {
                layoutParams.height = newHeight;
                layoutParams.width = newWidth;
            }
            ThemeDressUp.applyDrawable(activity, imageView.getDrawable());
        }
    }

    /**
     * 设置字体颜色
     */
    private void setTabTextColor(ColorStateList colorStateList) {
        // Applies one color state list to every tab label and the root-run label, so each label's
        // checked state picks its color.
        for (int i = 0; i < bottomTabs.size(); i++) {
            BottomTab bottom = bottomTabs.get(i);
            bottom.textView.setTextColor(colorStateList);
        }
        rootRunText.setTextColor(colorStateList);
    }

    /**
     * 设置字体大小
     */
    private void setTabTextSize(float size) {
        for (int i = 0; i < bottomTabs.size(); i++) {
            BottomTab bottom = bottomTabs.get(i);
            bottom.textView.setTextSize(size);
        }
        rootRunText.setTextSize(size);
    }

    /**
     * Works only with theming enabled. It loads each visible tab's pressed image when its index
     * equals the current pager page, otherwise the normal image. Success sizes the icon to the 50
     * dp tab size with themed dots; failure falls back to 28 dp icons and default dots. selectTab
     * calls this, so icons reload on every selection.
     */
    public void loadTabIcons() {
        if (ThemeDressUp.isThemeEnabled()) {
            for (int i = 0; i < visibleTabs.size(); i++) {
                final int position = i;
                final BottomTab bottomTab = visibleTabs.get(i);
                final PipelineView pipelineView = bottomTab.iconView;
                Config config = Config.defaultConfig();
                // On a failed load the tab shows its attribute drawable.
                config.errorHolder = ThemeUtils.getAttrResId(this, visibleTabs.get(i).iconAttrRes);
                pipelineView.setSource(ImageUtils.toUri(i == getSelectedPosition() ? bottomTab.pressedImageUrl : bottomTab.normalImageUrl),
                        config, new ImageLoadCallback() {
                            @Override
                            public void onSuccess(Drawable drawable) {
                                applyTabIconSize(pipelineView, tabHeightDp, tabWidthDp);
                                layoutTabThemed(position);
                            }

                            @Override
                            public void onFailure() {
                                Logger.e("HomeActivity.onFailed", "tab " + position + " load image failed");
                                applyTabIconSize(pipelineView, tabIconHeightDp, tabIconWidthDp);
                                layoutTabDefault(position);
                            }
                        });
            }
        }
    }

    /**
     * Builds a new adapter whose fragment list follows the same feature switches and order as
     * rebuildTabList; every call creates a fresh set of fragments.
     */
    private void initPager() {
        pagerAdapter = new PagerSelectedAdapter(getSupportFragmentManager()) {
            private List<PagerFragment> list = new ArrayList<>();

            {
                list.clear();
                if (FeatureSwitch.isOpenGame()) {
                    list.add(ResourceFragment.newInstance());
                }
                if (FeatureSwitch.isOpenBbs()) {
                    list.add(BbsFragment.newInstance());
                }
                list.add(DiscoveryFragment.newInstance());
                list.add(ProfileFragment.newInstance());
            }

            @Override
            public PagerFragment getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        };
        contentPager.setAdapter(pagerAdapter);
    }

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page position indexes visibleTabs to find which tab is now shown, which is then
            // selected by tab index and gets its statistics event; the resources tab sends none.
            int curClickId = visibleTabs.get(position).clickId;
            if (curClickId == R.id.bbs_place_holder) {
                selectTab(TAB_BBS_INDEX);
                statisticsBbsClick();
            } else if (curClickId == R.id.discover_place_holder) {
                selectTab(TAB_DISCOVER_INDEX);
                statisticsDiscoverEnter();
            } else if (curClickId == R.id.me_place_holder) {
                selectTab(TAB_ME_POSITION);
                statisticsProfileClick();
            } else {
                selectTab(TAB_SRC_INDEX);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * A tap on the resources tab while page 0 is already current refreshes the resource fragment.
     * The target page is found by click id in visibleTabs, and the tab state is then updated by
     * tab index.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectPosition = getSelectedPosition();
            int tabPosition = TAB_SRC_INDEX;
            final int id = v.getId();
            if (id == R.id.src_place_holder) {
                if (selectPosition == TAB_SRC_INDEX) {
                    refreshResourceFragment();
                }
                tabPosition = TAB_SRC_INDEX;
            } else if (id == R.id.bbs_place_holder) {
                tabPosition = TAB_BBS_INDEX;
            } else if (id == R.id.discover_place_holder) {
                tabPosition = TAB_DISCOVER_INDEX;
            } else if (id == R.id.me_place_holder) {
                tabPosition = TAB_ME_POSITION;
            }

            contentPager.setCurrentItem(findPagePosition(id, selectPosition), false);
            selectTab(tabPosition);
        }

        // Returns the visibleTabs position with a matching click id, or defaultPosition when that
        // tab is hidden.
        private int findPagePosition(int clickId, int defaultPosition) {
            for (int i = 0; i < visibleTabs.size(); i++) {
                if (visibleTabs.get(i).clickId == clickId) {
                    return i;
                }
            }
            return defaultPosition;
        }
    };

    /**
     * Re-evaluated on each resume and on each red-dot event.
     */
    private void updateDiscoverRedDot() {
        boolean discoveryRedDot = themeDressRedDot || actionRedDot;
        if (discoveryRedDot) {
            findViewById(R.id.desc_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.desc_tip).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_POS_KEY, getSelectedPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the start animation on while the screen is visible; onBackPressed turns it off.
        super.setStartAnimation(true);
        updateDiscoverRedDot();
        // Each resume rechecks the auto-update tip and the discover red dot.
        showAutoUpdateTip();
        AppInitializer.getInstance().initWifiDatabaseOnIdle();

        LinkedME.getInstance().setImmediate(true);
    }

    @Override
    public void onBackPressed() {
        super.setStartAnimation(false);
        // Back sends the user to the launcher instead of finishing, so this activity stays alive;
        // a failed launch is only logged.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        try {
            startActivity(homeIntent);
        } catch (Throwable t) {
            Logger.e(TAG, "onBackPressed startActivity exception: " + t.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int selectPosition = getIntent().getIntExtra(EXTRA_TAB_INDEX, TAB_SRC_INDEX);
        boolean isRefreshResource = getIntent().getBooleanExtra(EXTRA_IS_REFRESH_RESOURCE, false);
        selectTab(selectPosition);
        // Same clamp as in initComponents: an index at or past the page count lands on the last
        // page.
        final int pageIndex = (selectPosition >= pagerAdapter.getCount()) ? (pagerAdapter.getCount() - 1) : selectPosition;
        contentPager.setCurrentItem(pageIndex, false);
        handleRedirect(intent);
        handleNextIntent(intent);
        if (isRefreshResource) {
            refreshResourceFragment();
        }
    }

    /**
     * Notifies each attached ResourceFragment through HomeCallback.notifyRefresh; if none is
     * attached, nothing happens.
     */
    private void refreshResourceFragment() {
        // The pager tags its pages by position, so the resources page is found by its class.
        for (android.support.v4.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResourceFragment) {
                ((HomeCallback) fragment).notifyRefresh();
            }
        }
    }

    /**
     * 处理缺省属性的跳转
     */
    private void handleRedirect(Intent intent) {
        // The notification_redirect extra opens the download manager; without it nothing happens.
        boolean redirectDownloadMgr = intent.getBooleanExtra("notification_redirect", false);
        if (redirectDownloadMgr) {
            ActivityLauncher.startDownloadManager(this, 0, false);
        }
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered and nulled, so a second call skips it. Clearing the
        // handler stops the juvenile, refresh and periodic loops, and the event handler is removed
        // last.
        super.onDestroy();

        if (setHomeIndexReceiver != null) {
            PushBroadcasts.unregisterReceiver(setHomeIndexReceiver);
            setHomeIndexReceiver = null;
        }

        if (clearClassTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(clearClassTipReceiver);
            clearClassTipReceiver = null;
        }

        if (msgCountReceiver2 != null) {
            PushBroadcasts.unregisterReceiver(msgCountReceiver2);
            msgCountReceiver2 = null;
        }

        if (kickUserReceiver != null) {
            PushBroadcasts.unregisterReceiver(kickUserReceiver);
            kickUserReceiver = null;
        }

        if (profileRefreshReceiver != null) {
            PushBroadcasts.unregisterReceiver(profileRefreshReceiver);
            profileRefreshReceiver = null;
        }

        if (themeResetReceiver != null) {
            PushBroadcasts.unregisterReceiver(themeResetReceiver);
            themeResetReceiver = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        EventNotifyCenter.remove(callbackHandler);
    }

    /* ========== 主题 ========== */

    @Override
    protected int getNightThemeRes() {
        return R.style.HomeActivityTheme_Night;
    }

    @Override
    protected int getDayThemeRes() {
        return R.style.HomeActivityTheme;
    }

    /* ========== 统计事件 ========== */

    private void statisticsBbsClick() {
        StatisticsManager.getInstance().sendEvent("click_bbs_navigation");
    }

    private void statisticsDiscoverEnter() {
        StatisticsManager.getInstance().sendEvent("enter_discover_page");
    }

    private void statisticsProfileClick() {
        if (UserManager.getInstance().isLogin()) {
            StatisticsManager.getInstance().sendEvent("click_home_bottom_bar_profile_login");
        } else {
            StatisticsManager.getInstance().sendEvent("click_home_bottom_bar_profile_not_login");
        }
    }

    /* ========== Tab选择 ========== */

    /**
     * 选择具体的tab
     */
    protected void selectTab(int position) {
        // Position is a tab index. For community, a logged-in user with class messages gets the
        // count re-broadcast, and a pending three-hour refresh sends a refresh broadcast before
        // the flag clears. For me, the dot is hidden and stays hidden by storing false. Every call
        // then updates checked states and reloads icons.
        if (position == TAB_BBS_INDEX) {
            if (HTApplication.getClassMsgCount() > 0L &&
                    UserManager.getInstance().isLogin()) {
                PushBroadcasts.sendClassTipBroadcast(HTApplication.getClassMsgCount(), 0L);
            }
            if (pendingTabRefresh) {
                PushBroadcasts.sendRefreshBroadcast();
            }
            pendingTabRefresh = false;
        } else if (position == TAB_ME_POSITION) {
            findViewById(R.id.me_tip).setVisibility(View.GONE);
            ConfigPrefs.getInstance().putBoolean(STORAGE_HOT_DOT_KEY, false);
        }

        updateTabStates();
        loadTabIcons();
    }

    /**
     * Marks the visibleTabs entry at the current pager page as selected and checked, and clears
     * the rest.
     */
    public void updateTabStates() {
        for (int i = 0; i < visibleTabs.size(); i++) {
            BottomTab bottomTab = visibleTabs.get(i);
            bottomTab.iconView.setSelected(i == getSelectedPosition());
            bottomTab.textView.setChecked(i == getSelectedPosition());
        }
    }

    /* ========== 版本更新 ========== */

    private void checkForAppUpdate() {
        VersionReporter.getInstance().checkUpdate();
    }

    /**
     * With isNewUpdate true, the version reporter is asked with app id, channel and TAG;
     * handleVersionResult acts only on replies carrying TAG. Otherwise the plain request shows a
     * dialog only for status 1, a higher version code and update flag 1.
     */
    protected void checkVersionUpdate(boolean isNewUpdate) {
        Logger.logFormat(TAG, "isNewUpdate %s", isNewUpdate ? "true" : "false");
        if (isNewUpdate) {
            String appName = BuildInfo.getApplicationId();
            String channel;
            if (!ActivityLauncher.isToolVersion() && !ActivityLauncher.isIccVersion()) {
                channel = AndroidApkPackage.getMetaData(activity, "InstallChannel");
                if (channel == null) {
                    channel = "floor_welvavan";
                }
            } else {
                channel = AndroidApkPackage.getMetaData(activity, "UMENG_CHANNEL");
                if (channel == null) {
                    channel = "tool_welvavan";
                }
            }
            VersionReporter.getInstance().requestVersion(appName, channel, TAG);
        } else {
            versionRequest.setCallback(new LoadingCallback() {
                @Override
                public void onStart(ResponseData packData) {
                }

                @Override
                public void onError(ResponseData json) {
                }

                @Override
                public void onSuccess(ResponseData err) {
                    if (err.getStatus() == 1) {
                        VersionInfo verInfo = (VersionInfo) err.getData();
                        if (verInfo.getVersionCode() > BuildInfo.getVersionCode()) {
                            if (1 == verInfo.getUpdateFlag()) {
                                showUpdateDialog(verInfo.getMessage(), verInfo.getAddress());
                            }
                            return;
                        }
                    }
                }
            });
            versionRequest.execute();
        }
    }

    protected void showUpdateDialog(String szMessage, final String szUrl) {
        // Builds a three-button dialog. Cancel dismisses, the other button opens the url, and
        // confirm downloads the apk to a file named by build type, installed when the download
        // reports status 3. isFinishing is checked twice so nothing is shown on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogStyle());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_three, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        tv_title.setText("版本更新");
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(szMessage);
        dialog.setContentView(layout);
        if (isFinishing()) {
            return;
        }
        dialog.show();
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityLauncher.openUrl(HomeActivity.this, szUrl);
            }
        });
        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ActivityLauncher.isIccVersion()) { // iccgame apk
                    new UtilsDownloadFile(HomeActivity.this, FilePaths.getRootDir() + "iccgame.apk", true, new ApkDownloadCallback())
                            .execute(szUrl);
                }else if (ActivityLauncher.isToolVersion()) {//tool
                    new UtilsDownloadFile(HomeActivity.this, FilePaths.getRootDir() + "welvavan.apk", true, new ApkDownloadCallback())
                            .execute(szUrl);
                } else {//floor
                    new UtilsDownloadFile(HomeActivity.this, FilePaths.getRootDir() + "floor.apk", true, new ApkDownloadCallback())
                            .execute(szUrl);
                }
            }
        });
    }

    /* ========== 消息数/红点 ========== */


    /**
     * 刷新动态消息的红点信息
     */
    private void refreshMsgBadge() {
        // The badge shows the sum of following and action counts, capped in text: 60 + 50 = 110
        // displays "99+", and 5 + 0 displays "5". A sum of zero or less hides it.
        final long msgCount = followingMsgCount + actionMsgCount;
        if (msgCount > 0) {
            bbsTipText.setVisibility(View.VISIBLE);
            String s = (msgCount > 99) ? "99+" : String.valueOf(msgCount);
            bbsTipText.setText(s);
        } else {
            bbsTipText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置启动页
     */
    protected void showSplashIfNeeded() {
        // Creates the launcher shortcut to FloorSplashActivity when
        // GlobalConfig.shouldCreateIcon() returns false.
        if (!GlobalConfig.shouldCreateIcon()) {
            MiuiUtils.createShortcut(this, FloorSplashActivity.class, R.string.app_name, HTApplication.getAppIconRes());
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Restores saved login first. A logged-in user triggers the login-changed hook and a user
        // info refresh. Otherwise SDK auto login starts only when MiuiUtils reports a version
        // other than Constants.MiVer.nomi, the market id is tool_xiaomi, a stored SDK uid exists
        // and auto login is enabled.
        UserManager.getInstance().restoreLoginInfo();
        if (UserManager.getInstance().isLogin()) {// 用户已经登陆
            HTApplication.onLoginChanged();

            AccountModule.getInstance().refreshUserInfo();
        } else {// 用户未登录，尝试小米登录
            if (MiuiUtils.getMiuiVersion() != Constants.MiVer.nomi && HTApplication.getMarketId().equals("tool_xiaomi")) {
                // 小米用户 && 小米渠道
                if (AppPreferences.getInstance().getMiUid() != 0 && AppPreferences.getInstance().isMiAutoLogin()) {
                    startMiLogin();
                }
            }
        }
    }

    /**
     * 小米登录（UI线程）
     */
    private void startMiLogin() {
        MiCommplatform.getInstance().miLogin(activity, this);
    }

    @Override
    public void finishLoginProcess(int i, MiAccountInfo accountInfo) {
        // Only result code 0 counts; the server session check then runs later on the handler.
        if (i == 0) {
            // 登录成功
            miAccountInfo = accountInfo;
            handler.sendEmptyMessage(MSG_LOGIN_MI);
        }
    }

    /**
     * 自动更新完成后的提示
     */
    private void showAutoUpdateTip() {
        // Shows the auto-update tip at most once per day. The record is a comma-separated list of
        // app ids; the tip appears when any id matches a download record in SUCCESS state, and
        // then the time is stored and the record cleared. A malformed time or id resets both in
        // the same way.
        long currentTime = System.currentTimeMillis();
        try {
            long preTime = Long.parseLong(DraftPrefs.getInstance().getString("pre_automatic_update_apk_time", "0"));
            String downloadRecord = DraftPrefs.getInstance().getString("pre_automatic_update_record", "");
            // 86,400,000 ms is one day; a stored time of 0 passes whenever the record is
            // non-empty.
            if (currentTime - preTime > 86400000L && !StringUtils.isEmpty(downloadRecord)) {
                String[] itemRecords = downloadRecord.split(",");
                List<ResDbInfo> resourceRecord = DownloadDbHelper.getInstance().queryAll();
                if (!StringUtils.isEmptyArray(itemRecords) && !StringUtils.isEmptyList(resourceRecord)) {
                    for (String itemRecord : itemRecords) {
                        long appId = Long.parseLong(itemRecord);
                        for (ResDbInfo info : resourceRecord) {
                            GameInfo gameInfo = ResDbInfo.getInfo(info);
                            ResourceState state = ResourcePool.getInstance().getGameState(gameInfo);
                            // The first match shows the tip and returns, so each check shows at
                            // most one tip.
                            if (state.getState() == ResourceState.State.SUCCESS && appId == info.appid) {
                                ActivityLauncher.showTip(activity, activity.getResources().getString(R.string.automatic_update_apk_tip));
                                DraftPrefs.getInstance().putString("pre_automatic_update_apk_time", String.valueOf(currentTime));
                                DraftPrefs.getInstance().putString("pre_automatic_update_record", "");
                                return;
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            Logger.e(TAG, "autoUpdateApkTip have a NumberFormatException " + e);
            DraftPrefs.getInstance().putString("pre_automatic_update_apk_time", String.valueOf(currentTime));
            DraftPrefs.getInstance().putString("pre_automatic_update_record", "");
        }
    }

    /**
     * On a profile broadcast, requests the theme id again and uploads the location if one is
     * known.
     */
    private class ProfileRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新个人中心主题
            ProfileApi.getInstance().requestThemeId();
            //刷新个人中心用户位置
            uploadUserPosition();
        }
    }

    /**
     * On a logout broadcast, a current theme with a nonzero id is replaced by the default theme,
     * and the PermissionResult event is raised with it. A current theme with id 0 is left alone.
     */
    private static class ThemeResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final HlxTheme currentTheme = ThemeDressUp.getCurrentHlxTheme();
            if (currentTheme != null && currentTheme.id != 0) {
                final HlxTheme defaultTheme = ThemeDressUp.createDefaultTheme();
                ThemeDressUp.saveHlxTheme(defaultTheme);
                EventNotifyCenter.notifyEvent(PermissionResult.class, 1, defaultTheme);
            }
        }
    }

    /**
     * Acts only when the broadcast id matches the logged-in user's id, with -1 for a missing id.
     * It shows the optional message and logs out, then broadcasts logout, clears class tips and
     * user info, and sends a message-tip broadcast, in that order.
     */
    private class KickUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("id", -1);
            String content = intent.getStringExtra("content");
            if (id != -1 && UserManager.getInstance().isLogin() && UserManager.getInstance().getUserid() == id) {
                if (content != null) {
                    ActivityLauncher.showToast(HomeActivity.this, content);
                }
                UserManager.getInstance().logout();
                Logger.i("KickUserReceiver.onReceive", UserManager.getInstance().isLogin() + "");
                PushBroadcasts.sendLogoutBroadcast();

                PushBroadcasts.sendClearClassTipBroadcast();
                HTApplication.setUserInfo(null);

                PushBroadcasts.sendMsgTipBroadcast();
            }
        }
    }

    /**
     * Listener for the Wi-Fi auto download started in handleVersionResult: a ready file opens the
     * install dialog, and no network or no space shows only a toast.
     */
    private class VersionDownloadHandler implements VersionDownloadListener {
        @Override
        public void onFileReady(VersionInfo info, File file) {
            VersionDialog.newInstance(info).showInstall(getSupportFragmentManager(), "version-dialog");
        }

        @Override
        public void onNetworkUnavailable(VersionInfo info) {
            ActivityLauncher.showToast(HomeActivity.this, "当前没有网络，请稍后重试!");
        }

        @Override
        public void onInsufficientSpace(VersionInfo info) {
            ActivityLauncher.showToast(HomeActivity.this, "空间不足了，请清理空间再下载!");
        }
    }

    /**
     * Moves the pager to the broadcast tabIdx (default 0), clamped to the last page. selectTab is
     * not called here; onPageSelected updates tab state when the page actually changes.
     */
    protected class SetHomeIdxBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int tabIdx = intent.getIntExtra("tabIdx", TAB_SRC_INDEX);
            int pageIndex = (tabIdx >= pagerAdapter.getCount()) ? (pagerAdapter.getCount() - 1) : tabIdx;
            contentPager.setCurrentItem(pageIndex, false);
        }
    }

    /**
     * 更新动态消息的红点信息
     */
    protected class ClearClassTipReceiver extends BroadcastReceiver {
        /**
         * Clears only the following count; the action count stays in the badge.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            followingMsgCount = 0L;
            refreshMsgBadge();
        }
    }

    /**
     * Takes the following count from the app-wide class message count.
     */
    private class MsgCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            followingMsgCount = HTApplication.getClassMsgCount();
            refreshMsgBadge();
        }
    }

    /* ========== 内部类 ========== */

    private static class BottomTab {
        int clickId;
        PipelineView iconView;
        CheckedTextView textView;
        View tipView; // 小红点

        /**
         * Theme image urls copied in applyThemeLayout; null until a theme is applied.
         */
        String normalImageUrl;
        String pressedImageUrl;
        /**
         * Theme attribute for the tab's default icon, also used as the error placeholder for
         * themed loads.
         */
        int iconAttrRes;

        private BottomTab(int clickId, PipelineView image, CheckedTextView text, View tip, int attrRes) {
            this.clickId = clickId;
            this.iconView = image;
            this.textView = text;
            this.tipView = tip;
            this.iconAttrRes = attrRes;
        }
    }

    /**
     * Receives EventNotifyCenter messages through the annotated methods and forwards each to the
     * activity only if it still exists; the message ids must match those the senders use.
     */
    private static class MessageCallbackHandler extends CallbackHandler {
        private WeakReference<HomeActivity> activityRef;

        private MessageCallbackHandler(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 596)
        public void onRecvVerinfo(boolean succ, VersionInfo versionInfo, String dlgTag) {
            if (activityRef.get() != null) {
                activityRef.get().handleVersionResult(succ, versionInfo, dlgTag);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1543)
        public void onRefreshRedPoint(boolean themeDressShow, boolean actionShow) {
            if (activityRef.get() != null) {
                activityRef.get().updateRedDotState(themeDressShow, actionShow);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1549)
        public void onRefreshBbsFollowingMsgCount(long followingMsgCount) {
            if (activityRef.get() != null) {
                activityRef.get().setFollowingMsgCount(followingMsgCount);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1550)
        public void onRefreshBbsActionMsgCount(long actionMsgCount) {
            if (activityRef.get() != null) {
                activityRef.get().setActionMsgCount(actionMsgCount);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 598)
        public void onRecvToolConfig(boolean succ, ConfigInfo info) {
            if (activityRef.get() != null) {
                activityRef.get().handleConfigInfo(succ, info);
            }
        }

        //上传用户位置信息的回调处理
        @EventNotifyCenter.MessageHandler(message = 1290)
        public void onRecvUserPosition(final boolean succ, final SimpleBaseInfo info) {
            // Only logs the location upload result; a failure with null info is silent.
            if (succ && info != null) {
                Logger.i(TAG, " gaode gps location  success");
            } else {
                if (info != null) {
                    Logger.e(TAG, "gaode gps location" + " fail " + info.msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 779)
        public void onLoginExpire(final boolean succ, SimpleBaseInfo info, final long loseSessionId, String msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleLoginExpire(succ, info, loseSessionId, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1280)
        public void onRecTheme(String tag, int id, HlxTheme theme) {
            if (activityRef.get() != null) {
                activityRef.get().handleThemeRecv(tag, theme);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 780)
        public void onGetThemeId(boolean succ, ThemeInfo theme) {
            if (activityRef.get() != null) {
                activityRef.get().handleThemeId(succ, theme);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1794)
        public void receiveOpenNotifyBarGuide(boolean succ, OpenNotifyGuide guide) {
            if (activityRef.get() != null) {
                activityRef.get().showOpenNotifyGuide(succ, guide);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1799)
        public void onReceLockScreenUpdateCheckInfo(boolean success, LockScreenUpdateCheck check) {
            if (activityRef.get() != null) {
                activityRef.get().handleLockScreenCheck(success, check);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4361)
        public void onRecvRecommendAppBook(BookRecommendInfo info) {
            if (activityRef.get() != null) {
                activityRef.get().showStartDialog(info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1540)
        public void onRecvHintVirusInfo(boolean isSucc, HintVirus info) {
            // Caches the hint-virus info only on success with a body; loadStartupData checks this
            // cache before requesting.
            if (activityRef.get() != null && isSucc && info != null) {
                PromptState.getInstance().setHintVirus(info);
            }
        }

        //开启app后集中请求的回调
        @EventNotifyCenter.MessageHandler(message = 4641)
        public void onRecvNetRequest() {
            if (activityRef.get() != null) {
                activityRef.get().loadStartupData();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 20736)
        public void onGlobalConfigInfoChange() {
            if (activityRef.get() != null) {
                activityRef.get().onGlobalConfigInfoChange();
            }
        }
    }

    /**
     * Installs the downloaded apk when the download state becomes 3; other states and progress are
     * ignored.
     */
    protected static class ApkDownloadCallback implements UtilsDownloadFile.DownloadCallback {
        @Override
        public void onProgress(int totalSize, int downloadSize) {
        }

        @Override
        public void onStateChanged(int downloadStatue, String savePath) {
            switch (downloadStatue) {
                case 3:
                    ActivityLauncher.installApk(savePath);
                    break;
            }
        }
    }

    /**
     * No-op base for image callbacks; each anonymous subclass overrides only what it needs.
     */
    private static class ImageLoadCallback implements PipelineView.ViewCallback {
        @Override
        public void onSuccess(Drawable drawable) {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onProgress(float progress) {
        }
    }

    /**
     * 启动图逻辑
     */
    private void showStartDialog(BookRecommendInfo info) {
        // Needs a successful result with a startDialog. The image is loaded first, and the dialog
        // is built on the handler's thread only after it loads; a failed load shows nothing.
        if (info != null && info.isSucc() && info.startDialog != null) {
            if (isFinishing()) {
                return;
            }
            PictureLoader.getInstance().load(UriUtils.parseUrl(info.startDialog.image), new PictureLoader.PictureLoadListener() {
                @Override
                public void onLoaded(final ImageInfo imageInfo) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BookRecommendDialog bookRecommendDialog = new BookRecommendDialog(activity, info.startDialog);
                            DialogWindowUtil.showSafely(activity, bookRecommendDialog);
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 版本校验回调
     */
    private void handleVersionResult(boolean succ, VersionInfo info, String dlgTag) {
        // Acts only on a successful reply tagged with TAG, with update type 0, for this package
        // and a higher version code. A version the user ignored is skipped, as is one whose
        // reminder is not due.
        if (succ && dlgTag != null && dlgTag.equals(TAG) && info != null && info.updateType == 0) {
            long myVersionCode = BuildInfo.getVersionCode();
            String myPackageName = BuildInfo.getApplicationId();
            if (info.versioncode > myVersionCode && info.packname.equals(myPackageName)) {
                long ignoreVersion = DraftPrefs.getInstance().getLong("ignore_current_version", 0);
                // Zero means nothing ignored yet. A stored 0 or a different version lets the
                // dialog through; a stored value equal to the new code blocks it.
                if (0L == ignoreVersion || ignoreVersion != info.versioncode) { // 没有忽略过该版本
                    if (DraftPrefs.getInstance().isVersionRemindDue()) {
                        // Without Wi-Fi, or with Wi-Fi auto update off, the normal version dialog
                        // shows. Otherwise the apk downloads directly and the install dialog
                        // follows.
                        if (!NetworkUtils.isWifi(this) || !AppPreferences.getInstance().isApkAutoUpdateInWifi()) {
                            // 非wifi环境禁止自动更新
                            VersionDialog.newInstance(info).show(activity.getSupportFragmentManager(), null);
                            return;
                        }
                        // Wifi直接走自动下载逻辑
                        final VersionResource request = new VersionResource.Builder()
                                .setVersionInfo(info)
                                .build();
                        // When the path is ready, a statistics event with the new version code is
                        // sent before the install dialog.
                        ResourcePool.getInstance().downloadVersion(request, new ResourcePool.ApkPathCallback() {
                            @Override
                            public void onPathReady(Order order, String savePath) {
                                Properties props = StatisticsManager.createProperties("version_auto_update_in_wifi");
                                props.setProperty("new_version_code", String.valueOf(info.versioncode));
                                StatisticsManager.getInstance().sendProperties(props);
                                VersionDialog.newInstance(info).showInstall(activity.getSupportFragmentManager(), null);
                            }
                        }, new VersionDownloadHandler());
                    }
                }
            }
        }
    }

    /**
     * 设置底部的红点
     */
    private void updateRedDotState(boolean themeDressShow, boolean actionShow) {
        themeDressRedDot = themeDressShow;
        actionRedDot = actionShow;
        updateDiscoverRedDot();
    }

    /**
     * 设置社区tab的关注消息红点
     */
    private void setFollowingMsgCount(long followingMsgCount) {
        this.followingMsgCount = followingMsgCount;
        refreshMsgBadge();
    }

    /**
     * 设置社区tab的动态消息红点
     */
    private void setActionMsgCount(long actionMsgCount) {
        this.actionMsgCount = actionMsgCount;
        refreshMsgBadge();
    }

    /**
     * 工具箱配置接口回调
     */
    private void handleConfigInfo(boolean succ, ConfigInfo info) {
        // Stores the native library urls, checksums and the new-update flag, then runs the
        // matching version check. A failed or empty reply counts as newUpdate true.
        if (succ && info != null) {
            AppPreferences.getInstance().setX86SoMd5(info.x86SoMd5);
            AppPreferences.getInstance().setX86SoUrl(info.x86SoUrl);
            AppPreferences.getInstance().setArmSoMd5(info.armSoMd5);
            AppPreferences.getInstance().setArmSoUrl(info.armSoUrl);
            AppPreferences.getInstance().setNewUpdate(1 == info.newUpdate);
            checkVersionUpdate(1 == info.newUpdate);
        } else {
            AppPreferences.getInstance().setNewUpdate(true);
            checkVersionUpdate(true);
        }
    }


    /**
     * 登陆状态失效
     */
    private void handleLoginExpire(boolean succ, SimpleBaseInfo info, final long loseSessionId, String msg) {
        // A failed session check that carries info becomes a kick-user broadcast, and
        // KickUserReceiver compares the sent id with the current user id.
        if (!succ && info != null) {
            PushBroadcasts.sendKickUserBroadcast(loseSessionId, msg);
        }
    }

    /**
     * 接收主题
     */
    private void handleThemeRecv(String type, HlxTheme theme) {
        // Accepts only themes tagged with TAG, as passed to unpackThemeAsync in this class. A null
        // theme becomes the default theme, which is then saved and announced through the
        // PermissionResult event.
        if (TAG.equals(type)) {
            if (theme == null) {
                theme = ThemeDressUp.createDefaultTheme();
            }
            ThemeDressUp.saveHlxTheme(theme);
            EventNotifyCenter.notifyEvent(PermissionResult.class, 1, theme);
        }
    }

    /**
     * 观察者回调获取主题信息
     */
    private void handleThemeId(boolean succ, ThemeInfo info) {
        // Failure or theme id 0 does nothing. A loadable theme is saved and announced; otherwise a
        // downloaded zip is unpacked in the background.
        if (succ && info != null && info.glorify_id != 0) {
            final HlxTheme theme = ThemeDressUp.loadHlxTheme(info.glorify_id);
            if (theme != null) {
                ThemeDressUp.saveHlxTheme(theme);
                EventNotifyCenter.notifyEvent(PermissionResult.class, 1, theme);
            } else {
                // 如果之前已下载，则重新解压
                if (ThemeDressUp.isThemeZipExists(info.glorify_id)) {
                    ThemeDressUp.unpackThemeAsync(TAG, info.glorify_id);
                }
            }
        }
    }

    /**
     * 展示开启通知栏提示对话框
     */
    private void showOpenNotifyGuide(boolean success, final OpenNotifyGuide openGuide) {
        if (success && openGuide != null) {
            PromptState.getInstance().setOpenNotifyGuide(openGuide);
            if (openGuide.openMainSwitch() && openGuide.openHomeSwitch()) {
                long preTime = DraftPrefs.getInstance().getLong("open_notify_guide", 0);
                int differ = 0;
                // Whole days since the last answer, by integer division: 3.5 days gives 3, so with
                // openGuide.day 3 the dialog shows and with 4 it waits. A stored 0 means never
                // answered and always shows.
                if (0 != preTime) {
                    // 算出已经过了几天
                    differ = (int) ((System.currentTimeMillis() - preTime) / (1000 * 60 * 60 * 24));
                }
                if (0 == preTime || differ >= (openGuide.day)) {
                    final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
                    // The dialog can only be closed by a choice, and either real choice stores the
                    // current time, restarting the day count.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setTitleText("温馨提示");
                    dialog.setMessage(activity.getResources().getString(R.string.open_notify_guide_content));
                    dialog.setLeftChoiceText("以后再说");
                    dialog.setRightChoiceText("去开启");
                    dialog.setLeftChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorTertiaryNew));
                    dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorDialogTitle));
                    dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                        @Override
                        public void onLeftChoice() {
                            DraftPrefs.getInstance().putLong("open_notify_guide", System.currentTimeMillis());
                            dialog.dismiss();
                            StatisticsManager.getInstance().sendEvent("click_notify_guide_later_tip");
                        }

                        @Override
                        public void onCenterChoice() {
                        }

                        @Override
                        public void onRightChoice() {
                            DraftPrefs.getInstance().putLong("open_notify_guide", System.currentTimeMillis());
                            MiuiUtils.openNotificationSettings(activity);
                            dialog.dismiss();
                            StatisticsManager.getInstance().sendEvent("click_notify_guide_go_setting");
                        }
                    });
                    dialog.showDialog();
                    StatisticsManager.getInstance().sendEvent("open_notify_guide_dialog");
                }
            }
        }
    }

    /**
     * 检测锁屏功能是否关闭
     */
    private void handleLockScreenCheck(boolean success, LockScreenUpdateCheck lockScreenUpdateCheck) {
        // Only a fully successful reply marks the check as done and saves the open state.
        if (success && lockScreenUpdateCheck != null && lockScreenUpdateCheck.isSucc()) {
            AppPreferences.getInstance().enableLockScreenUpdate();
            AppPreferences.getInstance().setLockScreenOpen(lockScreenUpdateCheck.isOpen());
        }
    }

    /**
     * Routes a push or notification intent: the nextintent value picks the destination, using the
     * id and model extras (both default 0). Unknown values are only stored. The message history
     * page also needs a msgCounts extra; otherwise that value drops to the detail branches and
     * matches none.
     */
    private void handleNextIntent(Intent _intent) {
        String nextIntent = _intent.getStringExtra("nextintent");
        if (nextIntent != null) {
            this.nextIntent = nextIntent;
            MsgCounts msgCounts = (MsgCounts) _intent.getSerializableExtra("msgCounts");
            if (nextIntent.equals("MessageHistoryActivity") && msgCounts != null) {
                ActivityLauncher.startMessageHistory(this);
                StatisticsManager.getInstance().sendEvent("enter_message_center_by_notification_and_red_tip");
            } else {
                long id = _intent.getLongExtra("id", 0);
                int model = _intent.getIntExtra("model", 0);
                // 打开相应资源详情页
                if (nextIntent.equals("ResourceCuzAcitivity")) {
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                            .setGameId(id)
                            .setTongjiPage("game_recommend_push")
                            .setDownloadStatisticPage("page_push");
                    ActivityLauncher.startResourceDetail(this, builder.build());
                } else if (nextIntent.equals("TopicDetailActivity")) {
                    ActivityLauncher.startTopicDetail(this, id, model);
                } else if (nextIntent.equals("NewsDetailActivity")) {
                    NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                            .setNewsId(id)
                            .setDownloadStatisticPage("page_news_detail")
                            .setDownloadStatisticPagepath("推送"); //Download pagePath
                    ActivityLauncher.startNewsDetail(this, builder.build());

                    // A nonzero model cancels the matching news notification and reports the push
                    // click.
                    if (model != 0) {
                        MessageNotification.getInstance().cancelByType(id, MessageNotification.MessageType.NEWS);
                        StatisticsManager.getInstance().sendPushClick(model, Constants.PushMsgType.NEWS.Value());

                    }

                } else if (nextIntent.equals("ActionDetailActivity")) {
                    ActivityLauncher.startActionDetail(this, id, true);
                }
            }
        }
    }

    public String getNextIntent() {
        return nextIntent;
    }

    @Override
    protected void onThemeApplied(int res) {
        // After the theme is applied, relays the themed layout only when theming is enabled and a
        // theme is loaded.
        super.onThemeApplied(res);
        if (ThemeDressUp.isThemeEnabled() && theme != null) {
            applyThemeLayout();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * 应用装扮主题
     *
     * @param builder 主题构造器
     * @param t 装扮主题
     */
    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, final HlxTheme t) {
        // Ignores a null builder or theme, leaving the previous theme and layout in place;
        // otherwise stores the theme and lays out again.
        if(builder == null){
            return;
        }
        if (t == null) {
            return;
        }
        theme = t;
        if (ThemeDressUp.isThemeEnabled()) {
            applyThemeLayout();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * 主题映射
     */
    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        // Declares which theme attribute each view takes through the builder: the container and
        // tab-bar backgrounds, the split line, the four tab icons, the root-run image and the five
        // labels.
        builder.views()
                .backgroundColor(R.id.container_home, R.attr.normalBackgroundNew)
                .backgroundColor(R.id.ll_place_holder, R.attr.backgroundHomeTab)
                .backgroundColor(R.id.split_tabs, R.attr.splitColorDimNew)
                .imageDrawable(R.id.img_src, R.attr.drawableHomeTabRes)
                .imageDrawable(R.id.home_pv_bbs_img, R.attr.drawableHomeTabForum)
                .imageDrawable(R.id.img_dis, R.attr.drawableHomeTabDiscover)
                .imageDrawable(R.id.img_me, R.attr.drawableHomeTabProfile)
                .imageDrawable(R.id.img_root_run, R.attr.drawableHomeStartCrack)
                .textColor(R.id.src_tab, R.attr.textColorHomeTab)
                .textColor(R.id.bbs_tab, R.attr.textColorHomeTab)
                .textColor(R.id.me_tab, R.attr.textColorHomeTab)
                .textColor(R.id.desc_tab, R.attr.textColorHomeTab)
                .textColor(R.id.btn_root_run, R.attr.textColorHomeTab);
    }
}
