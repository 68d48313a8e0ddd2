/*
 * Shows the movie and video downloads as a list split into unfinished and completed orders, with
 * an empty-state tip and button when there are none. Four callback handlers are registered with
 * EventNotifyCenter in onCreate and removed in onDestroy. onCreateView builds the adapter and
 * calls reloadData. reloadData rebuilds the shared lists from DownloadDbHelper records, keeps
 * download types 1 and 2, splits them by ResourcePool state and hands them to the adapter. Each
 * event then causes a full reload, a reload throttled to one per two seconds, or just an adapter
 * repaint.
 */
package com.welvavan.ui.download;

import com.skin.theme.ThemeDelegate;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.widget.listview.InnerListView;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影下载中心Fragment
 * 按资源类型显示下载的电影视频
 */
public class MovieOrderFragment extends BaseThemeFragment {
    private static final String TAG = "MovieOrderFragment";

    private View rootView;

    private RelativeLayout emptyTipView;
    private InnerListView listView;

    private DownloadOrderAdapter downloadAdapter;

    /**
     * Holds every database record, not only movie ones. The three order lists below hold only
     * movie orders, and allOrders is the union of unfinishedOrders and completedOrders. reloadData
     * refills all four in place after clearCache.
     */
    private List<ResDbInfo> resDbInfos = new ArrayList<>();
    private List<Order> allOrders = new ArrayList<>();
    private List<Order> unfinishedOrders = new ArrayList<>();
    private List<Order> completedOrders = new ArrayList<>();

    /**
     * Picks where the empty-state button goes: true opens home tab 0, and false opens the category
     * list.
     */
    private boolean hasLinkedResource = false;

    /**
     * The elapsedRealtime of the last throttled adapter repaint. Zero means none has happened yet,
     * so the first call always goes through.
     */
    private long lastNotifyTime = 0;

    /**
     * Same as lastNotifyTime, but for throttled full reloads.
     */
    private long lastRefreshTime = 0;

    public static MovieOrderFragment newInstance() {
        MovieOrderFragment instance = new MovieOrderFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers stay registered from onCreate until onDestroy, so they span any recreation
        // of the view in between.
        EventNotifyCenter.add(DbTypeCodes.class, downloadInfoHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadTaskHandler);
        EventNotifyCenter.add(TopicEvents.class, virtualAppHandler);
        EventNotifyCenter.add(OrderController.class, taskStatusHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_download_center, container, false);
        emptyTipView = rootView.findViewById(R.id.noResTip);
        listView = rootView.findViewById(R.id.listViewData);

        downloadAdapter = new DownloadOrderAdapter(getActivity());
        listView.setAdapter(downloadAdapter);

        // After launching the next screen, the click also finishes the hosting activity.
        rootView.findViewById(R.id.btnGoRes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasLinkedResource) {
                    ActivityLauncher.openHomeTabIndex(getActivity(),0);
                } else {
                    ActivityLauncher.openCategoryList(getActivity(),1,36,"电影");

                }
                getActivity().finish();
            }
        });

        // Loads before returning the view, so the list or the empty tip is correct on first
        // display.
        reloadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(downloadInfoHandler);
        EventNotifyCenter.remove(virtualAppHandler);
        EventNotifyCenter.remove(downloadTaskHandler);
        EventNotifyCenter.remove(taskStatusHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onCreateView has run.
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rebuilds everything from scratch on each call. The adapter receives all database records,
     * not just the movie ones, plus the pending list from SmartDownloadHandler and the two split
     * lists. The empty check uses allOrders, so records that are not movies, or that give no
     * order, still show the empty tip.
     */
    private void reloadData() {
        // Must run first because the lists are only appended to. Without it, every reload would
        // duplicate entries.
        clearCache();

        resDbInfos.addAll(DownloadDbHelper.getInstance().queryAll());
        categorizeOrders(resDbInfos);

        if (StringUtils.isEmpty(allOrders)) {
            listView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            downloadAdapter.setDownloadRecords(resDbInfos);
            downloadAdapter.refreshItems(SmartDownloadHandler.getInstance().getPendingList(),
                null,
                unfinishedOrders,
                completedOrders,
                true);
        }
    }

    /**
     * Turns each record into an Order and skips nulls and any downFileType other than 1 or 2.
     * Example: records of types 1, 2 and 3, where only type 1 is SUCCESS, give completed=[1],
     * unfinished=[2] and allOrders=[1,2], and type 3 is dropped.
     */
    private void categorizeOrders(List<ResDbInfo> Info) {
        for (ResDbInfo resDbInfo : Info) {
            Order order = OrderFactory.createResOrder(resDbInfo);
            if (order != null) {
                if (resDbInfo.downFileType == 1 || resDbInfo.downFileType == 2) {  // 电影类型
                    allOrders.add(order);
                    // Completion is read from ResourcePool's state for the record, not from a
                    // database field. Any state other than SUCCESS counts as unfinished.
                    ResourceState rs = ResourcePool.getInstance().getGameState(ResDbInfo.getInfo(resDbInfo));
                    if (rs.getState() == ResourceState.State.SUCCESS) {
                        completedOrders.add(order);
                    } else {
                        unfinishedOrders.add(order);
                    }
                }
            }
        }
    }
    /**
     * Repaints at most once per two seconds, and calls inside the window are dropped, not
     * deferred. Example: calls at 1000, 2500 and 3100 ms repaint at 1000, skip 2500 (1500 elapsed)
     * and repaint at 3100 (2100 > 2000). elapsedRealtime is monotonic, so wall-clock changes don't
     * affect the window.
     */
    public void notifyDataSetChanged() {
        if (lastNotifyTime == 0) {
            downloadAdapter.notifyDataSetChanged();
            lastNotifyTime = SystemClock.elapsedRealtime();
        } else {
            long current = SystemClock.elapsedRealtime();
            if (current - lastNotifyTime > 2 * 1000) {
                lastNotifyTime = current;
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same two-second throttle as notifyDataSetChanged, applied to reloadData. Skipped progress
     * reloads are not replayed, but the success, cancel and error events reload unconditionally.
     */
    public void refreshDataThrottled() {
        if (lastRefreshTime == 0) {
            reloadData();
            lastRefreshTime = SystemClock.elapsedRealtime();
        } else {
            long current = SystemClock.elapsedRealtime();
            if (current - lastRefreshTime > 2 * 1000) {
                lastRefreshTime = current;
                reloadData();
            }
        }
    }

    /**
     * Empties all four lists. The adapter only sees the change once reloadData passes new lists to
     * it.
     */
    private void clearCache() {
        resDbInfos.clear();
        allOrders.clear();
        unfinishedOrders.clear();
        completedOrders.clear();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themeSetter) {
        super.configureThemer(themeSetter);
        if (downloadAdapter != null) {
            ListViewSkinSetter listSetter = new ListViewSkinSetter(listView);
            listSetter.bindAdapter(downloadAdapter);
            themeSetter.add(listSetter);
        }
        Button btnGoRes = rootView.findViewById(R.id.btnGoRes);
        themeSetter.textColor((TextView) rootView.findViewById(R.id.tip1), android.R.attr.textColorSecondary)
            .textColor((TextView) rootView.findViewById(R.id.tip2), android.R.attr.textColorSecondary)
            .textColor(btnGoRes, android.R.attr.textColorPrimaryInverse)
            .backgroundColor(R.id.noResTip, R.attr.splitColorDim3)
            .backgroundDrawable(btnGoRes, R.attr.backgroundButtonSolidGreen);
    }

    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each message, whether a download start or a virtual app install state, triggers a full
     * unthrottled reload.
     */
    private CallbackHandler virtualAppHandler = new CallbackHandler() {
        @MessageHandler(message = 534)
        public void onWapDownload(String gid, String resId, String resName) {
            reloadData();
        }

        @MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String resId, long gid) {
            reloadData();
        }

        @MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String resId, long gid) {
            reloadData();
        }

        @MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String resId, long gid) {
            reloadData();
        }
    };

    /**
     * Reacts to database change messages, where each save, status or path update reloads the list.
     * The message 2 handler has an empty body, so that message changes nothing here.
     */
    private CallbackHandler downloadInfoHandler = new CallbackHandler() {
        @MessageHandler(message = 2)
        public void onRecvDownloadInfo(boolean isSucc, List<ResDbInfo> datas, Object tag) {
        }

        @MessageHandler(message = 1)
        public void onRecvSaveInfo(boolean isSucc, ResDbInfo data, Object tag) {
            reloadData();
        }

        @MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean isSucc, long id, Object tag) {
            reloadData();
        }

        @MessageHandler(message = 4)
        public void onRecvUpdateDownloadStatus(boolean isSucc, long id, int state, Object tag) {
            reloadData();
        }

        @MessageHandler(message = 5)
        public void onRecvUpdatePath(boolean isSucc, long id, String path, Object tag) {
            reloadData();
        }
    };

    /**
     * Progress messages reload through the throttle, since they can arrive many times a second.
     * Success, cancel, error and explicit reload messages reload at once.
     */
    private CallbackHandler downloadTaskHandler = new CallbackHandler() {
        @MessageHandler(message = 258)
        public void onProgress(String taskKey, String downUrl, DownloadProgressInfo progress) {
            refreshDataThrottled();
        }

        @MessageHandler(message = 256)
        public void onDownloadSucc(String taskKey, String downUrl) {
            reloadData();
        }

        @MessageHandler(message = 259)
        public void onDownloadCancel(String taskKey, String downUrl) {
            reloadData();
        }

        @MessageHandler(message = 257)
        public void onDownloadError(String taskKey, String downUrl, Object msg) {
            reloadData();
        }

        @MessageHandler(message = 261)
        public void onReload() {
            reloadData();
        }
    };

    /**
     * These status messages only repaint the adapter with the current lists and never requery the
     * database. Unzip progress goes through the throttled notifyDataSetChanged, and the others
     * repaint immediately.
     */
    private CallbackHandler taskStatusHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            downloadAdapter.notifyDataSetChanged();
        }

        @MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            downloadAdapter.notifyDataSetChanged();
        }

        @MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            notifyDataSetChanged();
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            downloadAdapter.notifyDataSetChanged();
        }

        @MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            downloadAdapter.notifyDataSetChanged();
        }
    };
}
