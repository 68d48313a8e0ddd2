/*
 * Keeps an in-memory queue of games whose download waits for Wi-Fi, and starts the queued
 * downloads when a connectivity event reports Wi-Fi. Adding a game also stores a download record
 * for it in DownloadDbHelper if none exists. The constructor registers two callbacks with
 * EventNotifyCenter. The first handles connectivity changes. The second handles order message 520:
 * when a download fails with a NetworkException, it restarts or queues that download, then checks
 * Wi-Fi again 3 s later. The activation dialog lets the user skip the wait: its confirm starts the
 * download on the current network and removes the game from the queue.
 */
package com.welvavan.module.game;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.LinkResult;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.data.profile.KingCardToggle;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.exception.NetworkException;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.settings.SettingsFlags;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.textview.spannable.SpannableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SmartDownloadHandler {

    private static final String TAG = "SmartDownloadHandler";

    /**
     * Created lazily by getInstance under the class lock, so the callbacks are registered only
     * once.
     */
    private static SmartDownloadHandler instance;

    public static synchronized SmartDownloadHandler getInstance() {
        if (instance == null) {
            instance = new SmartDownloadHandler();
        }
        return instance;
    }

    /**
     * A synchronized list makes single calls atomic, but iteration must hold the list's monitor,
     * as findByAppId and startWaitingDownloads do. Insertion order is the order in which downloads
     * later start.
     */
    private List<GameInfo> pendingGames = Collections.synchronizedList(new ArrayList<GameInfo>());

    /**
     * Field initializers, including the two callback fields declared further down, run before this
     * body, so neither reference is null at registration.
     */
    private SmartDownloadHandler() {
        EventNotifyCenter.add(NetworkEvents.class, wifiCallback);
        EventNotifyCenter.add(OrderController.class, errorCallback);
    }

    /**
     * Duplicates are detected with GameInfo.equals through contains. A duplicate returns false and
     * causes no database write or event. A new game is appended, recorded, and announced with
     * NetworkEvents event 270. TopicEvents event 1795 is posted only when smartDownloadStats is
     * true and searchGameKey is non-empty.
     */
    public boolean addGame(GameInfo item, boolean smartDownloadStats) {
        boolean modified = false;
        if (!pendingGames.contains(item)) {
            pendingGames.add(item);

            saveRecord(item);
            EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, false);
            if (smartDownloadStats && !StringUtils.isEmpty(item.searchGameKey)) {
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1795, item.searchGameKey);
            }

            modified = true;
        }
        return modified;
    }

    /**
     * Inserts a record with downloadStatus 0 only when none exists for the appid; an existing
     * record is left unchanged.
     */
    private void saveRecord(GameInfo item) {
        ResDbInfo appInfo = DownloadDbHelper.getInstance().queryRecord(item.appid);
        if (appInfo == null) {
            appInfo = ResDbInfo.getDbInfo(item);
            appInfo.downloadStatus = 0;
            appInfo.actualName = GameInfo.getFileName(item);
            DownloadDbHelper.getInstance().insertRecord(appInfo);
        }
    }

    public boolean removeGame(GameInfo game) {
        boolean modified = pendingGames.remove(game);
        return modified;
    }

    public void clearAll() {
        pendingGames.clear();
    }

    /**
     * Matches by appid rather than equals, so its answer can differ from the duplicate check in
     * addGame.
     */
    public boolean containsGame(@NonNull GameInfo game) {
        return containsAppId(game.appid);
    }

    public boolean containsAppId(long appId) {
        return findByAppId(appId) != null;
    }

    /**
     * Linear scan under the list's lock; returns the first game with the appid, or null when none
     * matches.
     */
    public GameInfo findByAppId(long appId) {
        GameInfo target = null;
        synchronized (pendingGames) {
            for (GameInfo gameInfo : pendingGames) {
                if (gameInfo.appid == appId) {
                    target = gameInfo;
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Returns a copy, so callers can iterate without locking, and changes to the copy never reach
     * the queue.
     */
    public List<GameInfo> getPendingList() {
        return new ArrayList<>(pendingGames);
    }

    public int getPendingCount() {
        return pendingGames.size();
    }

    /**
     * Builds and shows the dialog, then wires its buttons; the game stays queued unless confirm
     * succeeds.
     */
    public void showActivationDialog(final Activity context, final GameInfo info) {
        final Dialog dialog = new Dialog(context, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_download_free_cdn_activation, null);
        TextView activeKingCard = (TextView) layout.findViewById(R.id.tv_active_kingcard);
        KingCardToggle kingCardToggle = UserDataManager.getInstance().getKingCardToggle();
        // The King card line is shown only when a toggle exists and enables CDN activation;
        // otherwise it is hidden.
        if (kingCardToggle != null && kingCardToggle.isOpenCdnActivation()) {
            activeKingCard.setVisibility(View.VISIBLE);
            // Span 5 to 9 covers the last four characters; tapping them opens the activation
            // screen and closes the dialog.
            SpannableUtils.create(activeKingCard, "王卡用户，激活免流")
                    .colorSpan(5,9, Color.parseColor("#14C7E8"))
                    .clickSpan(5, 9, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.openFreeCdnActivation(context);
                            DialogWindowUtil.dismissSafely(context, dialog);
                        }
                    })
                    .done();
        } else {
            activeKingCard.setVisibility(View.GONE);
        }
        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView commit = (TextView) layout.findViewById(R.id.tv_confirm);
        dialog.setContentView(layout);
        DialogWindowUtil.showSafely(context, dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogWindowUtil.dismissSafely(context, dialog);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a message is shown and the game stays queued.
                // Otherwise the download starts, the game leaves the queue and event 270 is
                // posted.
                DialogWindowUtil.dismissSafely(context, dialog);
                if (!NetworkUtils.isNetworkConnected(context)) {
                    ActivityLauncher.showMessage(context, "当前没有网络，请稍后重试!");
                } else {
                    startDownload(info);
                    pendingGames.remove(info);
                    EventNotifyCenter.notifyEvent(NetworkEvents.class, 270, false);
                }
            }
        });
    }

    /**
     * Starts a game waiting for Wi-Fi: the activation dialog asks first, and its confirm starts
     * the download over the current network and takes the game out of the queue.
     */
    public void startDownload(Activity context, GameInfo info) {
        showActivationDialog(context, info);
    }

    /**
     * A null game is ignored. The download is submitted only when
     * SettingsFlags.isAlwaysSupported() holds, and its Wi-Fi, virus, compatibility and
     * multi-upgrade checks are turned off. The source statistics are reported whether or not the
     * download was submitted.
     */
    private void startDownload(GameInfo info) {
        if (info != null) {
            if (SettingsFlags.isAlwaysSupported()) {
                DownloadTaskParams params = DownloadTaskParams.Builder.newBuilder().setGameInfo(info)
                        .setCheckMultiUpgrade(false)
                        .setCheckCompatible(false)
                        .setCheckWifi(false)
                        .setCheckVirus(false)
                        .setIgnoreAndroidDataAuth(true)
                        .setStatSmartDownload(false)
                        .build();
                ResourcePool.getInstance().download(params);
            }
            reportDownloadSource(info);
        }
    }

    /**
     * 统计下载来源：Wifi 为 smart，移动网络为 mob；来自应用更新页时另报更新统计
     */
    private void reportDownloadSource(GameInfo item) {
        // With no connection at all, no bizname is reported; the update statistics depend only on
        // tongjiPage.
        if (NetworkUtils.isWifiConnected(AppConfig.getInstance().getAppContext())) {
            reportBizStatistics("smart");
        } else if (NetworkUtils.isNetworkConnected(AppConfig.getInstance().getAppContext()))
            reportBizStatistics("mob");
        if ("app_update_page".equals(item.tongjiPage)) {
            reportAppUpdate(item);
        }
    }

    /**
     * 上报统计 -- bizname
     */
    public void reportBizStatistics(String status) {
        // Sends a single bizname property whose value is the given status.
        Properties bizname = new Properties();
        bizname.put("bizname", status);
        StatisticsManager.getInstance().reportBiz(bizname);
        Logger.v(TAG, "properties json " + bizname);
    }

    private void reportAppUpdate(GameInfo item) {
        // The update count is always reported; the detailed event is sent only when package name,
        // version and title are all non-null.
        Properties propertiesCount = StatisticsManager.createProperties("update-count");
        StatisticsManager.getInstance().reportCount(propertiesCount);
        if (item != null && item.packname != null && item.appversion != null && item.getAppTitle() != null) {
            Properties properties = StatisticsManager.createProperties("update");
            properties.put("packagename", item.packname);
            properties.put("versioncode", item.appversion);
            properties.put("title", item.getAppTitle());
            properties.put("appid", item.appid);
            Logger.v(TAG, "properties json" + properties);
            StatisticsManager.getInstance().reportEvent(properties);
        }
    }

    /**
     * Acts on the first link result whose throwable is a NetworkException; the break keeps it to
     * one restart attempt and one delayed check per message.
     */
    private CallbackHandler errorCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 520)
        public void onReceiveError(@NonNull Order order, @NonNull OrderState orderState) {
            List<LinkResult> linkResult = orderState.getLinkResults();
            for (LinkResult result : linkResult) {
                Throwable t = result.getThrowable();
                if (t != null && t instanceof NetworkException) {
                    Logger.i(TAG, "smart handler recv download error");
                    resumeMatchingDownload(order);
                    // After 3000 ms the current Wi-Fi state is read again, so if Wi-Fi is back by
                    // then, the queue (which may now hold this game) is drained.
                    AppConfig.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startWaitingDownloads(NetworkUtils.isWifiConnected(AppConfig.getInstance().getAppContext()));
                        }
                    }, 3000);
                    break;
                }
            }
        }
    };

    private CallbackHandler wifiCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveSmartDownload(boolean isWifi) {
            Logger.w(TAG, "recv wifi available " + isWifi);
            startWaitingDownloads(isWifi);
        }
    };

    /**
     * Scans every stored record and skips null orders and MP4, RMVB and MP3 files. It acts only on
     * a paused or errored order equal to errorOrder, and stops after that one. If Wi-Fi is
     * connected, it does nothing. Example: an errored order on mobile data with a free-CDN
     * cdnUrls3 restarts after 1500 ms; without one it is queued and waits for Wi-Fi.
     */
    private void resumeMatchingDownload(Order errorOrder) {
        List<ResDbInfo> gameInfos = DownloadDbHelper.getInstance().queryAll();
        for (ResDbInfo info : gameInfos) {
            Order order = OrderFactory.createResOrder(info);
            if (order == null) {
                continue;
            }
            if (order.getFileType() == FileType.MP4 || order.getFileType() == FileType.RMVB || order.getFileType() == FileType.MP3) {
                continue;
            }
            ResourceState state = ResourcePool.getInstance().getGameState(ResDbInfo.getInfo(info));
            if ((state.getState() == ResourceState.State.DOWNLOAD_PAUSE ||
                    state.getState() == ResourceState.State.DOWNLOAD_ERROR)) {

                if (!order.equals(errorOrder)) {
                    continue;
                }
                if (NetworkUtils.isWifiConnected(AppConfig.getInstance().getAppContext()) &&
                        NetworkUtils.isNetworkConnected(AppConfig.getInstance().getAppContext())) {
                    continue;
                }
                final GameInfo gameInfo = ResDbInfo.getInfo(info);
                if (GameInfo.isFreeCdnDownload(gameInfo.cdnUrls3)) {
                    AppConfig.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownload(gameInfo);
                        }
                    }, 1500);
                } else {
                    addGame(gameInfo, false);
                }
                break;
            }
        }
    }

    private void startWaitingDownloads(boolean isWifi) {
        if (isWifi) {
            List<GameInfo> waiting;
            // Copying and clearing under one lock means concurrent calls never start the same game
            // twice. Games added while the downloads start stay queued for the next Wi-Fi event.
            synchronized (pendingGames) {
                waiting = new ArrayList<>(pendingGames);
                pendingGames.clear();
            }
            Logger.w(TAG, "download smart waiting game  " + StringUtils.listToString(waiting));
            for (GameInfo item : waiting) {
                startDownload(item);
            }
        }
    }

}
