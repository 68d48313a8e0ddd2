/*
 * Shows a paged list of gift packages from a singleton repository, with replies arriving through
 * EventNotifyCenter message handlers rather than return values. onCreate builds the list, wires
 * pull-to-refresh and load-more, shows the loading state and requests offset 0; handler 4645 then
 * replaces or extends giftList and gives its infoList to the adapter. Load-more asks for
 * giftList.start while giftList.more is positive. Most other handlers only redraw the adapter on
 * install, order and download events, or update booking state. The three handlers are registered
 * while the screen is set up and removed in onDestroy.
 */
package com.welvavan.tencentgame.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resources.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.module.TopicEvents;
import com.welvavan.statistics.gameexposure.ExposureCollector;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.tencentgame.dialog.GiftCodeDialog;
import com.welvavan.tencentgame.adapter.TenZoneGiftZoneAdapter;
import com.welvavan.tencentgame.module.TenCentZoneRepository;
import com.welvavan.tencentgame.data.TenCentZoneGiftList;
import com.welvavan.tencentgame.data.TenCentZoneGiftResultInfo;
import com.welvavan.tencentgame.statistics.AbsListExposureListener;
import com.welvavan.tencentgame.statistics.ExposureTracker;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

public class ResourceTenCenZoneGiftListActivity extends HTBaseLoadingActivity {
    private PullToRefreshListView giftListView;
    private LoadMoreScrollListener loadMoreHelper;
    private TenZoneGiftZoneAdapter adapter;
    /**
     * Last merged reply, null until the first successful page: start holds the next offset to
     * request, a positive more means further pages exist, and infoList grows in place as pages are
     * appended.
     */
    private TenCentZoneGiftList giftList;

    /**
     * Fans the single scroll stream out to the two exposure listeners added in
     * setupRefreshAndScroll.
     */
    private final ExposureCollector exposureTracker = new ExposureCollector();
    private final ExposureTracker tenCentStatistics = new ExposureTracker();
    private final PageExposureHelper exposurePage = new PageExposureHelper("腾讯专区页");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_gift_zone_layout);
        // Handlers are registered here, before reload() sends the first request, so its reply has
        // a receiver.
        initTitleAndListeners(savedInstanceState);
        // Must run before setupRefreshAndScroll, which reads giftListView.
        initListView();
        setupRefreshAndScroll();
        showLoading();
        reload();
    }

    private void initTitleAndListeners(Bundle savedInstanceState) {
        setTitleText("腾讯专区礼包福利");
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        EventNotifyCenter.add(TopicEvents.class, giftEventHandler);
        EventNotifyCenter.add(OrderController.class, orderTaskEventHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadEventHandler);
    }

    private void reload() {
        // Always offset 0, which the 4645 handler treats as a fresh list that replaces giftList
        // instead of appending.
        TenCentZoneRepository.getInstance().requestGiftList(0);
    }

    private void initListView() {
        giftListView = (PullToRefreshListView) findViewById(R.id.pf_gift_zone_list);
        adapter = new TenZoneGiftZoneAdapter(this);
        giftListView.setAdapter(adapter);
    }

    private void setupRefreshAndScroll() {
        giftListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        // The helper wraps the inner ListView, not the pull-to-refresh wrapper.
        loadMoreHelper = new LoadMoreScrollListener(giftListView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the offset the last reply reported; with nothing loaded
                // it falls back to 0.
                int i = (giftList == null ? 0 : giftList.start);
                TenCentZoneRepository.getInstance().requestGiftList(i);
            }

            @Override
            public boolean canLoadMore() {
                // With no list yet, the helper is reset and no page is requested, so the first
                // page can only come from reload().
                if (giftList == null) {
                    loadMoreHelper.reset();
                    return false;
                } else {
                    // more is read only as a flag here; any value above zero allows another
                    // request.
                    return (giftList.more > 0);
                }
            }
        });
        exposureTracker.addListener(new ListViewExposureScrollListener(exposurePage));
        exposureTracker.addListener(new AbsListExposureListener(tenCentStatistics));
        // Chain: the list reports scrolls to loadMoreHelper, which is handed exposureTracker as
        // its own scroll listener, and exposureTracker feeds both exposure listeners.
        loadMoreHelper.setOnScrollListener(exposureTracker);
        // loadMoreHelper replaces any scroll listener the list had, so it must be the one that
        // forwards to exposure tracking.
        giftListView.setOnScrollListener(loadMoreHelper);
    }

    @Override
    protected void onRetry() {
        // A retry restarts from the first page, like pull-to-refresh.
        super.onRetry();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn when the screen returns so they show current install, order and booking
        // state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler giftEventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4645)
        public void onTenCentZoneRecommendInfo(int start, TenCentZoneGiftList info) {
            // The refresh spinner is stopped on every reply, success or failure; without this it
            // would keep spinning after a failed request.
            giftListView.onRefreshComplete();

            if (info != null && info.isSucc()) {
                showContent();
                // Resetting the helper lets the next scroll to the end trigger another page
                // request.
                loadMoreHelper.reset();
                // a non-zero start is a further page that is appended to the loaded list
                if (start != 0) {
                    // Example: giftList has start 20, more 1 and 20 items; a page reply with start
                    // 40, more 0 and 15 items leaves start 40, more 0 and 35 items, so canLoadMore
                    // then returns false.
                    giftList.start = info.start;
                    giftList.more = info.more;
                    giftList.infoList.addAll(info.infoList);
                } else {
                    // A page-0 reply replaces everything, so pull-to-refresh drops pages appended
                    // earlier.
                    giftList = info;
                }
                // The adapter gets giftList's own infoList, the same list later pages are appended
                // to.
                adapter.setGiftItems(giftList.infoList);
                // Both trackers are pointed at the list again after each load so rows added by
                // this page are counted.
                tenCentStatistics.trackListView((ListView) giftListView.getRefreshableView());
                exposurePage.scheduleListViewCollect((ListView) giftListView.getRefreshableView());
            } else {
                // A failed reply splits on getState(): when it returns 0 the error view replaces
                // the screen; otherwise the loaded rows stay and only a notice is shown.
                if (getState() == 0) {
                    showError();
                } else {
                    // A null response or message falls back to a fixed message.
                    String msg = (info != null && info.msg != null) ? info.msg : "数据请求失败";
                    // The notice appends a hint to pull down and retry to the server's message or
                    // the fallback.
                    ActivityLauncher.showNotice(ResourceTenCenZoneGiftListActivity.this, msg + ",请下拉刷新重试");
                }
            }
        }
        @EventNotifyCenter.MessageHandler(message = 4646)
        public void onRecvGiftResultInfo(String tag, TenCentZoneGiftResultInfo info){
            if(info != null && info.isSucc()) {
                GiftCodeDialog dialog = new GiftCodeDialog(ResourceTenCenZoneGiftListActivity.this);
                dialog.show();
                dialog.showResult(info);
            } else {
                // Default text, used when the reply is null or carries no msg.
                String message = "请求礼包失败，请联系管理员!";
                if(info != null && info.msg != null)
                    message = info.msg;
                ActivityLauncher.showMessage(ResourceTenCenZoneGiftListActivity.this, message);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String tag, long appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String tag, long appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String tag, long appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            // Booking status from a query is applied only when the reply succeeds.
            if (bookStatus != null && bookStatus.isSucc()) {
                adapter.updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            // A booking success carries the new status directly, so it is applied without a
            // success check.
            adapter.updateBookStatus(appId, currentStatus);
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String nickName) {
            // After login the adapter resyncs booking data, since booking state can differ per
            // account.
            adapter.syncAppBooks();
        }
    };

    @SuppressLint("HandlerLeak")
    private final CallbackHandler downloadEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 264)
        public void onDeleteRecordUI(boolean needRecheckWifi, String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean start) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler orderTaskEventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String orderTaskId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String orderTaskId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String orderTaskId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three handlers added in initTitleAndListeners so no further events reach
        // this finished activity or its adapter.
        EventNotifyCenter.remove(giftEventHandler);
        EventNotifyCenter.remove(orderTaskEventHandler);
        EventNotifyCenter.remove(downloadEventHandler);
    }
}
