/*
 * Hosts the list of a user's favorite and downloaded rings, drawn by RingDownAdapter. onCreate
 * registers three event handlers and starts two async loads: the favorites request from
 * RingService and a database query of download records. Results arrive through the handlers, are
 * kept in favorRings and downloadRings, and are pushed to the adapter with setData and a redraw.
 * Because loading starts before the view exists, the handlers check adapter and noticeView for
 * null, and onCreateView feeds any lists that already arrived. Database change events re-run the
 * query, while download task events only redraw, so rows re-read their state from ResourcePool.
 * All handlers are removed in onDestroy.
 */
package com.welvavan.ui.area.ring;

import com.skin.theme.ThemeDelegate;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.db.RingInfoDb;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.ring.BellsInfo;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingService;
import com.welvavan.ui.base.BaseThemeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声我的列表
 */
public class RingDownFragment extends BaseThemeFragment {


    private static final String RING_TAG_ARG_KEY = "ARG_RING_DOWN";
    private static final String UNIQUE_TAG_ARG_KEY = "PARAM_UNIQUE_TAG";

    private String ringTag;
    private String uniqueTag;

    private ListView mListView;
    private TextView noticeView;
    private RingDownAdapter adapter;
    private List<RingInfo> favorRings = new ArrayList<RingInfo>();
    private List<RingInfo> downloadRings = new ArrayList<RingInfo>();
    private List<RingDbInfo> downloadDbInfos = new ArrayList<RingDbInfo>();

    private int lastPlayedId;
    private int playCount = 0;

    /**
     * Passes the tags through fragment arguments, which Android keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static RingDownFragment newInstance(String ringTag, @NonNull String utag) {
        RingDownFragment fragment = new RingDownFragment();
        Bundle args = new Bundle();
        args.putString(RING_TAG_ARG_KEY, ringTag);
        args.putString(UNIQUE_TAG_ARG_KEY, utag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ringTag = getArguments().getString(RING_TAG_ARG_KEY);
            uniqueTag = getArguments().getString(UNIQUE_TAG_ARG_KEY);
        }
        // Registered before loadData, so replies to the requests it sends cannot arrive unhandled.
        EventNotifyCenter.add(TopicEvents.class, ringListCallback);
        EventNotifyCenter.add(DbTypeCodes.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);

        loadData();
    }

    private void loadData() {
        RingService.getInstance().requestRingFavorList();
        // The first query passes an Object as extra; later re-queries pass null, and the result
        // handler ignores extra.
        RingInfoDb.getInstance().queryDownloadRingInfosAsync(new Object());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_ring_down_list, container, false);
        mListView = (ListView) root.findViewById(R.id.listview_ring_down);
        noticeView = (TextView) root.findViewById(R.id.tv_notice);
        // The notice shows until a handler or the check below finds data.
        noticeView.setVisibility(View.VISIBLE);

        adapter = new RingDownAdapter(getActivity(), ringTag, uniqueTag);
        mListView.setAdapter(adapter);
        // Covers results that arrived before this view existed, or a view recreated while the
        // fragment lived on.
        if (favorRings.size() > 0 || downloadRings.size() > 0) {
            noticeView.setVisibility(View.GONE);
            adapter.setData(favorRings, downloadRings, true);
        }

        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(ringListCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(taskCallback);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private CallbackHandler ringListCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 550)
        public void onRecvRingInfo(BellsInfo bellsInfo) {
            // A null or empty favorites reply is ignored, so the current favorites stay listed.
            if (bellsInfo == null || bellsInfo.ringlist.size() == 0) {
                return;
            }
            if (noticeView != null) {
                noticeView.setVisibility(View.GONE);
            }
            favorRings.clear();
            favorRings = bellsInfo.ringlist;
            if (adapter != null) {
                // resetAll is true, so the adapter rebuilds both sections from copies of these two
                // lists.
                adapter.setData(favorRings, downloadRings, true);
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 551)
        public void playCount(int ringId) {
            if (adapter != null) {
                lastPlayedId = ringId;
                adapter.notifyDataSetChanged();
            }
        }
    };

    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 9)
        public void onRecvDownloadInfo(boolean succ, List<RingDbInfo> downloadInfos, Object extra) {
            // A failed query is ignored, so rows from the previous query stay on screen.
            if (!succ || downloadInfos == null) {
                return;
            }
            Logger.debug(this, "onRecvDownloadInfo data = " + downloadInfos);

            // Each database record is turned into a fresh RingInfo, and resetRingStates then
            // clears its playing and clicked flags.
            downloadRings.clear();
            downloadDbInfos = downloadInfos;
            for (RingDbInfo dbInfo : downloadDbInfos) {
                downloadRings.add(RingDbInfo.getRingInfo(dbInfo));
            }
            downloadRings = resetRingStates(downloadRings);
            if (noticeView != null) {
                // The notice appears only when both the favorites and the downloads are empty.
                noticeView.setVisibility(favorRings.size() == 0 && downloadRings.size() == 0
                        ? View.VISIBLE : View.GONE);
            }
            if (adapter != null) {
                adapter.setData(favorRings, downloadRings, true);
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 10)
        public void onRecvDownloadInfo(boolean succ, int count, Object extra) {
            // This handler and the three below react to database changes by re-running the full
            // query; the new rows then arrive through the result handler above.
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }

        @EventNotifyCenter.MessageHandler(message = 8)
        public void onRecvSaveInfo(boolean succ, RingDbInfo info, Object extra) {
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }

        @EventNotifyCenter.MessageHandler(message = 11)
        public void onRecvUpdateDownloadStatus(boolean succ, int id, int status, Object extra) {
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }

        @EventNotifyCenter.MessageHandler(message = 12)
        public void onRecvUpdatePath(boolean succ, int id, String filePath, Object extra) {
            RingInfoDb.getInstance().queryDownloadRingInfosAsync(null);
        }
    };

    private CallbackHandler taskCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            // Task events carry only a URL, so this handler and those below just redraw, and each
            // row reads its own state in bindDownloadState.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    //进度刷新间隔
    private long REFRESH_INTERVAL = 5000;
    //最后一次刷新时间
    private long lastRefreshTime = 0;

    /**
     * Throttles redraws: the first call redraws and stamps the time, and later calls redraw only
     * once more than REFRESH_INTERVAL ms have passed. Example: calls at 0, 3000 and 5200 ms redraw
     * at 0 and 5200. elapsedRealtime is monotonic, so clock changes do not affect it.
     */
    public void onDownloadProgress(String url, DownloadProgressInfo info) {
        if (lastRefreshTime == 0) {
            adapter.notifyDataSetChanged();
            lastRefreshTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastRefreshTime > REFRESH_INTERVAL) {
                lastRefreshTime = curr;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Changes the given items in place and returns them in a new list holding the same objects.
     */
    private List<RingInfo> resetRingStates(List<RingInfo> info) {
        List<RingInfo> newInfos = new ArrayList<RingInfo>();
        for (RingInfo item : info) {
            item.everClick = false;
            item.playing = false;
            newInfos.add(item);
        }
        return newInfos;
    }

    /**
     * Binds a skin setter to the list and adapter so that the adapter's applySkin view mapping is
     * applied. It reads mListView, adapter and noticeView, which are set in onCreateView.
     */
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themer) {
        super.configureThemer(themer);

        ListViewSkinSetter skinSetter = new ListViewSkinSetter(mListView);
        skinSetter.bindAdapter(adapter);

        themer.add(skinSetter).textColor(noticeView, android.R.attr.textColorSecondary);
    }
}
