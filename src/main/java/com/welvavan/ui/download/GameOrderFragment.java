/*
 * Lists the user's game downloads in a single list, or an empty-state panel with an explore
 * button. refreshList reads every record from DownloadDbHelper and classifyOrders splits them into
 * unstarted records, pending orders and done orders. These go to DownloadOrderAdapter together
 * with SmartDownloadHandler's pending list. Events that can change list membership call
 * refreshList; pure progress events only redraw the adapter, and unzip progress is limited to one
 * redraw per two seconds. Handlers are registered in onCreate but the views exist only after
 * onCreateView, which is why refreshList checks them first.
 */
package com.welvavan.ui.download;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.SmartDownloadHandler;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.widget.listview.InnerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameOrderFragment extends BaseThemeFragment {

    private static final String TAG = "GameOrderFragment";

    private View rootView;

    private InnerListView listView;
    private RelativeLayout emptyTip;

    /**
     * Created in onCreateView, so it is null before the view exists. Several handlers call it
     * without a check.
     */
    private DownloadOrderAdapter orderAdapter;

    /**
     * Timestamps from SystemClock.elapsedRealtime in milliseconds. A value of 0 means the
     * throttled call has never run.
     */
    private long lastNotifyTime = 0;
    private long lastRefreshTime = 0;

    public static GameOrderFragment newInstance() {
        return new GameOrderFragment();
    }

    /**
     * Reused across refreshes. clearCache empties these four lists, while unstartedInfos is
     * cleared separately at the start of classifyOrders.
     */
    private List<ResDbInfo> dbInfos = new ArrayList<>();
    private List<Order> allOrders = new ArrayList<>();
    private List<Order> pendingOrders = new ArrayList<>();
    private List<Order> doneOrders = new ArrayList<>();

    /**
     * Patch-type records, or records without an order, that have no downloaded bytes and are not
     * queued in SmartDownloadHandler.
     */
    private List<ResDbInfo> unstartedInfos = new ArrayList<>();

    /**
     * Registered under TopicEvents. Installing, finished and failed app installs all rebuild the
     * list.
     */
    private CallbackHandler virtualAppHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String url, long id) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String url, long id) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String url, long id) {
            refreshList();
        }
    };

    /**
     * Database events for saved records, status changes and path updates can all change which
     * group a record belongs to, so each one rebuilds the list.
     */
    private CallbackHandler downloadInfoHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3)
        public void onRecvDownloadInfo(boolean succ, long appid, Object resDbInfo) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 1)
        public void onRecvSaveInfo(boolean succ, ResDbInfo info, Object update) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 4)
        public void onRecvUpdateDownloadStatus(boolean succ, long appid, int oldstatus, Object newstate) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 5)
        public void onRecvUpdatePath(boolean succ, long appid, String filepath, Object filepathold) {
            Logger.v(TAG, "onRecvUpdatePath succ = " + succ + ", appid = " + appid + ", filepath = " + filepath);
            refreshList();
        }
    };

    private CallbackHandler noopsycheHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean bSucc) {
            refreshList();
        }
    };

    /**
     * Prepare, cancel, finish and error change which orders exist or where they belong, so they
     * rebuild the list. The remaining task and unzip events only redraw the current rows.
     */
    private CallbackHandler orderHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            orderAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            orderAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            orderAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            orderAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            orderAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            // Unzip progress can arrive many times a second, so it goes through the two-second
            // throttle instead of redrawing directly.
            notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            orderAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            orderAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribed before any view exists. Events arriving before onCreateView are dropped by
        // refreshList's guard, and onCreateView rebuilds the list itself.
        EventNotifyCenter.add(DbTypeCodes.class, downloadInfoHandler);
        EventNotifyCenter.add(NetworkEvents.class, noopsycheHandler);
        EventNotifyCenter.add(TopicEvents.class, virtualAppHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_download_center, container, false);

        emptyTip = (RelativeLayout) rootView.findViewById(R.id.noResTip);

        listView = (InnerListView) rootView.findViewById(R.id.listViewData);

        // A new adapter is created for each created view, so it always matches the current
        // listView.
        orderAdapter = new DownloadOrderAdapter(getActivity());
        listView.setAdapter(orderAdapter);

        // 空布局界面点击事件
        rootView.findViewById(R.id.btnGoRes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends a broadcast selecting home index 0, then finishes the host activity,
                // leaving the download center.
                PushBroadcasts.sendSetHomeIdxBroadcast(0);
                StatisticsManager.getInstance().recordEvent("click_download_manager_begin_explore");

                getActivity().finish();
            }
        });

        // First fill, done now that listView, emptyTip and orderAdapter are all assigned.
        refreshList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, since download states may have changed while the fragment was
        // paused.
        if(orderAdapter != null){
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same four handlers registered in onCreate.
        EventNotifyCenter.remove(downloadInfoHandler);
        EventNotifyCenter.remove(virtualAppHandler);
        EventNotifyCenter.remove(noopsycheHandler);
        EventNotifyCenter.remove(orderHandler);
    }

    private void refreshList() {
        // Events may arrive before onCreateView; onCreateView rebuilds the list itself.
        if (listView == null || emptyTip == null || orderAdapter == null) {
            return;
        }

        // Rebuilds from scratch each time. Without clearing, every event would append duplicate
        // records and orders.
        clearCache();

        dbInfos.addAll(DownloadDbHelper.getInstance().getAllResDbInfos());
        classifyOrders(dbInfos);

        // pendingOrders and doneOrders are subsets of allOrders, so the list counts as empty only
        // when the smart-download queue, the unstarted records and allOrders are all empty.
        boolean isEmpty = StringUtils.isEmpty(SmartDownloadHandler.getInstance().getPendingList())
                && StringUtils.isEmpty(unstartedInfos) && StringUtils.isEmpty(allOrders);

        if (isEmpty) {
            listView.setVisibility(View.GONE);
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter receives every record, including patch types, and the split groups
            // separately.
            orderAdapter.setDownloadRecords(dbInfos);

            // Both lists are rebuilt on every call, so each is reversed exactly once relative to
            // the database order. For example, pending A, B, C are shown as C, B, A.
            Collections.reverse(pendingOrders);
            Collections.reverse(doneOrders);
            orderAdapter.refreshItems(SmartDownloadHandler.getInstance().getPendingList(), unstartedInfos, pendingOrders, doneOrders, true);
        }
    }

    /**
     * Sorts each record into one bucket. Non-patch records that have an order go to allOrders, and
     * from there to doneOrders or pendingOrders. Every other record is a candidate for
     * unstartedInfos.
     */
    private void classifyOrders(List<ResDbInfo> dbInfos) {
        unstartedInfos.clear();

        for (ResDbInfo dbInfo : dbInfos) {

            Order order = OrderFactory.createResOrder(dbInfo);

            GameInfo gameInfo = ResDbInfo.getInfo(dbInfo);

            ResourceState state = ResourcePool.getInstance().getGameState(gameInfo);

            // downFileType 1 and 2 are kept out of this branch, mirroring the patch split in the
            // activity.
            if (order != null && dbInfo.downFileType != 1
                    && dbInfo.downFileType != 2) {
                allOrders.add(order);
                // Same done rule as the activity: success, any unzip stage including an error, or
                // a qualifying deleted-file state.
                if (state.getState() == ResourceState.State.SUCCESS
                        || state.getState() == ResourceState.State.UNZIP_NOT_START
                        || state.getState() == ResourceState.State.UNZIP_START
                        || state.getState() == ResourceState.State.UNZIP_PROGRESSING
                        || state.getState() == ResourceState.State.UNZIP_COMPLETE
                        || state.getState() == ResourceState.State.UNZIP_ERROR
                        || isFileDeletedUninstalled(state, dbInfo)) {
                    doneOrders.add(order);
                } else if (!SmartDownloadHandler.getInstance().containsGame(ResDbInfo.getInfo(dbInfo))){
                    pendingOrders.add(order);
                }
            } else if (state.getDownloadTotal() == 0 && !SmartDownloadHandler.getInstance().containsAppId(dbInfo.appid)) {
                unstartedInfos.add(dbInfo);
            }

        }
    }

    /**
     * Counts a deleted file as done only when an installed package has a version different from
     * the record's. FILE_DELETE_DOWNLOAD_COMPLETE always counts as done.
     */
    private boolean isFileDeletedUninstalled(ResourceState state, ResDbInfo dbInfo) {
        return (state.getState() == ResourceState.State.FILE_DELETE
                && AndroidApkPackage.isInstalled(getContext(), dbInfo.packname)
                && !AndroidApkPackage.isVersionMatch(getContext(), dbInfo.packname, dbInfo.versionCode))
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE;
    }

    /**
     * The first call redraws immediately. Later calls redraw only if more than 2000 ms have passed
     * since the last accepted one, so calls at 0, 1500 and 2100 ms redraw at 0 and 2100. Dropped
     * calls are not replayed later.
     */
    public void notifyDataSetChanged() {
        if (lastNotifyTime == 0) {
            orderAdapter.notifyDataSetChanged();
            lastNotifyTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastNotifyTime > 2000) {
                lastNotifyTime = curr;
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the same two-second rule as notifyDataSetChanged, but applies it to a full refreshList.
     */
    public void throttledRefresh() {
        if (lastRefreshTime == 0) {
            refreshList();
            lastRefreshTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastRefreshTime > 2000) {
                lastRefreshTime = curr;
                refreshList();
            }
        }
    }

    /**
     * Leaves unstartedInfos alone; classifyOrders clears that list itself.
     */
    private void clearCache() {
        dbInfos.clear();
        allOrders.clear();
        pendingOrders.clear();
        doneOrders.clear();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        // The list skin setter is added only once the adapter exists, that is after onCreateView.
        if (orderAdapter != null) {
            ListViewSkinSetter viewGroupSetter = new ListViewSkinSetter(listView);
            viewGroupSetter.setAdapter(orderAdapter);
            builder.addSetter(viewGroupSetter);
        }

        // 空列表显示
        builder.setTextColorAttr((TextView) rootView.findViewById(R.id.tip1), R.attr.textColorTertiaryNew)
                .setTextColorAttr((TextView) rootView.findViewById(R.id.tip2), R.attr.textColorTertiaryNew)
                .setAttrForView(R.id.tip1, R.attr.backgroundDownloadGameEmpty, 0);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);

        // Redraws rows so the adapter's item views pick up the new theme.
        if (orderAdapter != null)
            orderAdapter.notifyDataSetChanged();
    }
}
