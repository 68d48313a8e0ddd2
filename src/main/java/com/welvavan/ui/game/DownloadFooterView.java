/*
 * Drives the download footer of a game detail screen, switching a ViewSwitcher between child 0,
 * shown whenever the action button's text is set, and child 1, shown with the progress bar and its
 * hint. bindGame stores the GameDetail, tags the four clickable views with its GameInfo and draws
 * once. After that, the notify-center handlers, the login receiver and onResume mostly end in
 * updateButtons, which reads the game's state from ResourcePool and picks button text, background
 * level and progress. Click listeners read the GameInfo back from the view tag and start, resume,
 * cancel or open the game through SmartDownloadHandler, GameResourceHelper, StreamManager or
 * GameH5Manager. The constructor registers four handlers and a receiver that onDestroy must
 * remove, and bindGame must run before any tap because every listener depends on the tags.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.ActivityLauncher;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.res.R;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.filter2.DownloadListener2;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.tencentgame.statistics.TencentZoneStatisticsInfo;
import com.welvavan.tencentgame.statistics.ZoneStatisticsReporter;
import com.welvavan.ui.game.dialog.AppBookDialog;
import com.welvavan.ui.game.h5.running.GameH5Manager;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.utils.DownloadErrorMapper;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.widget.dialog.BindingPhoneDialog;

public class DownloadFooterView {

    private static String TAG = "ResourceDetailFooter";

    /**
     * Null until setResourceSearchKey is called; startDownload copies it onto the game's
     * searchGameKey only when it is non-empty.
     */
    private String resourceSearchKey;
    private ViewSwitcher footerSwitcher;
    private ImageView deleteIcon;
    private TextView actionButton;
    private TextView progressHint;
    private ProgressBar progressBar;
    private FrameLayout progressLayout;
    private TextView wifiHint;
    private GameDetail gameDetail;
    /**
     * Once applyTheme has run, showProgress stops swapping the progress drawable and hint colour,
     * so the themed look survives later redraws.
     */
    private boolean themeApplied = false;
    /**
     * One-shot flag: bindGame consumes it and clears it, so binding the same footer again never
     * starts a second automatic download.
     */
    private boolean autoStartDownload = false;
    /**
     * Set true by the delete listener and cleared by startDownload and the Wi-Fi listener.
     */
    private boolean cancelRequested = false;
    /**
     * errorNoticeShown holds whether the previous updateDownloadState saw DOWNLOAD_ERROR.
     * errorNoticeDue is true only on the redraw that moves into that state. Traced over INIT,
     * DOWNLOAD_ERROR, DOWNLOAD_ERROR, the due flag is false, true, false.
     */
    private boolean errorNoticeShown = false;
    private boolean errorNoticeDue = false;

    /**
     * Runs two separate cleanups. First it drops the game from the SmartDownloadHandler queue and
     * returns the switcher to child 0. Then it cancels the stored download record. A game that was
     * only queued and has no record logs an error and returns after the first part, and the queue
     * removal is kept.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            if (gameInfo == null) {
                Logger.e(TAG, "delete game error, game info is NULL");
                return;
            }

            if (SmartDownloadHandler.getInstance().containsGame(gameInfo)) {
                cancelRequested = true;
                SmartDownloadHandler.getInstance().removeGame(gameInfo);
                footerSwitcher.setDisplayedChild(0);
                EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, false);
            }

            // The download record is looked up by appid. Without it there is no order to cancel.
            ResDbInfo dbInfo = DownloadDbHelper.getInstance().getResDbInfo(gameInfo.appid);
            if (dbInfo == null) {
                Logger.e(TAG, "delete game error, resInfo info is NULL");
                return;
            }

            cancelRequested = true;
            // When this flag is off, the tap only sets cancelRequested and logs the event, so the
            // order and its record stay in place.
            if (SettingsFlags.isAlwaysSupported()) {
                // The order to cancel is rebuilt from the GameInfo and its stored record. The
                // record is deleted only after the cancel call.
                StreamManager.getInstance().cancel(OrderFactory.createGameUpdateOrder(gameInfo, dbInfo), true);
                DownloadDbHelper.getInstance().deleteResDbInfo(gameInfo.appid);
            }
            StatisticsManager.getInstance().logEvent("click_app_detail_cancel_download");
        }
    };

    /**
     * Attached to the progress hint, so it fires when the user taps the progress area. For a
     * queued game it hands control back to SmartDownloadHandler and returns without logging.
     * Otherwise it makes the same helper call as startDownload, but skips the booking check, the
     * search key and the cancelRequested reset, and logs pause or continue instead of the download
     * event.
     */
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            if (gameInfo == null) {
                Logger.e(TAG, "pause game error, game info is NULL");
                return;
            }

            if (SmartDownloadHandler.getInstance().containsGame(gameInfo)) {
                SmartDownloadHandler.getInstance().startDownload(activity, gameInfo);
                return;
            }

            DownloadListener2 downloadListener = GameResourceHelper.createDownloadListener(activity, gameInfo);
            resourceHelper.startDownload(gameInfo, downloadListener);
            // Redraws at once instead of waiting for the order events, and the statistics are read
            // after the helper call has run.
            updateButtons(gameInfo);
            reportClickStats();
        }
    };

    /**
     * gameType 1 games are never downloaded. They open through GameH5Manager, but only for a
     * logged-in user whose account has a bound phone. Every other type goes through startDownload,
     * which may show the booking dialog instead.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            if (gameInfo == null) {
                Logger.e(TAG, "download game error, game info is NULL");
                return;
            }

            // Matches the first branch of updateButtons, which styles the button for this
            // open-directly path.
            if (gameInfo.gameType == 1) {
                // A user who is not logged in is sent to the login gate, and the tap ends there.
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.openLoginGate(activity);
                    return;
                }
                AccountSecurityInfo info = UserDataManager.getInstance().getAccountSecurityInfo();
                // When no account security info is cached, the tap does nothing at all.
                if (info != null) {
                    if (!info.hasBindPhone()) {
                        BindingPhoneDialog.newInstance(activity).show();
                    } else {
                        GameH5Manager.getInstance().openGame(activity, gameInfo);
                    }
                }
            } else {
                startDownload(gameInfo);
            }
        }
    };

    /**
     * The Wi-Fi hint is visible only while the game sits in the SmartDownloadHandler queue with no
     * download total yet, so this tap always concerns a queued game.
     */
    private View.OnClickListener wifiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GameInfo gameInfo = (GameInfo) v.getTag();
            if (gameInfo == null) {
                Logger.e(TAG, "download game error, game info is NULL");
                return;
            }
            cancelRequested = false;
            SmartDownloadHandler.getInstance().startDownload(activity, gameInfo);
        }
    };

    /**
     * Registered on NetworkEvents. Both messages only redraw the bound game, and they are ignored
     * before bindGame.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler recordHandler = new CallbackHandler() {

        @MessageHandler(message = 264)
        public void onDeleteRecordUI(boolean flag, String msg) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isSucc) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }
    };

    /**
     * Registered on DbTypeCodes, it reacts when a download record is saved or deleted. It is
     * public and delegates saves to onDownloadInfoSaved.
     */
    @SuppressLint("HandlerLeak")
    public CallbackHandler downloadInfoHandler = new CallbackHandler() {

        @MessageHandler(message = 1)
        public void onSaveDownloadGameInfo(boolean isSucc, ResDbInfo info, Object userData) {
            onDownloadInfoSaved(info, userData);
        }

        @MessageHandler(message = 3)
        public void onDelDownloadGameInfo(boolean isSucc, long appId, Object userData) {
            Logger.i(TAG, "onDelDownloadGameInfo appid = " + appId);
            // A deletion of another game's record is logged but leaves this footer unchanged.
            if (gameDetail != null && appId == gameDetail.gameinfo.appid) {
                Logger.i(TAG, "onDelResDbInfoCallback...");
                updateButtons(gameDetail.gameinfo);
            }
        }
    };

    /**
     * Registered on TopicEvents. It handles virtual-app install progress and booking replies.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler virtualAppHandler = new CallbackHandler() {

        @MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            // The INSTALLING_TO_VIRTUAL_APP branch of updateDownloadState removes this listener.
            // Restoring it on completion or failure makes the button tappable again, and without
            // it the button would stay dead.
            actionButton.setOnClickListener(downloadClickListener);
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            actionButton.setOnClickListener(downloadClickListener);
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        // Only redraws. The listener stays cleared until one of the two messages above arrives.
        @MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        // Failed or missing replies are dropped, so the booking button keeps its previous look.
        @MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus data) {
            if (data != null && data.isSucc()) {
                updateBookStatus(appId, data.getBookStatus());
            }
        }

        @MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int bookStatus) {
            // statisticsInfo comes from the constructor and may be null, in which case no report
            // is sent. The report copies its fields, sets the action value to 26 and stamps the
            // current time.
            if (statisticsInfo != null) {
                TencentZoneStatisticsInfo info = new TencentZoneStatisticsInfo(statisticsInfo.location_id,
                        statisticsInfo.sence, statisticsInfo.source_sence, 26, statisticsInfo.id_list,
                        System.currentTimeMillis(), statisticsInfo.status, statisticsInfo.type);
                ZoneStatisticsReporter.getInstance().reportInfo(info);
            }
            updateBookStatus(appId, bookStatus);
        }
    };

    /**
     * 接收下载管理器相关的回调处理 流程如下：订单加入, 订单准备, 正在下载, 订单完成, 下载出错, 订单注销
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler orderTaskHandler = new CallbackHandler() {

        /**
         * |prepare order|
         */
        @MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            // Every order and task message below ends in the same full redraw. The footer reads
            // the state from ResourcePool rather than from the message, so the md5 argument is not
            // used.
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        /**
         * |order cancel|
         */
        @MessageHandler(message = 517)
        public void onOrderCancel(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        /**
         * |order finish|
         */
        @MessageHandler(message = 518)
        public void onOrderFinish(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        /**
         * |order error|
         */
        @MessageHandler(message = 515)
        public void onOrderErr(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 3858)
        public void onRefresh() {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 258)
        public void onFinish(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 256)
        public void onTaskPrepare(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 257)
        public void onTaskWaiting(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 260)
        public void onUnzipStart(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 261)
        public void onUnzipProgress(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(String md5) {
            // The UNZIP_NOT_START state and the unzip-error branch hide the delete icon or clear
            // the progress hint's listener. This handler is where both are restored.
            deleteIcon.setVisibility(View.VISIBLE);
            progressHint.setOnClickListener(pauseClickListener);

            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 263)
        public void onDownloadComplete(String md5) {
            if (gameDetail != null) {
                updateButtons(gameDetail.gameinfo);
            }
        }
    };

    /**
     * Registered as a login receiver. After a login it asks again for the booking status of
     * gameId, but only when the bound game can be booked. The reply comes back as message 4362 in
     * virtualAppHandler.
     */
    private BroadcastReceiver appBookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gameDetail != null && gameDetail.gameinfo.appBook != null && gameDetail.gameinfo.appBook.canAppBook()) {
                ResourceRequester.getInstance().requestAppBookStatusCheck(gameId);
            }
        }
    };

    private Activity activity;
    /**
     * The appId passed to the constructor. updateBookStatus compares incoming booking events with
     * this value, not with the bound game's appid.
     */
    private long gameId;
    /**
     * Passed unchanged to AppBookDialog when a bookable game is tapped.
     */
    private int bookChannel;
    private GameResourceHelper resourceHelper;
    /**
     * May be null. Only the booking-success handler reads it.
     */
    private final TencentZoneStatisticsInfo statisticsInfo;

    /**
     * gameDetail stays null until bindGame, which is why each handler checks it before redrawing.
     * Every registration made here is undone in onDestroy.
     */
    public DownloadFooterView(Activity context, LayoutInflater inflater, View view,
                              TencentZoneStatisticsInfo statisticsInfo, long appId, int channel,
                              boolean autoStartDownload, GameResourceHelper helper) {
        this.activity = context;
        this.gameId = appId;
        this.bookChannel = channel;
        this.autoStartDownload = autoStartDownload;
        this.resourceHelper = helper;
        this.statisticsInfo = statisticsInfo;
        // Views are bound before any handler is registered. Some handlers, such as the
        // unzip-complete one, write to views without null checks.
        bindViews(view);
        EventNotifyCenter.add(TopicEvents.class, virtualAppHandler);
        EventNotifyCenter.add(NetworkEvents.class, recordHandler);
        EventNotifyCenter.add(DbTypeCodes.class, downloadInfoHandler);
        EventNotifyCenter.add(OrderController.class, orderTaskHandler);

        PushBroadcasts.registerLoginReceiver(appBookReceiver);
    }

    private void bindViews(View root) {
        // R.id lookups assume the layout holds every one of these views. The casts fail if a view
        // has a different type.
        footerSwitcher = (ViewSwitcher) root.findViewById(R.id.sw_footer);

        actionButton = (TextView) root.findViewById(R.id.tv_download_action);
        actionButton.setOnClickListener(downloadClickListener);

        progressHint = (TextView) root.findViewById(R.id.progress_hint);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_download);
        progressHint.setOnClickListener(pauseClickListener);

        deleteIcon = (ImageView) root.findViewById(R.id.AppInfoDownDelete);
        progressLayout = (FrameLayout) root.findViewById(R.id.fl_progress_layout);
        wifiHint = (TextView) root.findViewById(R.id.tv_wifi_noopsyche_layout);

        Resources res = activity.getResources();
        // The Wi-Fi hint starts with a default green stroked background. applyTheme later rebuilds
        // it with the theme's stroke colour.
        Drawable container = DrawableUtils.createStrokedRoundRect(activity,
                res.getColor(R.color.home_gdetail_down_green), 0, 60);
        wifiHint.setBackgroundDrawable(container);
        wifiHint.setOnClickListener(wifiClickListener);
        deleteIcon.setOnClickListener(deleteClickListener);
    }

    /**
     * The stroke argument serves as a colour, for the Wi-Fi hint border and for the action
     * button's text. Later redraws still set the action button's text colour in several states.
     * Only the progress drawable and the hint colour are guarded by themeApplied.
     */
    public void applyTheme(Drawable innerDrawable, int stroke, int textColor,
                           int progressColor, int selectColor) {
        wifiHint.setTextColor(textColor);
        Drawable container = DrawableUtils.createStrokedRoundRect(activity, stroke, 0, 60);
        wifiHint.setBackgroundDrawable(container);

        // Assumes the current progress drawable is a LayerDrawable. If the helper returns null,
        // the existing drawable is kept.
        LayerDrawable ld = (LayerDrawable) progressBar.getProgressDrawable();
        ld = DrawableUtils.createProgressDrawable(activity, ld, stroke, textColor, progressColor, selectColor);
        if (ld != null) {
            progressBar.setProgressDrawable(ld);
        }

        // setBackground exists only from API 16. Older releases fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            actionButton.setBackground(innerDrawable);
        } else {
            actionButton.setBackgroundDrawable(innerDrawable);
        }

        progressHint.setTextColor(activity.getResources().getColor(R.color.white));
        actionButton.setTextColor(stroke);

        Drawable del_ic = activity.getResources().getDrawable(R.drawable.ic_home_gdetail_delete_theme);
        deleteIcon.setImageDrawable(del_ic);

        themeApplied = true;
    }

    /**
     * Writes tongjiPage into the caller's GameInfo itself. Each of the four views is then tagged
     * with that same object, so the listeners and the handlers act on one shared instance.
     */
    public void bindGame(GameDetail gameDetail, String tongjiPage) {
        this.gameDetail = gameDetail;
        this.gameDetail.gameinfo.tongjiPage = tongjiPage;
        actionButton.setTag(this.gameDetail.gameinfo);
        wifiHint.setTag(this.gameDetail.gameinfo);
        progressHint.setTag(this.gameDetail.gameinfo);
        deleteIcon.setTag(this.gameDetail.gameinfo);
        updateButtons(this.gameDetail.gameinfo);

        // The automatic start skips games that are already installed or whose state is SUCCESS or
        // READING. The flag is cleared whether or not a download was started.
        if (autoStartDownload) {
            ResourceState resState = ResourcePool.getInstance().getGameState(this.gameDetail.gameinfo);
            if (!AndroidApkPackage.isPackageInstalled(activity, this.gameDetail.gameinfo.packname) &&
                    resState.getState() != ResourceState.State.SUCCESS && resState.getState() != ResourceState.State.READING) {
                startDownload(this.gameDetail.gameinfo);
            }
            autoStartDownload = false;
        }
    }

    public void setResourceSearchKey(String resourceSearchKey) {
        this.resourceSearchKey = resourceSearchKey;
    }

    /**
     * Removes the same four handlers and the receiver registered in the constructor. Views and
     * bound game are left as they are.
     */
    public void onDestroy() {
        EventNotifyCenter.remove(virtualAppHandler);
        EventNotifyCenter.remove(recordHandler);
        EventNotifyCenter.remove(downloadInfoHandler);
        EventNotifyCenter.remove(orderTaskHandler);

        PushBroadcasts.unregisterReceiver(appBookReceiver);
    }

    /**
     * Redraws on return to the screen, because the state or the installed package may have changed
     * meanwhile. For example, an app installed elsewhere turns the button into open through
     * updateInstalledState.
     */
    public void onResume() {
        if (gameDetail != null) {
            updateButtons(gameDetail.gameinfo);
        }
    }

    /**
     * The branches are checked in order and the first match wins. A gameType 1 game that is also
     * bookable is drawn as an open-directly game. When no branch matches, for example because the
     * flag is off, the footer is left exactly as it was. No branch here restores a click listener
     * that was cleared earlier.
     */
    protected void updateButtons(GameInfo game) {
        if (game.gameType == 1) {
            actionButton.setText(R.string.second_play);
            actionButton.setTextColor(activity.getResources().getColor(R.color.white));
            // The corner radius is 60dp converted to pixels for this device.
            actionButton.setBackground(DrawableUtils.createSolidRoundRect(activity, Color.parseColor("#FFFB9644"),
                    DensityUtils.dipToPx(activity, 60)));
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableUtils.tintDrawable(
                    activity.getResources().getDrawable(R.drawable.ic_h5_game_second_play),
                    activity.getResources().getColor(R.color.white)), null);
            // The 70dp side padding leaves room for the play icon set as the right compound
            // drawable.
            actionButton.setPadding(DensityUtils.dipToPx(activity, 70), 0, DensityUtils.dipToPx(activity, 70), 0);
        } else if ((game.appBook != null) && game.appBook.canAppBook()) {
            updateBookButton(game.appBook);
        } else if (game.businessType == UtilsEnumBiz.MOVIE.getIndex() && StringUtils.isEmpty(game.clouddownlist)) {
            // 在资源下架的时候显示下架, 并且禁止点击
            actionButton.setText(R.string.resource_unShelve);
            actionButton.setOnClickListener(null);
        } else if (game.businessType == UtilsEnumBiz.ONLINE.getIndex()) {
            footerSwitcher.setDisplayedChild(0);
            actionButton.setText(R.string.open);
            actionButton.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_green));
            actionButton.getBackground().setLevel(2);
        } else if (SettingsFlags.isAlwaysSupported()) {
            updateDownloadState(game);
            updateWifiState();
        }
    }

    private void updateBookButton(@NonNull AppBookInfo appBook) {
        // Fails fast on a null booking info instead of drawing a half-updated button.
        Preconditions.checkNotNull(appBook);

        // Booked and not-booked differ only in text and background level, 4 against 3, and both
        // use white text.
        if (appBook.isUserBooked()) {
            actionButton.setText(activity.getString(R.string.home_new_game_booked));
            actionButton.setTextColor(activity.getResources().getColor(R.color.white));
            actionButton.getBackground().setLevel(4);
        } else {
            actionButton.setText(activity.getString(R.string.home_new_game_quick_book));
            actionButton.setTextColor(activity.getResources().getColor(R.color.white));
            actionButton.getBackground().setLevel(3);
        }
    }

    private void updateWifiState() {
        if (gameDetail == null || gameDetail.gameinfo == null) {
            return;
        }

        // Three outcomes. A queued game with a known total shows the progress bar with the
        // waiting-for-Wi-Fi text. A queued game with no total hides the progress layout and shows
        // the Wi-Fi hint. A game that is not queued gets the progress layout back and the hint
        // hidden.
        boolean isContain = SmartDownloadHandler.getInstance().containsGame(gameDetail.gameinfo);
        if (isContain) {
            ResourceState resState = ResourcePool.getInstance().getGameState(gameDetail.gameinfo);
            if (resState.getDownloadTotal() > 0) {
                progressLayout.setVisibility(View.VISIBLE);
                wifiHint.setVisibility(View.GONE);
                // FormatUtils turns the long byte counts into an int pair, with the first value as
                // progress and the second as maximum.
                Pair<Integer, Integer> progress = FormatUtils.toProgressPair(resState.getDownloadProgress(), resState.getDownloadTotal());
                progressBar.setMax(progress.second);
                progressBar.setProgress(progress.first);
                progressHint.setText(R.string.waiting_wifi);
            } else {
                progressLayout.setVisibility(View.GONE);
                wifiHint.setVisibility(View.VISIBLE);
            }
            // Only queued games force child 1 here. For other games the choice made by
            // updateDownloadState stands.
            footerSwitcher.setDisplayedChild(1);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            wifiHint.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新下载状态进度
     */
    private void updateDownloadState(GameInfo game) {
        ResourceState resState = ResourcePool.getInstance().getGameState(game);
        boolean isError = resState.getState() == ResourceState.State.DOWNLOAD_ERROR;
        // Both flags must be updated on every call, not only in the error branch. Otherwise
        // leaving and re-entering the error state would never make the notice due again.
        errorNoticeDue = isError && !errorNoticeShown;
        errorNoticeShown = isError;
        if (resState.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            // Child 1 is the default for errors. The unzip-error case below switches back to child
            // 0 because it offers a button instead of a retry hint.
            footerSwitcher.setDisplayedChild(1);
            // Handled like UNZIP_NOT_START: the button offers unzip and install, and taps on the
            // hint are disabled until the unzip-complete message restores them. The notice text
            // comes from DownloadErrorMapper for the exact error.
            if (DownloadErrorChecker.isUnzipError(resState.getError())) {
                footerSwitcher.setDisplayedChild(0);
                actionButton.setText(R.string.unzipAndInstall);
                actionButton.getBackground().setLevel(1);
                progressHint.setOnClickListener(null);
                updateInstalledState(game);
                // This notice, like the others in this branch, is shown once when the state
                // becomes DOWNLOAD_ERROR, not again on each redraw.
                showErrorNotice(activity.getString(DownloadErrorMapper.getDownloadErrorResId(resState.getError())));
            } else if (DownloadErrorChecker.isInterruptError(resState.getError())) {
                showErrorNotice(activity.getString(R.string.download_interrupt));
                // With partial data the bar keeps its position and shows the resume text. With no
                // total it resets to an empty bar.
                if (resState.getDownloadTotal() > 0) {
                    showProgress(resState.getDownloadProgress(), resState.getDownloadTotal(),
                            activity.getString(R.string.resume), false);
                } else {
                    resetProgress();
                    progressHint.setText(R.string.resume);
                }
            } else {
                // Error 64 gets the invalid-file notice and 63 or 71 get the minimum-SDK notice.
                // Any other code asks the user to delete and restart. In each case the hint then
                // offers a retry over an empty bar.
                if (resState.getError() == 64) {
                    showErrorNotice(activity.getString(R.string.download_err_invalid_file));
                } else if (resState.getError() == 63
                        || resState.getError() == 71) {
                    showErrorNotice(activity.getString(R.string.download_err_minsdk_not_satisfy));
                } else {
                    showErrorNotice(activity.getString(R.string.download_err_delete_and_restart));
                }
                progressHint.setText(R.string.download_retry);
                resetProgress();
            }
        } else if (resState.getState() == ResourceState.State.WAITING
                || resState.getState() == ResourceState.State.PREPARE
                || resState.getState() == ResourceState.State.CONNECTING
                || resState.getState() == ResourceState.State.DOWNLOAD_START) {
            footerSwitcher.setDisplayedChild(1);
            // With no total yet, only the text changes and the bar keeps whatever it showed
            // before.
            if (resState.getDownloadTotal() == 0) {
                progressHint.setText(R.string.download_task_waiting);
            } else {
                String text = activity.getString(R.string.download_task_waiting);
                showProgress(resState.getDownloadProgress(), resState.getDownloadTotal(), text, false);
            }
        } else if (resState.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            footerSwitcher.setDisplayedChild(1);
            String text = activity.getString(R.string.resume);
            showProgress(resState.getDownloadProgress(), resState.getDownloadTotal(), text, false);
        } else if (resState.getState() == ResourceState.State.CONNECTING_FAILURE) {
            footerSwitcher.setDisplayedChild(1);
            String text = activity.getString(R.string.download_network_connecting_failure);
            // With no total, a 0-of-100 bar is drawn, so the failure text sits over an empty bar.
            if (resState.getDownloadTotal() > 0) {
                showProgress(resState.getDownloadProgress(), resState.getDownloadTotal(), text, false);
            } else {
                showProgress(0, 100, text, false);
            }
        } else if (resState.getState() == ResourceState.State.FILE_DELETE) {
            // The button offers a fresh download. updateInstalledState may still switch it to
            // update or open if the package is installed.
            footerSwitcher.setDisplayedChild(0);
            actionButton.setText(R.string.file_deleted_and_restart);
            actionButton.getBackground().setLevel(0);
            actionButton.setTextColor(-1);
            updateInstalledState(game);
        } else if (resState.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            footerSwitcher.setDisplayedChild(0);
            String text = String.format(activity.getString(R.string.download_size), game.appsize);
            actionButton.setText(text);
            actionButton.getBackground().setLevel(0);
            actionButton.setTextColor(-1);
            updateInstalledState(game);
        } else if (resState.getState() == ResourceState.State.UNZIP_NOT_START) {
            // The delete icon is hidden and the progress hint's listener removed. Both come back
            // only through the unzip-complete message.
            footerSwitcher.setDisplayedChild(0);
            actionButton.setText(R.string.unzipAndInstall);
            actionButton.getBackground().setLevel(1);
            progressHint.setOnClickListener(null);
            deleteIcon.setVisibility(View.INVISIBLE);
            resetProgress();
            updateInstalledState(game);
        } else if (resState.getState() == ResourceState.State.UNZIP_START) {
            footerSwitcher.setDisplayedChild(1);
            progressHint.setText(R.string.download_unzip_starting);
        } else if (resState.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            footerSwitcher.setDisplayedChild(1);
            // Example: 30 of 120 units unzipped gives 0.25, shown as 25. With a zero total nothing
            // is redrawn, so the previous text and bar stay.
            if (resState.getUnzipTotal() > 0) {
                float percent = (float) resState.getUnzipProgress() / (float) resState.getUnzipTotal();
                String unzip_text = String.format(activity.getString(R.string.unzip_percent),
                        (int) (percent * 100));
                showProgress(resState.getUnzipProgress(), resState.getUnzipTotal(), unzip_text, false);
            }
        } else if (resState.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            footerSwitcher.setDisplayedChild(0);
            actionButton.setText(R.string.installing);
            // The listener is removed while the install runs. The 2049 and 2050 handlers reattach
            // downloadClickListener.
            actionButton.setOnClickListener(null);
            actionButton.getBackground().setLevel(2);
            actionButton.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_green));
        } else if (resState.getState() == ResourceState.State.SUCCESS) {
            footerSwitcher.setDisplayedChild(0);
            // A finished app-type file offers install, and any other file type offers open. An
            // installed package then turns the button into update or open.
            if (GameInfo.isAppType(game.downFileType)) {
                actionButton.setText(R.string.install);
                actionButton.getBackground().setLevel(1);
            } else {
                actionButton.setText(R.string.open);
                actionButton.getBackground().setLevel(2);
                actionButton.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_green));
            }
            updateInstalledState(game);
        } else if (resState.getState() == ResourceState.State.INIT) {
            footerSwitcher.setDisplayedChild(0);
            String text = String.format(activity.getString(R.string.download_size), game.appsize);
            actionButton.setText(text);
            resetProgress();
            updateInstalledState(game);
        } else {
            footerSwitcher.setDisplayedChild(1);
            if (resState.getDownloadTotal() > 0) {
                String size = FormatUtils.formatPercent(resState.getDownloadProgress(),
                        resState.getDownloadTotal(), 0);

                if (GameInfo.isFreeCdnDownload(gameDetail.gameinfo.cdnUrls3)) {
                    showProgress(resState.getDownloadProgress(), resState.getDownloadTotal(), activity
                            .getString(R.string.free_cdn_download_tip) + size,
                            false);
                } else {
                    // The literal means "Downloading" and is followed by the formatted percentage.
                    showProgress(resState.getDownloadProgress(), resState.getDownloadTotal(), "下载中" + size, true);
                }
            } else {
                progressHint.setText(R.string.download_task_waiting);
                resetProgress();
            }
        }
    }

    /**
     * Acts only when the package is installed. When an update is available, only the text changes
     * and the caller's level and colour stay. Otherwise the button becomes the green open button.
     * An app that is not installed keeps the caller's text.
     */
    private void updateInstalledState(GameInfo game) {
        if (AndroidApkPackage.isPackageInstalled(activity, game.packname) == true) {
            boolean hasNewVersion = AndroidApkPackage.isUpdateAvailable(
                    activity, game.packname, game.versionCode);
            if (hasNewVersion) {
                actionButton.setText(R.string.update);
            } else {
                actionButton.setText(R.string.open);
                actionButton.getBackground().setLevel(2);
                actionButton.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_green));
            }
        }
    }

    /**
     * The green flag picks the progress drawable and hint colour, but only when no theme was
     * applied. The text and values are set in every case.
     */
    private void showProgress(long progress, long total, String text, boolean green) {
        Pair<Integer, Integer> fraction = FormatUtils.toProgressPair(progress, total);
        progressHint.setText(text);
        progressBar.setMax(fraction.second);
        progressBar.setProgress(fraction.first);
        if (!themeApplied) {
            if (green) {
                progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.bg_gdetail_download_green));
                progressHint.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_text_green));
            } else {
                progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.bg_gdetail_download_yellow));
                progressHint.setTextColor(activity.getResources().getColor(R.color.home_gdetail_down_text_yellow));
            }
        }
    }

    /**
     * Sets an empty 0-of-100 bar. The hint text is left for the caller to set.
     */
    private void resetProgress() {
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    /**
     * Called only from the progress-hint tap on the non-queued path, after the helper call, so it
     * reads the flag as that call left it.
     */
    private void reportClickStats() {
        // One tap logs either the pause or the continue event. DownloadingCancelFilter sets resume
        // when the tap paused a running download; a started download clears it.
        if (gameDetail.gameinfo.resume) {
            StatisticsManager.getInstance().logEvent("click_app_detail_pause");
        } else {
            StatisticsManager.getInstance().logEvent("click_app_detail_continue");
        }
    }

    private void showErrorNotice(String text) {
        // errorNoticeDue is computed at the top of updateDownloadState, so this must be called
        // within the same pass to see the current value.
        if (errorNoticeDue) {
            ActivityLauncher.showNotice(activity, text);
        }
    }

    private void startDownload(@NonNull GameInfo gameInfo) {
        // A bookable game opens the booking dialog with bookChannel and is not downloaded.
        // Otherwise cancelRequested is reset, the search key copied, the download started with a
        // fresh listener, the footer redrawn and the click logged.
        Preconditions.checkNotNull(gameInfo);
        if (gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
            AppBookDialog.showBookDialog(activity, gameInfo.appid, gameInfo.appBook, bookChannel);
        } else {
            cancelRequested = false;
            // An empty or null key leaves any searchGameKey the game already carries untouched.
            if (!TextUtils.isEmpty(resourceSearchKey)) {
                gameInfo.searchGameKey = resourceSearchKey;
            }
            DownloadListener2 downloadListener = GameResourceHelper.createDownloadListener(activity, gameInfo);
            resourceHelper.startDownload(gameInfo, downloadListener);
            updateButtons(gameInfo);
            StatisticsManager.getInstance().logEvent("click_app_detail_download");
        }
    }

    /**
     * Public so the save event can also be forwarded from outside. Saves for other appids are
     * ignored, and info is expected to be non-null.
     */
    public void onDownloadInfoSaved(ResDbInfo info, Object userData) {
        if (gameDetail != null && info.appid == gameDetail.gameinfo.appid) {
            updateButtons(gameDetail.gameinfo);
            Logger.i(TAG, "onSaveDownloadGameInfoCallback...");
        }
    }

    /**
     * Events are matched against gameId from the constructor. The new status is written into the
     * bound game's booking info, and only the booking button is redrawn, not the whole footer.
     * This assumes bindGame has run and the game carries booking info.
     */
    private void updateBookStatus(long appId, int bookStatus) {
        if (appId == gameId) {
            gameDetail.gameinfo.appBook.setUserBookStatus(bookStatus);
            updateBookButton(gameDetail.gameinfo.appBook);
        }
    }
}
