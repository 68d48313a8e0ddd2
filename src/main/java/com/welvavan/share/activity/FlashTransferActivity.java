/*
 * Hosts the hotspot file-sharing screen: a five-page pager of pickers and history above a bottom
 * bar that follows an idle, connecting or connected state held in connectState. onCreate asks for
 * location and storage permissions and then runs init, which wires the pager, registers
 * eventCallback with EventNotifyCenter, creates a main-looper handler, starts and binds
 * ScanResultService and preloads files passed in the intent. The selection lives in the ShareState
 * singleton, keyed by storage path, while connection, users and pending records live in the
 * SocketManager singleton. Transfer events and hotspot-popup actions move the bar between states.
 * clearAll releases these singletons and nulls the handler, after which every handler-guarded
 * method does nothing.
 */
package com.welvavan.share.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DeviceChecker;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.model.PeerInfo;
import com.welvavan.share.translate.model.TipInfo;
import com.welvavan.share.translate.manager.DownloadState;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.translate.manager.DBFileRecordManager;
import com.welvavan.share.translate.manager.socket.SocketManager;
import com.welvavan.share.translate.manager.wifi.WifiDiscoverManager;
import com.welvavan.share.translate.service.ScanResultService;
import com.welvavan.share.util.AnimationHelper;
import com.welvavan.share.util.BlinkInterpolator;
import com.welvavan.share.util.ConnectCallback;
import com.welvavan.share.util.LoadCallback;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.share.util.ShareStateManager;
import com.welvavan.share.util.NetworkStateManager;
import com.welvavan.share.util.WakeLockHelper;
import com.welvavan.share.view.identity.AccountIdentity;
import com.welvavan.share.view.identity.ShareState;
import com.welvavan.share.view.popup.AirplanePopup;
import com.welvavan.share.view.popup.NoUserOperatePopup;
import com.welvavan.share.view.popup.HotspotPopup;
import com.welvavan.share.view.popup.ExistPopup;
import com.welvavan.share.view.popup.OperatePopup;
import com.welvavan.share.view.popup.OnlyOperatePopup;
import com.welvavan.share.view.view.BaseFragment;
import com.welvavan.share.view.view.ImageCameraFragment;
import com.welvavan.widget.ActivityThemeHelper;
import com.shareapp.ishare.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pager adapter, pager and tab strip are package-visible and are set up in init, so they stay
 * null until permissions are settled and init has run.
 */
public class FlashTransferActivity extends FragmentActivity
{
    /**
     * Intent extra holding an ArrayList of SelectRecode parcelables; init copies each one into the
     * selection map and then calls sendToUser(null), so passing files here starts a send as soon
     * as the screen opens.
     */
    public static final String EXTRA_TRANSFER_FILES = "param_transfer_files";

    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 256;
    protected final static Object LOG_TAG = FlashTransferActivity.class.getSimpleName();

    FragmentStatePagerAdapter pagerAdapter;
    ViewPager viewPager;
    PagerSlidingTabStrip pagerIndicator;
    /**
     * Message id for the no-user timeout. refreshPersons schedules it when the user list is empty,
     * and it is removed when a user appears or when resetToIdle runs.
     */
    private final int WAIT_TIMEOUT_MSG = 1601;
    /**
     * connectState takes one of these three values; updateSendButton and refreshUserPanel choose
     * which bottom-bar layouts to show from it.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_CONNECTING = 1;
    private final int STATE_CONNECTED = 2;

    /**
     * The order of these titles matches the positions in TabPageIndicatorAdapter.getItem, and its
     * length of five is the pager's page count.
     */
    private String[] tabTitles;
    /**
     * Main-looper handler through which most UI work is posted; clearAll sets it to null, and
     * every posting method checks for null first, so nothing runs after teardown.
     */
    private Handler handler;

    RelativeLayout bottomUserLayout;
    LinearLayout sendButtonLayout;
    LinearLayout createTipLayout;
    RelativeLayout bottomRightLayout;
    LinearLayout personLayout;
    LinearLayout connectingLayout;
    LinearLayout connectPhoneLayout;
    LinearLayout disableSendLayout;

    RelativeLayout animationLayer;
    /**
     * Registered with EventNotifyCenter in init and removed in onDestroy; each method is routed by
     * the message id in its annotation, and the parameters must match what the sender of that
     * event supplies.
     */
    private CallbackHandler eventCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = ShareEvent.RECORD_SUCCESS)
        public void onFileRecvSucc(FileRecode recode) {
            Logger.verbose(LOG_TAG, "success...");
            onFileRecvFailed(recode, "");
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.RECORD_FAIL_CLIENT)
        public void onFileRecvFailFromClient(FileRecode recode, String fromWhere) {
            Logger.verbose(LOG_TAG, "fail... :" + fromWhere);
            onFileRecvFailed(recode, fromWhere);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.RECORD_FAIL_SERVER)
        public void onFileRecvFailFromServer(FileRecode recode, String fromWhere) {
            Logger.verbose(LOG_TAG, "fail... :" + fromWhere);
            onFileRecvFailed(recode, fromWhere);
        }

        // A change in transfer state only refreshes the blinking send indicator and the unread
        // badge; it does not touch the user panels.
        @EventNotifyCenter.MessageHandler(message = ShareEvent.TRANSFER_STATE)
        public void onRecordLoadingSend() {
            Logger.info(this, "record_load:  send1");
            refreshRecordLoading();
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.SELECTION_CHANGED)
        public void onAllFileCount() {
            updateSendButton();
        }

        // SEND_ALL is handled like a tap on the send button: the whole selection goes to every
        // connected user, or the hotspot popup opens if there is no connection.
        @EventNotifyCenter.MessageHandler(message = ShareEvent.SEND_ALL)
        public void onAllFileSend() {
            sendToUser(null);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.TIP)
        public void onDisplayMsg(String msg, long time) {
            addTipMessage(msg, time);
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.USER_ENTER)
        public void onUserEnter()
        {
            refreshPersons();
            refreshUserPanel();
            Logger.info(this, "user enter");
            // Only when this device is the server and exactly one user is present are the pending
            // records sent to that user. The user is captured before any delay, so the delayed
            // send still targets the one who triggered the event.
            if (SocketManager.getInstance().isServer()
                    && SocketManager.getInstance().getUsers().size() == 1)
            {
                final PeerInfo user = SocketManager.getInstance().getUsers().get(0);
                // If the hotspot popup is still up, it is dismissed first and the send waits 500
                // ms; otherwise the pending records go out at once.
                if (createHotPopup != null && createHotPopup.isShowing())
                {

                    createHotPopup.dismissPopup();
                    createHotPopup = null;
                    if (handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sendPendingToUser(user);
                            }
                        }, 500);
                    }
                }
                else
                {
                    sendPendingToUser(user);
                }
            }

            // While the activity is stopped, the running notification is refreshed so it reflects
            // the new user count.
            if (inBackground)
            {
                RapidShareApplication.showRunningNotification(FlashTransferActivity.this);
            }
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.USER_LEAVE)
        public void onUseLogout()
        {
            refreshPersons();
            refreshUserPanel();

            if (inBackground)
            {
                RapidShareApplication.showRunningNotification(FlashTransferActivity.this);
            }
        }
    };
    AnimationHelper animationHelper;

    FrameLayout contentFrame;
    /**
     * Each popup field holds at most one live instance: showing a new popup dismisses and replaces
     * the previous one, and clearAll dismisses and clears all of them.
     */
    AirplanePopup airplanePopup;
    OnlyOperatePopup userActionPopup;
    ExistPopup messageDialog = null;

    NoUserOperatePopup connectMenuPopup;

    /**
     * addTipMessage appends to this list only while it is non-null; clearAll empties it and sets
     * it back to null.
     */
    private List<TipInfo> tipMessages = null;

    LinearLayout sendTranslateLayout;
    LinearLayout recTranslateLayout;
    RelativeLayout sendLayout;
    TextView recTranslateText;
    TextView sendButton2;

    LinearLayout cancelLayout;

    OperatePopup personMenuPopup;

    /**
     * -1 means no tab has been chosen yet; onCreate sets it to 0, and notifyFragmentVisible treats
     * -1 as a recovered state and resets it to 0.
     */
    private int currentTab = -1;

    private int connectState = STATE_IDLE;

    /**
     * If any of these permissions is denied, init waits until onRequestPermissionsResult instead
     * of running in onCreate.
     */
    private String[] requiredPermissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Holds the result of bindService, so onDestroy calls unbindService only for a connection that
     * was actually bound; unbinding an unbound connection throws IllegalArgumentException.
     */
    private boolean serviceBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transfer);
        ActivityThemeHelper.applyTheme(this);
        // The first page is shown at start, so notifyFragmentVisible has a valid tab as soon as
        // the window gains focus.
        currentTab = 0;
        tabTitles = new String[] { getString(R.string.item_apk),
                getString(R.string.item_video), getString(R.string.item_image),
                getString(R.string.item_file), getString(R.string.item_notes) };

        // Either branch ends in init: here when every permission is already granted, or in
        // onRequestPermissionsResult after the user answers, whatever that answer is.
        if (AppStorageUtils.getDeniedPermissions(this, requiredPermissions).length > 0) {
            AppStorageUtils.requestPermissions(this, "使用闪传功能，需要申请访问周边热点权限、读写手机（存储）权限", requiredPermissions,
                    REQUEST_PERMISSIONS_CODE);
        } else {
            init();
        }

    }

    private void init() {
        initIndicator();

        findViewById(R.id.transfer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back tap during an active transfer opens a confirmation dialog whose OK button
                // exits; otherwise the screen exits at once.
                if (!confirmExitIfBusy()) {
                    exitActivity();
                }
            }
        });

        // The registration is paired with EventNotifyCenter.remove in onDestroy; without that
        // removal, events would keep reaching this destroyed activity.
        EventNotifyCenter.add(ShareEvent.class, eventCallback);
        RapidShareApplication.getInstance().computeStatusBarHeight(this, getWindow());
        // The handler must exist before resetSocketDelayed, sendToUser and the other posting
        // methods run, because each of them silently does nothing while the handler is null.
        initHandler();

        NetworkStateManager.getInstance();

        pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit of 4 keeps all five pages alive, so getFragment normally finds
        // existing fragments; onTrimMemory lowers it to 1 under critical memory pressure.
        viewPager.setOffscreenPageLimit(4);
        pagerIndicator.setViewPager(viewPager);
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The new page is marked visible before the old page is hidden, and currentTab is
            // updated last so that the old index is still available for the hide call.
            public void onPageSelected(int position) {
                Logger.info(this, currentTab + "<---switch to---->" + position);
                notifyFragmentVisible(position, true);
                notifyFragmentVisible(currentTab, false);
                currentTab = position;
            }
        });

        AccountIdentity.getInstance();

        initViews();
        // After 100 ms, any connect callback left on the SocketManager singleton from an earlier
        // session is cleared.
        resetSocketDelayed();
        Logger.verbose(this, "onCreate_sendHandshake");
        RapidShareApplication.getInstance().getUtilHelper().init(this);

        // The service is both started and bound. Being started keeps it running after
        // unbindService in onDestroy, until something stops it.
        Intent intent = new Intent(this, ScanResultService.class);
        startService(intent);

        Intent intentSer = new Intent(this, ScanResultService.class);
        serviceBound = bindService(intentSer, scanServiceConnection, Context.BIND_AUTO_CREATE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Preloaded files are read only after initViews has run, because initViews ends in
            // resetToIdle, which clears the selection; reading them earlier would wipe them.
            ArrayList<SelectRecode> files = bundle.getParcelableArrayList(EXTRA_TRANSFER_FILES);
            if (!StringUtils.isEmpty(files))
            {
                for (SelectRecode recode : files)
                {
                    // Records are keyed by storage path, so two records with the same path
                    // collapse into one entry, with the later one replacing the earlier.
                    ShareState.getInstance().getSelectRecodes()
                            .put(recode.getStoragePath(), recode);
                }

                RapidShareApplication.getInstance();
                RapidShareApplication.notifySelectionChanged();
                // sendToUser posts its work; with no connection yet, it opens the hotspot popup of
                // type 2 or 5 instead of sending.
                sendToUser(null);
            }
        }
    }

    private void initIndicator()
    {
        pagerIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        pagerIndicator.setTextColor(Color.WHITE);
        pagerIndicator.setIndicatorColor(Color.WHITE);
        // The text size is the pixel value for 16 dp. The indicator height is later set to half
        // the pixel value for 3 dp using integer division, so 7 px becomes 3.
        int size = DensityUtils.dpToPx(this, 16);
        pagerIndicator.setTextSize(size);
        pagerIndicator.setUnderlineHeight(0);
        pagerIndicator.setDividerColor(0);
        pagerIndicator.setShouldExpand(true);
        pagerIndicator.setAllCaps(true);
        size = DensityUtils.dpToPx(this, 3);
        pagerIndicator.setIndicatorHeight(size);
        pagerIndicator.setIndicatorHeight(size / 2);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Logger.verbose(this, "back to share home");
    }

    /**
     * Set false in onStart and true in onStop. While it is true, user-change events and
     * refreshRecordLoading refresh the running notification.
     */
    private boolean inBackground = false;

    @Override
    protected void onStart() {
        super.onStart();
        inBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
    }

    /**
     * initialize handler
     */
    private void initHandler()
    {
        // Because the handler is bound to the main looper, runnables posted from any thread touch
        // views on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WAIT_TIMEOUT_MSG) {
                    // The last argument false makes the dialog's OK button disconnect the socket
                    // before returning to idle.
                    showMessageDialog(getString(R.string.long_time_wait),
                            getString(R.string.server_no_user_enter), false);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Looks up the bottom-bar views, hides the optional layouts, then builds the initial idle bar.
     * resetToIdle must come last because it relies on every view field already being assigned.
     */
    public void initViews()
    {
        animationLayer = (RelativeLayout) findViewById(R.id.ani);
        animationHelper = new AnimationHelper();
        bottomUserLayout = (RelativeLayout) findViewById(R.id.home_btm_user_layout);
        sendButtonLayout = (LinearLayout) findViewById(R.id.send_btn_layout);
        createTipLayout = (LinearLayout) findViewById(R.id.create_tip_layout);
        personLayout = (LinearLayout) findViewById(R.id.person_layout);
        personLayout.setVisibility(View.GONE);

        cancelLayout = (LinearLayout) findViewById(R.id.cancer_layout);
        sendLayout = (RelativeLayout) findViewById(R.id.send_layout);
        sendButton2 = (TextView) findViewById(R.id.send_btn);

        connectingLayout = (LinearLayout) findViewById(R.id.connecting_layout);
        sendTranslateLayout = (LinearLayout) findViewById(R.id.send_translate_layout);
        recTranslateLayout = (LinearLayout) findViewById(R.id.rec_translate_layout);

        recTranslateText = (TextView) findViewById(R.id.rec_translate_text);

        sendTranslateLayout.setVisibility(View.GONE);
        recTranslateLayout.setVisibility(View.GONE);

        sendButtonLayout.setVisibility(View.GONE);
        bottomRightLayout = (RelativeLayout) findViewById(R.id.btm_right_layout);
        connectPhoneLayout = (LinearLayout) findViewById(R.id.connect_phone_layout);
        disableSendLayout = (LinearLayout) findViewById(R.id.disable_send_layout);
        disableSendLayout.setVisibility(View.GONE);
        // The icon and panel are filled in before the click listeners are bound, and
        // bindClickListeners looks up the same child views of bottomRightLayout that
        // refreshUserPanel toggles.
        refreshUserIcon();
        refreshUserPanel();
        bindClickListeners();
        resetToIdle();
    }

    private void refreshUserIcon()
    {
        // Shows the local account's avatar, read from AccountIdentity, in the left-hand user slot.
        PaintView user_icon = (PaintView) bottomUserLayout.findViewById(R.id.user_icon);
        bottomUserLayout.setEnabled(true);

        user_icon.setImageResource(AccountIdentity.getInstance().getCurrentIcon());
    }

    /**
     * Chooses which right-hand panel is visible from connectState and the user count. For example,
     * when connected with 3 users, user_more_layout shows the text "3" and the first user's icon,
     * and every other panel is hidden.
     */
    private void refreshUserPanel()
    {
        LinearLayout user_expand = (LinearLayout) bottomRightLayout.findViewById(R.id.user_expand);

        RelativeLayout user_only_layout = (RelativeLayout) bottomRightLayout
                .findViewById(R.id.user_only_layout);
        RelativeLayout user_more_layout = (RelativeLayout) bottomRightLayout
                .findViewById(R.id.user_more_layout);

        LinearLayout connect_close_layout = (LinearLayout) bottomRightLayout
                .findViewById(R.id.connect_close_layout);

        LinearLayout connect_menu_layout = (LinearLayout) bottomRightLayout
                .findViewById(R.id.connect_menu_layout);

        if (connectState == STATE_CONNECTED) {
            List<PeerInfo> userList = SocketManager.getInstance().getUsers();
            int userCount = 0;
            if (userList != null) {
                userCount = userList.size();
            }

            // With no users yet, the connect menu entry is offered only while the hotspot popup is
            // hidden, so the two never show at the same time.
            if (userCount == 0)
            {
                user_only_layout.setVisibility(View.GONE);
                user_more_layout.setVisibility(View.GONE);
                user_expand.setVisibility(View.GONE);
                connect_close_layout.setVisibility(View.GONE);

                if (createHotPopup != null && createHotPopup.isShowing())
                {
                    connect_menu_layout.setVisibility(View.GONE);
                }
                else
                {
                    connect_menu_layout.setVisibility(View.VISIBLE);
                }
            }

            else if (userCount == 1) {
                user_only_layout.setVisibility(View.VISIBLE);
                user_more_layout.setVisibility(View.GONE);

                user_expand.setVisibility(View.GONE);
                connect_close_layout.setVisibility(View.GONE);
                connect_menu_layout.setVisibility(View.GONE);

                PeerInfo user = userList.get(0);

                PaintView user_icon = (PaintView) bottomRightLayout.findViewById(R.id.user_icon);
                TextView user_nick = (TextView) bottomRightLayout.findViewById(R.id.user_nick);
                user_icon.setImageResource(
                        AccountIdentity.getInstance().getIconById(user.getIconId()));

                user_nick.setText(user.getNick());
            } else {
                user_only_layout.setVisibility(View.GONE);
                user_more_layout.setVisibility(View.VISIBLE);
                user_expand.setVisibility(View.GONE);
                connect_close_layout.setVisibility(View.GONE);
                connect_menu_layout.setVisibility(View.GONE);

                TextView user_more_number = (TextView) bottomRightLayout
                        .findViewById(R.id.user_more_number);
                user_more_number.setText("" + userCount);

                PaintView user_icon_first = (PaintView) bottomRightLayout
                        .findViewById(R.id.user_icon_first);

                user_icon_first.setImageResource(
                        AccountIdentity.getInstance().getIconById(
                                userList.get(0).getIconId()));
            }
        }
        else if (connectState == STATE_CONNECTING)
        {
            user_expand.setVisibility(View.GONE);
            user_only_layout.setVisibility(View.GONE);
            user_more_layout.setVisibility(View.GONE);
            connect_menu_layout.setVisibility(View.GONE);
            // While connecting, the close button is hidden while the hotspot popup shows, because
            // the popup then handles cancelling.
            if (createHotPopup != null && createHotPopup.isShowing())
            {
                connect_close_layout.setVisibility(View.GONE);
            }
            else
            {
                connect_close_layout.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            user_expand.setVisibility(View.GONE);
            user_only_layout.setVisibility(View.GONE);
            user_more_layout.setVisibility(View.GONE);
            connect_close_layout.setVisibility(View.GONE);
            connect_menu_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the hotspot popup as type 1 when DeviceChecker accepts the device or an access point
     * is already on, and as type 5 otherwise.
     */
    public void showHotspotMenu()
    {
        if (DeviceChecker.isDeviceSupported()) {
            showCreateHotDialog(1, true);
        } else {
            if (FakeWifiManager.getInstance().isWifiApEnabled()) {
                showCreateHotDialog(1, true);
            } else {
                showCreateHotDialog(5, true);
            }
        }
    }

    public void bindClickListeners()
    {

        connectPhoneLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                showHotspotMenu();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (handler != null) {
                    // The clear is posted rather than run inline, so it runs on the main looper
                    // after the click has been handled.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clearSelection();
                        }
                    });
                }
            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendToUser(null);
            }

        });

        bottomUserLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

            }
        });

        RelativeLayout user_only_layout = (RelativeLayout) bottomRightLayout
                .findViewById(R.id.user_only_layout);
        RelativeLayout user_more_layout = (RelativeLayout) bottomRightLayout
                .findViewById(R.id.user_more_layout);
        LinearLayout connect_close_layout = (LinearLayout) bottomRightLayout
                .findViewById(R.id.connect_close_layout);

        LinearLayout connect_menu_layout = (LinearLayout) bottomRightLayout
                .findViewById(R.id.connect_menu_layout);

        connect_close_layout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Connected: ask for confirmation before leaving the group. Not connected: drop
                // pending records, clear the connect callback and return to idle without asking.
                if (SocketManager.getInstance().isConnected())
                {
                    confirmExitGroup();
                }
                else
                {
                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                clearSelection();
                                resetConnection();
                                SocketManager.getInstance().setConnectCallback(null);
                                resetToIdle();
                            }
                        });
                    }
                }

            }
        });

        connect_menu_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showConnectMenu();
            }
        });
        user_only_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserActionMenu();
            }
        });

        user_more_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUserExpand(true);
            }
        });

        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUserExpand(false);
            }
        });
    }

    /**
     * Shows the exit dialog only while still connected, using a different message when a transfer
     * is in progress. The isServer value becomes the dialog flag: a server only clears its connect
     * callback, while a client also disconnects.
     */
    private void confirmExitGroup() {
        if (handler != null)
        {
            handler.post(new Runnable()
            {

                @Override
                public void run() {
                    if (SocketManager.getInstance().isConnected()) {
                        if (SocketManager.getInstance().isReceiving()
                                || SocketManager.getInstance().isSending()) {
                            showMessageDialog(getString(R.string.exit_group),
                                    getString(R.string.has_record), SocketManager.getInstance()
                                            .isServer());
                        } else {
                            showMessageDialog(getString(R.string.exit_group),
                                    getString(R.string.server_no_user_exist), SocketManager
                                            .getInstance().isServer());
                        }
                    }
                }
            });

        }
    }

    /**
     * Swaps between the collapsed user_more_layout and the expanded person list. Each branch runs
     * only when personLayout is in the opposite state, so a repeated call is a no-op.
     */
    private void toggleUserExpand(boolean expand) {
        if (expand) {
            if (personLayout != null && personLayout.getVisibility() == View.GONE) {
                personLayout.setVisibility(View.VISIBLE);
                RelativeLayout user_more_layout = (RelativeLayout) bottomRightLayout
                        .findViewById(R.id.user_more_layout);
                user_more_layout.setVisibility(View.GONE);
                LinearLayout user_expand = (LinearLayout) bottomRightLayout
                        .findViewById(R.id.user_expand);
                user_expand.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            if (personLayout != null && personLayout.getVisibility() == View.VISIBLE) {
                personLayout.setVisibility(View.GONE);

                RelativeLayout user_more_layout = (RelativeLayout) bottomRightLayout
                        .findViewById(R.id.user_more_layout);
                user_more_layout.setVisibility(View.VISIBLE);

                LinearLayout user_expand = (LinearLayout) bottomRightLayout
                        .findViewById(R.id.user_expand);
                user_expand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null user means every connected user. The whole body is posted to the handler, so nothing
     * happens after clearAll.
     */
    private void sendToUser(final PeerInfo user)
    {
        if (handler != null) {
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    if (!SocketManager.getInstance().isConnected())
                    {
                        // Without a connection, nothing is sent. The hotspot popup opens as type
                        // 2, falling back to type 5 on an unsupported device that has no access
                        // point on, and the selection stays in place for later.
                        if (DeviceChecker.isDeviceSupported()) {
                            showCreateHotDialog(2, true);
                        } else {
                            if (FakeWifiManager.getInstance().isWifiApEnabled()) {
                                showCreateHotDialog(2, true);
                            } else {
                                showCreateHotDialog(5, true);
                            }
                        }
                    }
                    else
                    {
                        // A server with no users shows a toast and leaves the selection untouched.
                        if (SocketManager.getInstance().isServer()
                                && SocketManager.getInstance().getUsers().size() == 0)
                        {
                            showToast(getString(R.string.send_no_user));
                        }
                        else
                        {
                            // The selection map is read twice, once to queue files and once to
                            // build the list for sendRecordsList, before clearSelection empties it
                            // at the end; clearing it first would queue nothing.
                            queueFilesForUser(user);
                            List<PeerInfo> userList = SocketManager.getInstance().getUsers();
                            // With a null user, one fly animation plays for each non-null user.
                            // Each call makes its own image copies, so 3 users produce 3 sets of
                            // copies in animationLayer.
                            if (user == null) {
                                int count = userList.size();
                                for (int i = 0; i < count; ++i) {
                                    PeerInfo current = userList.get(i);
                                    if (current != null)
                                    {
                                        playFlyAnimation(i);
                                    }
                                }
                            } else {
                                int position = userList.indexOf(user);
                                playFlyAnimation(position);
                            }

                            switchToHistoryTab();

                            Map<String, SelectRecode> tempMap = ShareState.getInstance()
                                    .getSelectRecodes();
                            ArrayList<SelectRecode> list = new ArrayList<SelectRecode>();
                            if (!StringUtils.isEmpty(tempMap)) {
                                for (String key : tempMap.keySet()) {
                                    list.add(tempMap.get(key));
                                }

                                sendRecordsList(list);
                            }

                            clearSelection();
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies every checked thumbnail into animationLayer, flies the copies toward whichever user
     * panel is visible, and removes them after 3 s. It does nothing when no fragment reports
     * checked images.
     */
    private void playFlyAnimation(int position)
    {
        ArrayList<ImageView> list = collectSelectedImages();
        if (list != null && list.size() > 0)
        {
            final ArrayList<ImageView> other = new ArrayList<ImageView>();
            for (ImageView item : list)
            {
                ImageView copy = copyImageView(item);
                other.add(copy);
            }

            View target;

            LinearLayout user_expand = (LinearLayout) bottomRightLayout
                    .findViewById(R.id.user_expand);

            RelativeLayout user_only_layout = (RelativeLayout) bottomRightLayout
                    .findViewById(R.id.user_only_layout);
            RelativeLayout user_more_layout = (RelativeLayout) bottomRightLayout
                    .findViewById(R.id.user_more_layout);

            // Target priority: the collapsed multi-user panel first, then the single user's icon,
            // and otherwise the expanded-list header.
            if (user_more_layout.getVisibility() == View.VISIBLE) {
                target = user_more_layout;
            } else if (user_only_layout.getVisibility() == View.VISIBLE) {
                target = (PaintView) bottomRightLayout.findViewById(R.id.user_icon);
            } else {
                target = user_expand;
            }

            AnimationHelper.getInstance().playFlyAnimation(other, target, null);

            if (handler != null) {
                // The copies are removed after 3000 ms, which gives the fly animation time to
                // finish before its views are detached.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (ImageView item : other)
                        {
                            animationLayer.removeView(item);
                        }
                    }
                }, 3000);

            }

        }
    }

    /**
     * Hands each selected record to SocketManager in the map's insertion order, using the
     * one-argument overload when no user is given and the user overload otherwise.
     */
    private void queueFilesForUser(PeerInfo user)
    {
        LinkedHashMap<String, SelectRecode> tempMap = ShareState.getInstance()
                .getSelectRecodes();
        if (tempMap.size() > 0) {
            for (String path : tempMap.keySet()) {
                SelectRecode record = tempMap.get(path);
                if (user == null) {
                    SocketManager.getInstance().sendFile(record);
                } else {
                    SocketManager.getInstance().sendFile(record, user);
                }

            }
        }
    }

    /**
     * Runs when hotspot creation begins, before the create listener is installed, and hands each
     * selected record to SocketManager.submitFile.
     */
    private void submitSelectedFiles() {
        LinkedHashMap<String, SelectRecode> tempMap = ShareState.getInstance()
                .getSelectRecodes();
        if (tempMap.size() > 0) {
            for (String path : tempMap.keySet()) {
                SelectRecode record = tempMap.get(path);
                SocketManager.getInstance().submitFile(record);
            }
        }
    }

    /**
     * Drops SocketManager's pending records and then refreshes the button, whose connected-state
     * branch reads the pending count.
     */
    private void resetConnection()
    {
        SocketManager.getInstance().clearPendingRecords();
        updateSendButton();

    }

    /**
     * The map is emptied before updateSendButton runs, so the button sees a count of 0; each
     * fragment is also told to clear its own checked state.
     */
    private void clearSelection()
    {
        Map<String, SelectRecode> tempMap = ShareState.getInstance().getSelectRecodes();
        tempMap.clear();
        notifyFragmentsClear();
        updateSendButton();
    }

    /**
     * Hides every layout in the bottom bar's state area so the caller can then show exactly one;
     * each view is null-checked.
     */
    private void hideConnectionViews()
    {
        if (connectPhoneLayout != null)
        {
            connectPhoneLayout.setVisibility(View.GONE);
        }
        if (sendButtonLayout != null)
        {
            sendButtonLayout.setVisibility(View.GONE);
        }
        if (createTipLayout != null)
        {
            createTipLayout.setVisibility(View.GONE);
        }

        if (connectingLayout != null)
        {
            connectingLayout.setVisibility(View.GONE);
        }
        if (personLayout != null)
        {
            personLayout.setVisibility(View.GONE);
        }

        if (disableSendLayout != null)
        {
            disableSendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * connectState is set to idle first because clearSelection and updateSendButton read it; with
     * an empty selection, that leaves the connect-phone layout as the only visible bar.
     */
    private void resetToIdle()
    {
        connectState = STATE_IDLE;

        clearSelection();
        hideConnectionViews();

        updateSendButton();

        refreshUserIcon();
        refreshUserPanel();

        // The no-user timeout is cancelled so a dialog cannot pop up later once the activity is
        // already idle.
        if (handler != null && handler.hasMessages(WAIT_TIMEOUT_MSG))
        {
            handler.removeMessages(WAIT_TIMEOUT_MSG);
        }

        if (sendTranslateLayout != null)
        {
            sendTranslateLayout.clearAnimation();
            sendTranslateLayout.setVisibility(View.GONE);
        }

        if (recTranslateLayout != null)
        {
            recTranslateLayout.clearAnimation();
        }

        // The activity is unregistered from ShareStateManager each time it returns to idle.
        ShareStateManager.getInstance().unregister(this);
    }

    /**
     * The state is set before refreshUserPanel runs so the connecting branch is used, showing the
     * close button unless the hotspot popup covers it.
     */
    private void showConnecting(String tipMsg)
    {
        connectState = STATE_CONNECTING;

        hideConnectionViews();

        refreshUserIcon();
        refreshUserPanel();

        if (connectingLayout != null)
        {
            connectingLayout.setVisibility(View.VISIBLE);
            TextView connecting_tip = (TextView) connectingLayout.findViewById(R.id.connecting_tip);
            connecting_tip.setText(tipMsg);
        }
    }

    /**
     * refreshPersons also schedules the five-minute no-user timeout when the connection has no
     * users yet.
     */
    private void showConnected()
    {
        connectState = STATE_CONNECTED;

        hideConnectionViews();

        refreshUserIcon();

        refreshUserPanel();

        refreshPersons();
    }

    /**
     * Refreshes the send button, arms or cancels the no-user timeout, and fills up to four person
     * slots.
     */
    private void refreshPersons()
    {
        updateSendButton();

        List<PeerInfo> userList = SocketManager.getInstance().getUsers();
        int userCount = 0;
        if (userList != null) {
            userCount = userList.size();
        }

        Logger.info(this, "会话人数:" + userCount);
        if (userCount > 0)
        {
            // A user is present, so a pending no-user timeout is cancelled.
            if (handler != null && handler.hasMessages(WAIT_TIMEOUT_MSG))
            {
                handler.removeMessages(WAIT_TIMEOUT_MSG);
            }

        }
        else
        {
            // Scheduled only if not already pending, so repeated refreshes do not restart the 5 ×
            // 60 × 1000 = 300000 ms wait.
            if (handler != null && !handler.hasMessages(WAIT_TIMEOUT_MSG))
            {
                handler.sendEmptyMessageDelayed(WAIT_TIMEOUT_MSG, 5 * 60 * 1000);
            }
        }

        RelativeLayout person_layout_1 = (RelativeLayout) personLayout
                .findViewById(R.id.person_layout_1);
        RelativeLayout person_layout_2 = (RelativeLayout) personLayout
                .findViewById(R.id.person_layout_2);
        RelativeLayout person_layout_3 = (RelativeLayout) personLayout
                .findViewById(R.id.person_layout_3);
        RelativeLayout person_layout_4 = (RelativeLayout) personLayout
                .findViewById(R.id.person_layout_4);
        RelativeLayout person_layout_close = (RelativeLayout) personLayout
                .findViewById(R.id.person_layout_close);

        // Every slot is hidden before refilling, so slots left over from users who have gone
        // disappear.
        person_layout_1.setVisibility(View.GONE);
        person_layout_2.setVisibility(View.GONE);
        person_layout_3.setVisibility(View.GONE);
        person_layout_4.setVisibility(View.GONE);
        person_layout_close.setVisibility(View.GONE);

        // Slots fill in list order; users after the fourth get no slot. For example, with 2 users
        // slots 1 and 2 and the close entry are shown.
        if (userCount > 0)
        {
            final PeerInfo user = userList.get(0);

            bindPersonView(person_layout_1, user);
            person_layout_close.setVisibility(View.VISIBLE);
            person_layout_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleUserExpand(false);
                    confirmExitGroup();
                }
            });

        }

        if (userCount > 1) {
            final PeerInfo user = userList.get(1);
            bindPersonView(person_layout_2, user);
        }

        if (userCount > 2) {
            final PeerInfo user = userList.get(2);
            bindPersonView(person_layout_3, user);
        }

        if (userCount > 3) {
            final PeerInfo user = userList.get(3);
            bindPersonView(person_layout_4, user);
        }

        // With one user or none, the expanded list is collapsed, because refreshUserPanel then
        // uses the single-user panel or none at all.
        if (userCount <= 1) {
            if (personLayout != null) {
                personLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills a slot with the user's icon and nickname; tapping it opens the person menu anchored to
     * that slot.
     */
    private void bindPersonView(final View view, final PeerInfo user)
    {
        view.setVisibility(View.VISIBLE);
        PaintView person_icon = (PaintView) view.findViewById(R.id.person_icon);

        TextView person_nick = (TextView) view.findViewById(R.id.person_nick);

        person_icon.setImageResource(
                AccountIdentity.getInstance().getIconById(user.getIconId()));

        person_nick.setText(user.getNick());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPersonMenu(user, view);
            }
        });
    }

    /**
     * The single hotspot popup shared by many methods; code throughout uses whether it is showing
     * to decide which bottom-bar pieces to show.
     */
    HotspotPopup createHotPopup;

    /**
     * Any popup already showing is dismissed and replaced, so at most one HotspotPopup is
     * tracked. flag decides which action clears the selection: false clears it on
     * CREATE_HOT_BEGIN, true clears it on SCAN_HOT_BEGIN. Every call in this class passes true.
     */
    private void showCreateHotDialog(final int type, final boolean flag)
    {
        if (handler != null)
        {
            // The popup reports user choices as a result whose String.valueOf is matched against
            // fixed action names below, and each action is posted again to the handler.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (createHotPopup != null && createHotPopup.isShowing()) {
                        createHotPopup.dismissPopup();
                        createHotPopup = null;
                    }

                    createHotPopup = new HotspotPopup(FlashTransferActivity.this, type,
                            new LoadCallback()
                            {
                                @Override
                                public void onLoaded(final Object result)
                                {
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String action = String.valueOf(result);
                                                // Starting a hotspot clears the Wi-Fi discovery list
                                                // and stages the selection with SocketManager. It
                                                // installs a create listener whose callbacks are
                                                // posted to the handler, then switches the popup to
                                                // its creating view.
                                                if (action.equals("CREATE_HOT_BEGIN"))
                                                {
                                                    if (!flag)
                                                    {
                                                        clearSelection();
                                                    }
                                                    WifiDiscoverManager.getInstance().clear();
                                                    if (createHotPopup != null
                                                            && !createHotPopup.isShowing())
                                                    {
                                                        // The bar moves to connecting here only if the popup
                                                        // is already hidden; while it shows, the popup
                                                        // itself displays progress.
                                                        showConnecting(getString(R.string.creating_hot_wait));
                                                    }
                                                    submitSelectedFiles();

                                                    ConnectCallback createHotListener = new ConnectCallback()
                                                    {
                                                        @Override
                                                        public void onSuccess() {
                                                            Logger.info(this,
                                                                    "CreateHotManager  =onSuccess");
                                                            if (handler != null) {
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Even on success the connection is checked again;
                                                                        // if no socket is connected, the failure path runs
                                                                        // instead.
                                                                        if (SocketManager
                                                                                .getInstance()
                                                                                .isConnected()) {
                                                                            showConnected();
                                                                            // A listener is registered to return the activity to
                                                                            // idle when SocketManager reports a user change.
                                                                            registerDisconnectCallback();
                                                                            if (createHotPopup != null
                                                                                    && createHotPopup
                                                                                            .isShowing())
                                                                            {
                                                                                createHotPopup
                                                                                        .showCreatedState();
                                                                            }
                                                                        } else {
                                                                            // On failure the activity returns to idle, the
                                                                            // connect callback is cleared, the popup shows the
                                                                            // failed view if still visible, and pending records
                                                                            // are dropped.
                                                                            resetToIdle();
                                                                            SocketManager
                                                                                    .getInstance()
                                                                                    .setConnectCallback(
                                                                                            null);
                                                                            if (createHotPopup != null
                                                                                    && createHotPopup
                                                                                            .isShowing())
                                                                            {
                                                                                createHotPopup
                                                                                        .showCreateFailed();
                                                                            }
                                                                            resetConnection();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailed()
                                                        {
                                                            Logger.info(this,
                                                                    "CreateHotManager  =onFailed");
                                                            if (handler != null) {
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        resetToIdle();
                                                                        SocketManager.getInstance()
                                                                                .setConnectCallback(
                                                                                        null);
                                                                        if (createHotPopup != null
                                                                                && createHotPopup
                                                                                        .isShowing())
                                                                        {
                                                                            createHotPopup
                                                                                    .showCreateFailed();
                                                                        }
                                                                        resetConnection();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    };
                                                    SocketManager.getInstance().setCreateHotListener(
                                                            createHotListener);
                                                    if (createHotPopup != null) {
                                                        createHotPopup.showCreateConnection();
                                                    }
                                                }
                                                else if (action
                                                        .equals("CREATE_HOT_CANCEL"))
                                                {
                                                    // Cancelling hotspot creation discards both the
                                                    // selection and the pending records, clears the
                                                    // connect callback and returns to idle.
                                                    clearSelection();
                                                    resetConnection();
                                                    SocketManager.getInstance().setConnectCallback(
                                                            null);
                                                    resetToIdle();
                                                }
                                                else if (action
                                                        .equals("CREATE_HOT_HIDE"))
                                                {
                                                    // When the popup is hidden, the bar shows the real
                                                    // connection state: connecting while no socket is
                                                    // up, connected once one is.
                                                    if (!SocketManager.getInstance().isConnected())
                                                    {
                                                        showConnecting(getString(R.string.creating_hot_wait));
                                                    }
                                                    else
                                                    {
                                                        showConnected();
                                                    }
                                                }
                                                else if (action
                                                        .equals("CREATE_HOT_INVITE"))
                                                {
                                                    clearSelection();
                                                    resetConnection();
                                                    SocketManager.getInstance().setConnectCallback(
                                                            null);
                                                    resetToIdle();

                                                    // Same reset as cancel, followed by a 200 ms delayed
                                                    // post on the handler.
                                                    postDelayedAction(200);

                                                }
                                                else if (action
                                                        .equals("CREATE_DATA_CANCEL"))
                                                {
                                                    if (SocketManager.getInstance().isServer())
                                                    {
                                                        resetConnection();
                                                    }
                                                    else
                                                    {
                                                        resetConnection();
                                                    }
                                                }
                                                else if (action
                                                        .equals("SCAN_HOT_BEGIN"))
                                                {
                                                    // With flag true, which every caller here passes,
                                                    // starting a scan discards the selection.
                                                    if (flag)
                                                    {
                                                        clearSelection();
                                                    }
                                                }
                                                else if (action
                                                        .equals("CONNCET_HOT_BEGIN"))
                                                {
                                                    // Joins the host that DownloadState currently holds.
                                                    // On success the discovery list is cleared, the
                                                    // popup closes, the bar shows connected, and the
                                                    // user-change listener is registered.
                                                    SocketManager.getInstance().connect(
                                                            DownloadState.getInstance()
                                                                    .getCurrentHost(),
                                                            new ConnectCallback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    WifiDiscoverManager.getInstance()
                                                                            .clear();
                                                                    if (createHotPopup != null
                                                                            && createHotPopup
                                                                                    .isShowing())
                                                                    {
                                                                        createHotPopup
                                                                                .closePopup();
                                                                    }
                                                                    showConnected();
                                                                    registerDisconnectCallback();
                                                                    RapidShareApplication
                                                                            .getInstance()
                                                                            .dispatchKey(
                                                                                    "enter_success");
                                                                }

                                                                @Override
                                                                public void onFailed() {
                                                                    // A failed join keeps the popup open and switches it
                                                                    // to its failure-notice view.
                                                                    if (createHotPopup != null
                                                                            && createHotPopup
                                                                                    .isShowing())
                                                                    {
                                                                        createHotPopup
                                                                                .showCreateFailedStateNotify();
                                                                    }
                                                                }
                                                            });
                                                }
                                                else if (action
                                                        .equals("CONNCET_HOT_CANCEL"))
                                                {
                                                    // Cancelling a join returns to idle, disconnects the
                                                    // socket and empties the Wi-Fi discovery list.
                                                    resetToIdle();
                                                    SocketManager.getInstance().disconnect();
                                                    WifiDiscoverManager.getInstance().clear();
                                                }
                                                else if (action
                                                        .equals("CONNCET_HOT_INVITE"))
                                                {
                                                    resetToIdle();
                                                    SocketManager.getInstance().disconnect();
                                                    WifiDiscoverManager.getInstance().clear();

                                                    postDelayedAction(200);
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                    // The popup opens with a fade style, and a Wi-Fi scan starts at once whose
                    // results refresh the popup only while it is showing.
                    createHotPopup.setAnimationStyle(R.style.AnimationFade);
                    createHotPopup.show();
                    WifiDiscoverManager.getInstance().startScan(new LoadCallback()
                    {
                        @Override
                        public void onLoaded(Object result)
                        {
                            if (createHotPopup != null && createHotPopup.isShowing())
                            {
                                createHotPopup.refreshScanResults();
                            }
                        }
                    });
                    // Showing the popup moves the bar to connecting with an empty tip, and
                    // refreshUserPanel hides the close button while the popup is up.
                    showConnecting("");
                }
            });
        }
    }

    /**
     * Installs a SocketManager user-change listener that, whenever called, dismisses the hotspot
     * popup and resets the screen to idle.
     */
    private void registerDisconnectCallback()
    {

        SocketManager.getInstance().setUserChangeListener(new LoadCallback() {
            @Override
            public void onLoaded(Object result)
            {
                if (createHotPopup != null)
                {
                    createHotPopup.dismissPopup();
                    createHotPopup = null;
                }

                resetToIdle();
            }
        });
    }

    private void showUserActionMenu()
    {
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // get(0) throws when the user list is empty; the exception is caught and
                    // logged, so a stale tap after the user leaves does nothing.
                    try
                    {
                        final PeerInfo user = SocketManager.getInstance().getUsers().get(0);
                        if (user != null)
                        {

                            if (userActionPopup != null && userActionPopup.isShowing())
                            {

                                userActionPopup.dismissPopup();
                                userActionPopup = null;
                            }

                            // The popup receives the current selection count. Its three listeners,
                            // in order, exit the group, send the selection to this user, and call
                            // SocketManager.sendToUser for this user.
                            userActionPopup = new OnlyOperatePopup(FlashTransferActivity.this,
                                    ShareState.getInstance().getSelectRecodes().size());
                            userActionPopup.setListeners(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    confirmExitGroup();
                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Both send actions first check that the captured user is
                                    // still in the list, because the popup can outlive the user's
                                    // connection.
                                    if (SocketManager.getInstance().getUsers().contains(user)) {
                                        sendToUser(user);
                                    }

                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SocketManager.getInstance().getUsers()
                                                        .contains(user)) {
                                                    SocketManager.getInstance().sendToUser(user);
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                            userActionPopup.show();
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error(this, e.getMessage());
                    }

                }
            });
        }
    }

    private void showConnectMenu()
    {
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {

                        // Shown when connected with no users. The first action exits the group
                        // only while connected; the second posts a delayed tip only on the server.
                        if (connectMenuPopup != null && connectMenuPopup.isShowing())
                        {

                            connectMenuPopup.dismissPopup();
                            connectMenuPopup = null;
                        }

                        connectMenuPopup = new NoUserOperatePopup(FlashTransferActivity.this);
                        connectMenuPopup.setListeners(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                if (SocketManager.getInstance().isConnected()) {
                                    confirmExitGroup();
                                }
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (SocketManager.getInstance().isServer()) {
                                    postDelayedTip(10);
                                }
                            }
                        });

                        connectMenuPopup.show();
                    }
                    catch (Exception e)
                    {
                        Logger.error(this, e.getMessage());
                    }

                }
            });
        }
    }

    /**
     * Per-user menu for the expanded list: both actions collapse the list, and each acts only if
     * the user is still connected.
     */
    private void showPersonMenu(final PeerInfo user, final View view)
    {
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (user != null)
                    {
                        if (personMenuPopup != null && personMenuPopup.isShowing())
                        {

                            personMenuPopup.dismissPopup();
                            personMenuPopup = null;
                        }

                        personMenuPopup = new OperatePopup(FlashTransferActivity.this,
                                ShareState.getInstance().getSelectRecodes().size());
                        personMenuPopup.setOperateListeners(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (SocketManager.getInstance().getUsers().contains(user)) {
                                    toggleUserExpand(false);
                                    sendToUser(user);
                                }

                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleUserExpand(false);
                                            if (SocketManager.getInstance().getUsers()
                                                    .contains(user)) {
                                                SocketManager.getInstance().sendToUser(user);
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        personMenuPopup.showAt(view);
                    }
                }
            });

        }
    }

    /**
     * Replaces any dialog already showing. flag true, passed by callers that are the server,
     * clears the connect callback and resets; flag false disconnects the socket and resets.
     */
    public synchronized void showMessageDialog(String title, String msg, final boolean flag)
    {
        if (messageDialog != null && messageDialog.isShowing())
        {
            messageDialog.dismissPopup();
            messageDialog = null;
        }
        messageDialog = new ExistPopup(this, title, msg);
        messageDialog.setOkListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (flag)
                            {
                                SocketManager.getInstance().setConnectCallback(null);
                                resetToIdle();
                            }
                            else
                            {
                                SocketManager.getInstance().disconnect();
                                resetToIdle();
                            }
                        }
                    });
                }
            }
        });

        messageDialog.show();
    }

    /**
     * Same dialog replacement as showMessageDialog, but the caller supplies the OK action.
     */
    public synchronized void showDialogWithListener(String title, String msg,
            View.OnClickListener listener)
    {
        if (messageDialog != null && messageDialog.isShowing())
        {
            messageDialog.dismissPopup();
            messageDialog = null;
        }
        messageDialog = new ExistPopup(this, title, msg);
        messageDialog.setOkListener(listener);

        messageDialog.show();
    }

    /**
     * onServiceDisconnected is called by Android when the bound service's process dies; here it
     * only logs and shows a toast, with no attempt to rebind.
     */
    private ServiceConnection scanServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(this, "bind scan wifi service succ %s", service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.warn(this, "bind scan wifi service failed %s", name);
            ToastUtil.makeText(FlashTransferActivity.this, "绑定wifi扫描服务失败，请稍后重试",
                    Toast.LENGTH_SHORT).show();
        }
    };

    private void showAirplaneDialog()
    {

        if (handler != null)
        {

            // The dialog is posted with a 100 ms delay. The first button opens the airplane-mode
            // settings when some activity can handle that intent, and the second button leaves the
            // screen.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (airplanePopup != null && airplanePopup.isShowing())
                    {
                        airplanePopup.dismissPopup();
                        airplanePopup = null;
                    }

                    airplanePopup = new AirplanePopup(FlashTransferActivity.this);
                    airplanePopup.setListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            if (AndroidApkPackage.isIntentAvailable(FlashTransferActivity.this, intent))
                            {
                                startActivity(intent);
                            }
                            else
                            {
                                ToastUtil.makeText(FlashTransferActivity.this, "无法打开系统设置",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitActivity();
                        }
                    });
                    airplanePopup.setAnimationStyle(R.style.AnimationFade);
                    airplanePopup.show();
                }

            }, 100);
        }

    }

    /**
     * Sends only when SocketManager holds pending records, then clears the local selection and
     * jumps to the history tab.
     */
    private void sendPendingToUser(PeerInfo user)
    {
        List<SelectRecode> list = SocketManager.getInstance().getPendingRecords();
        if (list != null && list.size() > 0)
        {
            playFlyAnimation(0);
            SocketManager.getInstance().sendPendingTo(user);

            clearSelection();
            switchToHistoryTab();

            sendRecordsList(list);
        }
    }

    /**
     * Unread received records (not sent by this device and not yet read) are counted under
     * DBFileRecordManager.LOCK. While anything is sending or receiving, the blinking send indicator wins
     * over the unread badge. An unread count above zero also jumps to the history tab.
     */
    private void refreshRecordLoading()
    {
        boolean isSendLoading = SocketManager.getInstance().isSending();
        boolean isRecLoading = SocketManager.getInstance().isReceiving();

        // When the received-record list is null, both indicators keep their current state; only
        // the notification step below still runs.
        List<FileRecode> list = SocketManager.getInstance().getReceivedRecords();
        if (list != null)
        {
            synchronized (DBFileRecordManager.LOCK)
            {
                int num = 0;
                if (list.size() > 0) {
                    for (FileRecode item : list) {
                        // Only records that did not come from this device and are unread are
                        // counted. For example, with an unread incoming record, an outgoing record
                        // and a read incoming record, num is 1.
                        if (!item.isSender() && !item.isRead()) {
                            num++;
                        }
                    }
                }

                if (sendTranslateLayout != null && recTranslateLayout != null)
                {
                    if (isSendLoading || isRecLoading)
                    {
                        recTranslateLayout.setVisibility(View.GONE);
                        sendTranslateLayout.setVisibility(View.VISIBLE);
                        // The blink repeats indefinitely, so it is stopped by clearAnimation in
                        // the idle branch below or in resetToIdle.
                        blinkView(sendTranslateLayout, 1500);
                    }
                    else
                    {
                        sendTranslateLayout.setVisibility(View.GONE);
                        sendTranslateLayout.clearAnimation();

                        if (num > 0)
                        {
                            recTranslateLayout.setVisibility(View.VISIBLE);
                            recTranslateText.setText("" + num);
                            switchToHistoryTab();

                        }
                        else
                        {
                            recTranslateLayout.setVisibility(View.GONE);
                            recTranslateText.setText("");
                        }
                    }
                }
            }
        }
        if (inBackground)
        {
            RapidShareApplication.showRunningNotification(this);
        }
    }

    private void switchToHistoryTab()
    {
        // Page 4 is the history page, the else branch of TabPageIndicatorAdapter.getItem.
        viewPager.setCurrentItem(4);
    }

    /**
     * Chooses the visible bottom-bar layout from connectState, the selection count, the pending
     * count and the user count. For example, when idle with 3 selected files, the button reads the
     * send label plus " 3" and connect-phone is hidden.
     */
    public void updateSendButton()
    {
        int count = ShareState.getInstance().getSelectRecodes().size();
        if (connectState == STATE_IDLE) {
            if (count <= 0)
            {
                sendButton2.setText(getString(R.string.file_send));
                hideView(sendButtonLayout);
                showView(connectPhoneLayout);
            }
            else
            {
                sendButton2.setText(getString(R.string.file_send) + " " + count);
                showView(sendButtonLayout);
                hideView(connectPhoneLayout);
            }
        }
        else if (connectState == STATE_CONNECTED)
        {
            int number = SocketManager.getInstance().getPendingRecords().size();

            // When connected, the live send button appears only when nothing is pending and
            // something is selected.
            if (number <= 0 && count > 0)
            {
                sendButton2.setText(getString(R.string.file_send) + " " + count);
                showView(sendButtonLayout);
                hideView(disableSendLayout);
                hideView(createTipLayout);
            }
            else
            {
                // Otherwise, with users present, a disabled send bar is shown; with no users, the
                // waiting tip is shown.
                int userCount = SocketManager.getInstance().getUsers().size();
                if (userCount > 0)
                {
                    sendButton2.setText(getString(R.string.file_send_zero));
                    hideView(createTipLayout);
                    hideView(sendButtonLayout);
                    showView(disableSendLayout);
                }
                else
                {
                    showView(createTipLayout);
                    hideView(sendButtonLayout);
                    hideView(disableSendLayout);
                    TextView created_tip = (TextView) createTipLayout
                            .findViewById(R.id.created_tip);
                    if (created_tip != null)
                    {
                        // The tip is left empty while the hotspot popup shows or when this device
                        // joined as a client; otherwise the local nickname is inserted into the
                        // tip, quoted and highlighted.
                        if ((createHotPopup != null && createHotPopup.isShowing())
                                || (SocketManager.getInstance().isConnected() && !SocketManager
                                        .getInstance().isServer()))
                        {
                            created_tip.setText("");
                        }
                        else
                        {
                            created_tip.setText(Html.fromHtml(String.format(
                                    getString(R.string.created_tip),
                                    "\"<font color=\"#ff6600\">"
                                            + AccountIdentity.getInstance().getIconProvider().getNick()
                                            + "</font>\"")));
                        }
                    }
                }
            }
        }
        else
        {
            hideView(sendButtonLayout);
            hideView(disableSendLayout);
            hideView(createTipLayout);
            hideView(connectPhoneLayout);
        }

    }

    /**
     * Acts only from GONE, so calling it on a visible view does not restart the fade.
     */
    public void fadeInView(View view)
    {
        if (view.getVisibility() == View.GONE)
        {
            view.setVisibility(View.VISIBLE);
            animationHelper.fadeIn(view, 200, 0);
        }
    }

    /**
     * The view is set to GONE after 200 ms, matching the fade duration; this uses the handler
     * directly, so it must not be called after clearAll.
     */
    public void fadeOutView(final View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            animationHelper.fadeOut(view, 200, 0);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    /**
     * These helpers switch only between GONE and VISIBLE; a view that is INVISIBLE is left
     * unchanged by both.
     */
    public void showView(View view)
    {
        if (view.getVisibility() == View.GONE)
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(eventCallback);
        // The scan service is unbound only when bindService reported success in init.
        if (serviceBound)
        {
            unbindService(scanServiceConnection);
        }
        // clearAll releases the shared singletons and dismisses every popup, so it must run before
        // the activity is gone.
        clearAll();

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the discovery, network, selection and socket singletons, dismisses every popup, and
     * drops the handler. Each popup is null-checked and cleared, so repeated calls from back, exit
     * and onDestroy are harmless.
     */
    public void clearAll()
    {
        WifiDiscoverManager.getInstance().clearAll();
        NetworkStateManager.getInstance().release();
        ShareState.getInstance().clearAll();
        SocketManager.getInstance().release();
        if (tipMessages != null)
        {
            tipMessages.clear();
            tipMessages = null;
        }

        if (createHotPopup != null)
        {
            createHotPopup.dismissPopup();
            createHotPopup = null;
        }

        if (personMenuPopup != null)
        {
            personMenuPopup.dismissPopup();
            personMenuPopup = null;
        }

        if (userActionPopup != null)
        {
            userActionPopup.dismissPopup();
            userActionPopup = null;
        }

        if (messageDialog != null)
        {
            messageDialog.dismissPopup();
            messageDialog = null;
        }

        if (airplanePopup != null)
        {
            airplanePopup.dismissPopup();
            airplanePopup = null;
        }

        if (connectMenuPopup != null)
        {
            connectMenuPopup.dismissPopup();
            connectMenuPopup = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        // With the handler null, every posting method becomes a no-op from here on.
        handler = null;
    }

    /**
     * Returns true when it showed a confirmation dialog, that is, when connected and sending or
     * receiving; the caller then does not exit. The dialog's OK button resets the connection by
     * role and then exits.
     */
    private boolean confirmExitIfBusy()
    {
        boolean should_confirm = false;
        if (SocketManager.getInstance().isConnected())
        {
            if (SocketManager.getInstance().isReceiving() || SocketManager.getInstance().isSending())
            {
                should_confirm = true;
            }
        }

        if (should_confirm) {
            showDialogWithListener(getString(R.string.exit_group), getString(R.string.has_record),
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (SocketManager.getInstance().isServer()) {
                                SocketManager.getInstance().setConnectCallback(null);
                                resetToIdle();
                            } else {
                                SocketManager.getInstance().disconnect();
                                resetToIdle();
                            }

                            exitActivity();
                        }
                    });
        }

        return should_confirm;
    }

    @Override
    public void onBackPressed()
    {
        // The popup is told a back press is in progress before the busy check runs.
        if (createHotPopup != null)
        {
            createHotPopup.setBackPressed(true);
        }
        // When nothing is transferring, everything is released and the activity finishes;
        // otherwise the confirmation dialog decides.
        if (!confirmExitIfBusy())
        {
            clearAll();
            if (createHotPopup != null)
            {
                createHotPopup.setBackPressed(false);
            }
            finish();
        }

    }

    /**
     * Releases everything before finishing, so singletons are freed even if onDestroy comes much
     * later.
     */
    private void exitActivity()
    {
        clearAll();

        finish();
    }

    private void sendRecordsList(final List<SelectRecode> list)
    {
    }

    private void onFileRecvFailed(FileRecode recode, String fromWhere)
    {
    }

    private void showToast(String msg)
    {
        ToastUtil.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message is treated as HTML, and the toast shows its plain-text form.
     */
    private void addTipMessage(String msg, long time)
    {
        TipInfo tipMsg = new TipInfo();
        tipMsg.setDisplayTime(time);
        tipMsg.setTipMsg(msg);

        if (tipMessages != null)
        {
            tipMessages.add(tipMsg);
        }

        showToast(String.valueOf(Html.fromHtml(msg)));
    }

    private void notifyFragmentsClear()
    {
        // Loops over all five pages. Position 3 always holds a FileShareFragment, per getItem,
        // whose inner fragment keeps the checked state and is cleared when present.
        for (int i = 0; i < 5; ++i)
        {
            BaseFragment fragment = getFragment(i);
            if (i == 3)
            {

                if (((FileShareFragment) fragment).getInnerFragment() != null)
                {
                    ((FileShareFragment) fragment).getInnerFragment().clearSelection();
                }
            }
            else
            {
                if (fragment != null)
                {
                    fragment.clearSelection();
                }
            }
        }
    }

    /**
     * The clear runs after 100 ms, once the rest of init has finished.
     */
    private void resetSocketDelayed()
    {
        if (handler != null)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SocketManager.getInstance().setConnectCallback(null);
                }
            }, 100);
        }
    }

    @Override
    protected void onResume()
    {
        // The airplane-mode check runs on every resume, so returning from the settings screen
        // rechecks it.
        if (NetworkStateManager.isAirplaneModeOn(this))
        {
            showAirplaneDialog();
        }

        // The wake lock is taken here and released in onPause, so it is held only while the screen
        // is in the foreground.
        WakeLockHelper.acquire(this, 6);

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        WakeLockHelper.release();
        super.onPause();
    }

    public void postRefresh(View view)
    {
        postDelayedAction(10);
    }

    public void postDelayedAction(long delay)
    {
        if (handler != null)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                }
            }, delay);
        }
    }

    public void postDelayedTip(long delay)
    {
        if (handler != null)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                }
            }, delay);
        }
    }

    public void scaleOutView(View view, long time)
    {
        AnimationSet animationSet = new AnimationSet(true);
        // Shrinks the view to 10% of its width and height around its own center over the given
        // time, playing once.
        ScaleAnimation animation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(time);
        animation.setRepeatCount(0);
        animationSet.addAnimation(animation);

        view.startAnimation(animation);
    }

    public void blinkView(View view, long time)
    {
        // Fades from opaque to clear and back, with BlinkInterpolator shaping each pass, and
        // repeats until clearAnimation is called.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.0f);
        animation.setInterpolator(new BlinkInterpolator());
        animation.setDuration(time);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Logger.info(this, "onWindowFocusChanged-->" + hasFocus);
        // When the window regains focus, for example after a popup or another activity closes, the
        // current page is told it is visible again.
        if (hasFocus)
        {
            notifyFragmentVisible(currentTab, true);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for that position or creates
     * one through getItem; finishUpdate commits any pending fragment transaction. The result is
     * null only before init has created the adapter and pager.
     */
    private BaseFragment getFragment(int tab)
    {
        BaseFragment fragment = null;
        if (pagerAdapter != null && viewPager != null) {

            fragment = (BaseFragment) pagerAdapter.instantiateItem(viewPager, tab);
            pagerAdapter.finishUpdate(viewPager);
        }
        return fragment;
    }

    /**
     * Gathers the checked thumbnail views from all five pages and returns null instead of an empty
     * list when none are checked.
     */
    public ArrayList<ImageView> collectSelectedImages()
    {
        ArrayList<ImageView> selectList = new ArrayList<ImageView>();

        for (int i = 0; i < 5; ++i)
        {
            BaseFragment fragment = getFragment(i);
            if (fragment != null)
            {
                List<ImageView> list = fragment.getCheckedImages();
                if (list != null)
                {
                    selectList.addAll(list);
                }
            }
        }

        if (selectList.size() <= 0)
        {
            selectList = null;
        }
        return selectList;
    }

    /**
     * Builds a 44 dp square copy of the thumbnail, centered horizontally on the source and with
     * its top one copy-width above the source's vertical center. For example, a source at x=100
     * with width 60 and a copy width of 88 px gives a left edge of 100 + 30 - 44 = 86.
     */
    public ImageView copyImageView(ImageView img)
    {
        ImageView copy = new ImageView(this);
        int[] loc = new int[2];
        img.getLocationOnScreen(loc);
        int width = (int) DensityUtils.dpToPx(getResources(), 44.0f);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, width);
        copy.setLayoutParams(p);
        copy.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        copy.setBackgroundDrawable(img.getDrawable());
        copy.layout(loc[0] + img.getWidth() / 2 - width / 2,
                loc[1] + img.getHeight() / 2 - width, 0, 0);

        // The copy is added to animationLayer, and playFlyAnimation removes it after its delay.
        animationLayer.addView(copy);
        return copy;
    }

    /**
     * Fixed five-page adapter. Because it is a FragmentStatePagerAdapter, a page destroyed after
     * the offscreen limit drops is rebuilt by getItem when it is needed again.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter
    {
        public TabPageIndicatorAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.verbose(this, "destroyItem:" + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position)
        {
            Logger.verbose(this, "getItem:" + position);
            BaseFragment fragment = null;
            // Positions 0 to 3 are the app, video, image and file pickers; any other position
            // yields the history page.
            if (position == 0) {

                APPApksListFragment apk = new APPApksListFragment();
                fragment = apk;
            }

            else if (position == 1) {
                VideoCameraFragment video = new VideoCameraFragment();
                fragment = video;
            } else if (position == 2) {
                ImageCameraFragment image = new ImageCameraFragment();
                fragment = image;
            } else if (position == 3) {
                FileShareFragment file = new FileShareFragment();
                fragment = file;
            } else {
                HistorySendFragment history = new HistorySendFragment();
                fragment = history;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps an out-of-range position from indexing past the five titles.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // If the field cannot be read, the error is logged and the fragment is returned
            // unchanged.
            Object fragment = super.instantiateItem(container, position);
            try {
                // Reflect into the Fragment and give its mSavedFragmentState
                // the Fragment class loader
                Field fs = Fragment.class.getDeclaredField("mSavedFragmentState");
                fs.setAccessible(true);
                Bundle b = (Bundle) fs.get(fragment);
                if (b != null) {
                    b.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Logger.errorWithTag("CustomFragmentStatePagerAdapter",
                        "Could not get mSavedFragmentState field: " + e);
            }
            return fragment;
        }
    }

    @Override
    public void onTrimMemory(int level)
    {
        Logger.info(this, "onTrimMemory--->:" + level);

        // Under critical or complete memory pressure the pager keeps only one neighbouring page
        // alive, so the others can be destroyed.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_COMPLETE) {
            if (viewPager != null) {
                viewPager.setOffscreenPageLimit(1);
            }
        }

        // TRIM_MEMORY_UI_HIDDEN is not forwarded; the listed levels are passed to every page that
        // getFragment returns.
        if (level != TRIM_MEMORY_UI_HIDDEN) {
            if (level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_COMPLETE
                    || level == TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_COMPLETE) {
                for (int i = 0; i < 5; i++) {
                    BaseFragment fragment = getFragment(i);
                    if (fragment != null) {
                        fragment.onTrimMemory(level);
                    }
                }
            }
        }

        // Activity.onTrimMemory exists from API 14, so super is called only on those versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            super.onTrimMemory(level);
        }
    }

    private void notifyFragmentVisible(int tab, boolean visible)
    {
        // A tab of -1 is taken to mean the screen was rebuilt without a chosen tab, so it falls
        // back to the first page and resets currentTab.
        if (tab == -1)
        {
            Logger.error(this, "界面完全被回收，出现错误");
            tab = 0;
            currentTab = 0;
        }

        // Indexes outside 0 to 4 are ignored.
        if (tab >= 0 && tab < 5) {
            BaseFragment fragment = getFragment(tab);
            if (fragment != null)
            {
                fragment.setVisibleToUser(visible);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PERMISSIONS_CODE:
                // Only the first result, coarse location, is checked; when it is granted, a Wi-Fi
                // scan starts. Denial only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Logger.info(LOG_TAG, "coarse location permission granted");
                    WifiDiscoverManager.getInstance().startScan();
                }
                else
                {
                    Logger.info(LOG_TAG, "coarse location permission not granted");
                    ToastUtil.makeText(this, "获取权限失败，请重新授权", Toast.LENGTH_SHORT).show();
                }
                // init runs whatever the outcome, so the screen still opens when permissions are
                // denied.
                init();
                break;
            default:
                break;
        }
    }
}
