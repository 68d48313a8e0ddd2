/*
 * Shows the user's downloaded ringtones in a list that is rebuilt from RingRecordCache records
 * whenever a database, download or reload event arrives. onCreate registers four callback handlers
 * with EventNotifyCenter, and onDestroy removes them and stops the RingMediaPlayer singleton, so
 * events are handled only between those two calls. refreshList clears three lists, refills them
 * with records, orders and RingInfo rows, and then either hands them to the adapter or shows the
 * empty tip. Progress and unzip events only redraw the adapter, and progress redraws are throttled
 * to at most one every five seconds. A tag made per instance lets the result handler skip
 * downloads that carry a different tag.
 */
package com.welvavan.ui.download;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.audio.RingMediaPlayer;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.OrderFactory;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.listview.InnerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 铃声下载列表
 */
public class RingOrderFragment extends BaseThemeFragment {

    private static final String TAG = "RingOrderFragment";

    private RelativeLayout emptyTipView;
    private InnerListView ringListView;
    private RingOrderAdapter ringAdapter;
    /**
     * Cleared and refilled on every refresh; resetRingStates then swaps in a new list object
     * holding the same entries before it reaches the adapter.
     */
    private List<RingInfo> ringInfos = new ArrayList<RingInfo>();
    /**
     * orderList can end up shorter than this list, because records for which OrderFactory returns
     * null get no order.
     */
    private List<RingDbInfo> dbInfos = new ArrayList<RingDbInfo>();
    private List<Order> orderList = new ArrayList<Order>();

    /**
     * Creation time in milliseconds as a string, so instances created in different milliseconds
     * get different tags. The same value goes to the adapter and is compared in
     * onRecvDownloadResult.
     */
    private final String downloadTag = String.valueOf(System.currentTimeMillis());

    /**
     * 铃声播放次数与下载结果回调
     */
    private CallbackHandler ringCallback = new CallbackHandler() {

        /**播放次数更新*/
        @EventNotifyCenter.MessageHandler(message = 551)
        public void playCount(int id) {
            // ringAdapter is null until onCreateView runs, but handlers are live from onCreate, so
            // events can arrive before it exists.
            if (ringAdapter != null) {
                ringAdapter.updatePlayCount(id);
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4359)
        public void onRecvDownloadResult(boolean success, String tag, RingInfo info, File pathFile) {
            // A result whose tag differs from this instance's downloadTag is ignored, so only
            // downloads carrying that tag change ringtones or show toasts here.
            if (!downloadTag.equals(tag)) {
                return;
            }

            if (success) {
                String path = pathFile.getAbsolutePath();
                // flag decides what happens to the saved file: 0 only shows a toast, 1 sets the
                // call ringtone, 16 the SMS ringtone, 256 the alarm ringtone, and 4096 opens
                // ActivityLauncher.openRingContacts with the path. Any other value does nothing.
                if (info.flag == 0) {
                    ToastUtil.showShortToastIn(getActivity(), "铃声下载完成！");
                } else if (info.flag == 1) {
                    RingtoneSettings.getInstance().setCallRingtone(getActivity(), path);
                } else if (info.flag == 16) {
                    RingtoneSettings.getInstance().setSmsRingtone(getActivity(), path);
                }  else if (info.flag == 256) {
                    RingtoneSettings.getInstance().setAlarmRingtone(getActivity(), path);
                }  else if (info.flag == 4096) {
                    ActivityLauncher.openRingContacts(getActivity(), path, info);
                }
            } else {
                Logger.e(TAG, "download ring error!");
                ToastUtil.showShortToastIn(getActivity(), "下载失败,请重试！");
            }
        }
    };

    /**
     * Every handler here ignores its arguments, isSuc included, and rebuilds the whole list from
     * RingRecordCache rather than editing a single row.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 10)
        public void onRecvDelDownloadInfo(boolean isSuc, int no, Object userInfo) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 8)
        public void onRecvSaveInfo(boolean isSuc, RingDbInfo info, Object userInfo) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 11)
        public void onRecvUpdateDownloadStatus(boolean isSuc, int no, int status, Object userInfo) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 12)
        public void onRecvUpdatePath(boolean isSuc, int no, String path, Object userInfo) {
            refreshList();
        }
    };

    public static RingOrderFragment newInstance() {
        return new RingOrderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Handlers are added here and removed in onDestroy, so they outlive the view. The existing
        // null checks cover events that arrive while there is no view.
        EventNotifyCenter.add(TopicEvents.class, ringCallback);
        EventNotifyCenter.add(DbTypeCodes.class, downloadCallback);
        EventNotifyCenter.add(NetworkEvents.class, progressCallback);
        EventNotifyCenter.add(OrderController.class, unzipCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ring_download, container, false);

        ringListView   = (InnerListView)rootView.findViewById(R.id.listViewData);
        emptyTipView = (RelativeLayout)rootView.findViewById(R.id.noResTip);

        // The tag given here is the same value onRecvDownloadResult checks.
        ringAdapter = new RingOrderAdapter(getActivity(), "page_ring_download",
                false, downloadTag);
        ringListView.setAdapter(ringAdapter);

        // The first fill happens here, because no event is guaranteed to arrive and trigger it.
        refreshList();

        return rootView;
    }

    private void refreshList() {
        // Events may arrive before onCreateView; onCreateView rebuilds the list itself.
        if (ringListView == null || emptyTipView == null || ringAdapter == null) {
            return;
        }
        // All three lists are only ever appended to, so without this clear each event would add
        // every row again.
        clearCache();

        dbInfos.addAll(RingRecordCache.getInstance().getRecords());

        // Records without an order are left out of orderList but still get a row in the loop
        // below.
        collectOrders(dbInfos);
        for (RingDbInfo info : dbInfos) {
            ringInfos.add(RingDbInfo.getRingInfo( info));
        }

        // ringInfos holds one entry per cache record, so zero records shows the empty tip. In that
        // case setOrders and setRingData are skipped, and the adapter keeps whatever data it had
        // before.
        if (StringHelper.isEmpty(ringInfos)) {
            ringListView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            ringListView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);

            ringInfos = resetRingStates(ringInfos);    // 重置铃声状态
            ringAdapter.setOrders(orderList, dbInfos, true);
            ringAdapter.setRingData(null, ringInfos, true);
        }
    }

    /**
     * Changes the given objects in place and returns a new list with the same objects in the same
     * order. For example, two entries with playing set to true come back as those same two objects
     * with playing and everClick set to false. Because refreshList calls this every time, these
     * flags never survive a refresh.
     */
    private List<RingInfo> resetRingStates(List<RingInfo> src) {
        List<RingInfo> result = new ArrayList<RingInfo>();
        for (RingInfo info : src) {
            info.everClick = false;
            info.playing = false;
            result.add(info);
        }
        return result;
    }

    /**
     * Appends to orderList without clearing it first; refreshList clears it beforehand through
     * clearCache.
     */
    private void collectOrders(List<RingDbInfo> dbInfos) {
        for (RingDbInfo dbInfo : dbInfos) {
            RingInfo ringInfo = RingDbInfo.getRingInfo(dbInfo);
            Order order = OrderFactory.createRingOrder(ringInfo);    // 放入order列表
            if (order != null) {
                orderList.add(order);
            }
        }
    }

    private void clearCache() {
        dbInfos.clear();
        ringInfos.clear();
        orderList.clear();
    }

    ////////////////////////////////////////////////////////////////////////////////
    /** order status callback start */
    ////////////////////////////////////////////////////////////////////////////////
    private long lastProgressTime = 0L;

    /**
     * Progress events only redraw rows through the throttled refreshProgress. The other four
     * handlers here rebuild the list from the cache.
     */
    private CallbackHandler progressCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgressInfo progress) {
            // refreshProgress uses ringAdapter without checking it, so the null check has to
            // happen here.
            if (ringAdapter != null) {
                refreshProgress(url, progress);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String location) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String location) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String location, Object userTag) {
            refreshList();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload() {
            refreshList();
        }
    };

    /**
     * Every handler here only redraws the adapter's current data and never rebuilds the lists. The
     * null checks cover events that arrive before onCreateView.
     */
    private CallbackHandler unzipCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String who) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String detail) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String detail) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String detail) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Throttles redraws. lastProgressTime of 0 means no redraw has happened yet, so the first
     * event redraws at once. After that, a redraw happens only when more than 5000 ms of
     * elapsedRealtime have passed. Example: with the first redraw at 100000, events at 103000 and
     * 105000 are dropped (5000 is not more than 5000), and one at 105001 redraws. url and progress
     * are not read. ringAdapter must be non-null.
     */
    public void refreshProgress(String url, DownloadProgressInfo progress) {
        if(lastProgressTime == 0){
            ringAdapter.notifyDataSetChanged();
            lastProgressTime = SystemClock.elapsedRealtime();
        }else{
            long currProgressTime = SystemClock.elapsedRealtime();
            if(currProgressTime - lastProgressTime > 5 * 1000){
                lastProgressTime = currProgressTime;
                ringAdapter.notifyDataSetChanged();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /** order status callback end */
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        // Removes every handler added in onCreate so none of them runs on a destroyed fragment. It
        // also stops the shared player so a preview does not keep playing after the list is gone.
        super.onDestroy();
        EventNotifyCenter.remove(ringCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(progressCallback);
        EventNotifyCenter.remove(unzipCallback);
        RingMediaPlayer.getInstance().stop();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // While ringAdapter is still null, no list skin setter is added, and only the id-based
        // rules below apply.
        if (ringAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(ringListView);
            setter.bindAdapter(ringAdapter);
            builder.addSkinSetter(setter);
        }
        builder.backgroundColor(R.id.listViewData, R.attr.normalBackgroundNew)
                .textColor(R.id.tv_ring_empty, R.attr.textColorTertiaryNew)
                .compoundDrawable(R.id.tv_ring_empty, R.attr.backgroundDownloadRingEmpty, 0)
                .backgroundColor(R.id.ring_root_container, R.attr.normalBackgroundTertiary);
    }
}
