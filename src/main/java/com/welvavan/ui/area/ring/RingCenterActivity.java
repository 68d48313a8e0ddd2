/*
 * Shows one list that merges rings fetched from RingService with rings recorded in the local
 * download database, and keeps it current as downloads, orders and favourites change. onCreate
 * registers four handlers and starts two asynchronous loads; the service result fills ringList,
 * while the database result fills dbInfoList and the derived orderList and downloadedRingList, and
 * each pushes its data into RingCenterAdapter. Every database change event (save, delete, status,
 * path) re-runs the download query, so the list is rebuilt from the database rather than patched.
 * Progress events are throttled before redrawing, and onDestroy removes all handlers and stops the
 * shared ring player.
 */
package com.welvavan.ui.area.ring;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.RingInfoDb;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.BellsInfo;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingService;
import com.welvavan.module.TopicEvents;
import com.welvavan.resource.OrderFactory;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingCenterActivity extends HTBaseActivity
{
    private static final String TAG = RingCenterActivity.class.getSimpleName();

    private TextView emptyNotice;
    private ListView mListView;

    private Activity activity;
    private RingCenterAdapter adapter;
    /**
     * Rings from the service result.
     */
    private List<RingInfo> ringList = new ArrayList<>();
    /**
     * RingInfo copies of the database rows, with play state reset.
     */
    private List<RingInfo> downloadedRingList = new ArrayList<>();
    /**
     * Raw download rows from the database.
     */
    private List<RingDbInfo> dbInfoList = new ArrayList<>();
    /**
     * Orders built from the database rows.
     */
    private List<Order> orderList = new ArrayList<>();
    /**
     * The creation time in milliseconds, as a string; download results with any other tag are
     * ignored.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());


    private CallbackHandler ringHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 550)
        public void onRecvRingInfo(BellsInfo bellsInfo)
        {
            // A null or empty result keeps the previous ringList, but the empty notice is still
            // re-evaluated.
            if (bellsInfo != null && bellsInfo.ringlist.size() != 0) {
                ringList.clear();
                ringList.addAll(bellsInfo.ringlist);
                // Both lists are passed so the adapter can combine fetched rings with downloaded
                // ones.
                adapter.setRingData(ringList, downloadedRingList, true);
            }
            updateEmptyView();
        }

        @EventNotifyCenter.MessageHandler(message = 549)
        public void onRingFavorCheck(int ringId)
        {
            if (adapter != null) {
                adapter.updateRing(ringId);
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 551)
        public void playCount(int ringId)
        {
            if (adapter != null) {
                adapter.updateRing(ringId);
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4359)
        public void onRecvDownloadResult(boolean succ, String tag, RingInfo ringInfo, File pathFile)
        {
            if (requestTag.equals(tag)) {
                if (succ) {
                    // Same flag mapping as the category screen: 0 toast only, 1 call, 16 SMS, 256
                    // alarm, 4096 contacts screen; other flags do nothing.
                    if (ringInfo.flag == 0) {
                        ToastUtil.showShortToastIn(activity, "铃声下载完成！");
                    } else if (ringInfo.flag == 1) {
                        RingtoneSettings.getInstance().setCallRingtone(activity, pathFile.getAbsolutePath());
                    } else if (ringInfo.flag == 16) {
                        RingtoneSettings.getInstance().setSmsRingtone(activity, pathFile.getAbsolutePath());
                    } else if (ringInfo.flag == 256) {
                        RingtoneSettings.getInstance().setAlarmRingtone(activity, pathFile.getAbsolutePath());
                    } else if (ringInfo.flag == 4096) {
                        ActivityLauncher.openRingContacts(activity, pathFile.getAbsolutePath(), ringInfo);
                    }
                } else {
                    Logger.e(TAG, "download ring error!");
                    ToastUtil.showShortToastIn(activity, "下载失败,请重试！");
                }
            }
        }
    };

    private CallbackHandler downloadDbHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 9)
        public void onRecvDownloadInfo(boolean succ, List<RingDbInfo> infos, Object internalObj)
        {
            // A failed result leaves the previous download lists and adapter data as they
            // were.
            if (succ && infos != null) {
                Logger.d(TAG, "onRecvDownloadInfo data = " + infos);
                downloadedRingList.clear();
                orderList.clear();
                dbInfoList.clear();
                // The field now refers to the list passed in by the event rather than a copy.
                dbInfoList = infos;
                // Appends to orderList, which was cleared just above, so orders are not duplicated
                // across reloads.
                collectOrders(dbInfoList);
                adapter.setDownloadData(orderList, dbInfoList, true);

                // Each database row becomes one RingInfo, in database order.
                for (RingDbInfo ring : dbInfoList) {
                    downloadedRingList.add(RingDbInfo.getRingInfo(ring));
                }

                // Downloaded rows start with no click or play state, whatever the conversion
                // produced.
                downloadedRingList = resetRingStates(downloadedRingList);
                adapter.setRingData(ringList, downloadedRingList, true);
            }
            updateEmptyView();
        }

        @EventNotifyCenter.MessageHandler(message = 10)
        public void onRecvDelDownloadInfo(boolean succ, int id, Object internalObj)
        {
            // Ignores succ and re-reads all download rows, so the list reflects the database after
            // the change.
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }

        @EventNotifyCenter.MessageHandler(message = 8)
        public void onRecvSaveInfo(boolean succ, RingDbInfo info, Object internalObj)
        {
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }

        @EventNotifyCenter.MessageHandler(message = 11)
        public void onRecvUpdateDownloadStatus(boolean succ, int ringId, int status, Object internalObj)
        {
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }

        @EventNotifyCenter.MessageHandler(message = 12)
        public void onRecvUpdatePath(boolean succ, int ringId, String path, Object internalObj)
        {
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_favor);
        // All handlers are registered before loadRingData so that no reply can arrive unhandled.
        EventNotifyCenter.add(TopicEvents.class, ringHandler);
        EventNotifyCenter.add(DbTypeCodes.class, downloadDbHandler);
        EventNotifyCenter.add(NetworkEvents.class, progressHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);

        activity = this;

        setTitleText("铃声库");
        loadRingData();

        emptyNotice = (TextView) findViewById(R.id.tv_notice);
        mListView = (ListView) findViewById(R.id.listview_ring_center);
        // The adapter shares requestTag, which ties its downloads to the tag check in ringHandler.
        adapter = new RingCenterAdapter(activity, RingStatistics.RingTagLabels.RING_LIB, requestTag);
        mListView.setAdapter(adapter);
        // Both lists are still empty here, so the notice shows until data arrives.
        updateEmptyView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(ringHandler);
        EventNotifyCenter.remove(downloadDbHandler);
        EventNotifyCenter.remove(progressHandler);
        EventNotifyCenter.remove(orderHandler);
        RingMediaPlayer.getInstance().stop();
    }

    private void loadRingData()
    {
        // Both requests are asynchronous; their results come back through the registered handlers.
        RingService.getInstance().requestRingFavorList();
        RingInfoDb.getInstance().queryDownloadRingInfosAsync(new Object());
    }

    private List<RingInfo> resetRingStates(List<RingInfo> downloadedList)
    {
        // Flags are changed on the same objects, and the returned list holds those same objects.
        List<RingInfo> list = new ArrayList<>();
        for (RingInfo ring : downloadedList) {
            ring.everClick = false;
            ring.playing = false;
            list.add(ring);
        }
        return list;
    }

    private void collectOrders(List<RingDbInfo> dbInfos)
    {
        for (RingDbInfo ring : dbInfos) {
            RingInfo ringInfo = RingDbInfo.getRingInfo(ring);
            Order order = OrderFactory.createRingOrder(ringInfo);
            if (order != null) {
                orderList.add(order);
            }
        }
    }

    private void updateEmptyView()
    {
        // The notice shows only when both the database rows and the fetched rings are empty.
        if (StringUtils.isEmpty(dbInfoList) && StringUtils.isEmpty(ringList)) {
            emptyNotice.setVisibility(View.VISIBLE);
        } else {
            emptyNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Only progress events are throttled; success, cancel, error and reload redraw at once.
     */
    private CallbackHandler progressHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgressInfo progressInfo)
        {
            if (adapter != null) {
                updateDownloadProgress(url, progressInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path)
        {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path)
        {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String errorUrl, String path, Object internalObj)
        {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload()
        {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each order event simply redraws the list.
     */
    private CallbackHandler orderHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh()
        {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url)
        {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Zero means the list has not yet been refreshed for progress; it is never reset, so one
     * throttle window covers all downloads.
     */
    private long lastRefreshTime = 0;
    // Refreshes the list on the first progress event, then at most once every five seconds.
    public void updateDownloadProgress(String url, DownloadProgressInfo progressInfo)
    {
        if (lastRefreshTime == 0) {
            adapter.notifyDataSetChanged();
            lastRefreshTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            // Example: a refresh at 100000 ms elapsed; an event at 104000 is skipped (4000 is not
            // over 5000), an event at 105001 refreshes and becomes the new baseline.
            if (curr - lastRefreshTime > 5 * 1000) {
                lastRefreshTime = curr;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder)
    {
        super.configureTheme(builder);
        // The skin setter is bound to the adapter so rows get the new colours when the theme
        // changes.
        ListViewSkinSetter setter = new ListViewSkinSetter(mListView);
        setter.bindAdapter(adapter);
        builder.add(setter)
                .backgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .textColor(emptyNotice, android.R.attr.textColorSecondary);
    }
}
