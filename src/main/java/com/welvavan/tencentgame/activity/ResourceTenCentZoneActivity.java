/*
 * Shows a pull-to-refresh list with a recommendation header and a game adapter, filled from
 * TenCentZoneRepository. Requests are fired from onCreate, pull-to-refresh, retry and load-more,
 * and results come back as EventNotifyCenter messages handled by zoneCallback, not as return
 * values. The recommend-list response fills the header and adapter and stores homeList, whose
 * start and more fields act as the paging cursor for later app-list requests. Download, order,
 * install and network events only redraw visible rows. The scroll position saved in
 * onSaveInstanceState is read back in onCreate and applied after a successful recommend-list
 * response.
 */
package com.welvavan.tencentgame.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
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
import com.welvavan.tencentgame.adapter.TenZoneGameInfoAdapter;
import com.welvavan.tencentgame.module.TenCentZoneRepository;
import com.welvavan.tencentgame.data.TenCentZoneAppList;
import com.welvavan.tencentgame.data.TenCentZoneHomeList;
import com.welvavan.tencentgame.data.TenCentZoneRecommendItem;
import com.welvavan.tencentgame.statistics.AbsListExposureListener;
import com.welvavan.tencentgame.statistics.ExposureTracker;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.LoadMoreScrollListener;

public class ResourceTenCentZoneActivity extends HTBaseLoadingActivity {

    /**
     * Bundle keys for the first visible list position and that row's pixel offset.
     */
    private static final String SCROLL_LOCATION_KEY = "LISTVIEW_SCROLL_LOCATION";
    private static final String SCROLL_TOP_KEY = "LISTVIEW_SCROLL_TOP";

    private PullToRefreshListView listView;
    private LoadMoreScrollListener scrollLoader;
    /**
     * Set only in onCreate from saved state and zero otherwise, so every later successful
     * recommend-list response, including a pull-to-refresh, scrolls the list back to this same
     * position.
     */
    private int scrollPosition;
    private int scrollTop;
    private ZoneGameRecommendTitle recommendTitle;
    private TenZoneGameInfoAdapter gameInfoAdapter;

    /**
     * Null until the first successful recommend-list response; app-list responses then overwrite
     * its start and more fields, which load-more reads.
     */
    private TenCentZoneHomeList homeList;
    private TenCentZoneAppList appList;

    /**
     * Scroll listener that forwards to the two exposure listeners added in initListListeners; it
     * receives events through scrollLoader, not directly from the list.
     */
    private final ExposureCollector exposureTracker = new ExposureCollector();
    private final ExposureTracker statisticsTracker = new ExposureTracker();
    private final PageExposureHelper pageStatistics = new PageExposureHelper("腾讯专区页");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_tencent_zone);
        // Order matters: initViews must run before registerCallbacks and initListListeners, which
        // use recommendTitle and listView.
        init();
        initViews();
        recommendTitle.registerCallbacks();
        initListListeners();
        showLoading();
        reload();
        // The saved position is read after reload() is issued and applied in the recommend-list
        // handler, so it takes effect only if that handler runs after these lines.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt(SCROLL_LOCATION_KEY);
            scrollTop = savedInstanceState.getInt(SCROLL_TOP_KEY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The index counts the header view too, so position 0 is the recommendation header.
        outState.putInt(SCROLL_LOCATION_KEY, listView.getRefreshableView().getFirstVisiblePosition());
        View firstChild = listView.getRefreshableView().getChildAt(0);
        // The top of the first visible child is zero or negative when it is partly scrolled off,
        // for example -40 when 40 pixels of it are hidden; setSelectionFromTop(position, -40) then
        // restores it. An empty list has no child, so 0 is stored.
        outState.putInt(SCROLL_TOP_KEY, firstChild == null ? 0 : firstChild.getTop());
        super.onSaveInstanceState(outState);
    }

    private void init() {
        setTitleText("Spark More去发现，无限可能!");
        // Hides the download layout and body view from the base class; the list in this layout
        // takes their place.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        // These handlers are registered before initViews creates the adapter. For that reason
        // every handler checks gameInfoAdapter for null. Each registration is removed in
        // onDestroy.
        EventNotifyCenter.add(TopicEvents.class, zoneCallback);
        EventNotifyCenter.add(OrderController.class, orderCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
    }

    private void reload() {
        // Always asks for the first page; the answer arrives in the handler for message 4643.
        TenCentZoneRepository.getInstance().requestRecommendList(0);
    }

    private void initListListeners() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        // Wraps the inner ListView and decides when to ask for the next page, using the two
        // callbacks below.
        scrollLoader = new LoadMoreScrollListener(listView.getRefreshableView());
        scrollLoader.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Continues from the start index in the latest response, or from 0 if no recommend
                // list has loaded yet.
                int startIndex = homeList == null ? 0 : homeList.start;
                TenCentZoneRepository.getInstance().requestAppList(startIndex);
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoad = false;
                if (homeList == null) {
                    // With no home data yet the loader is reset and nothing is loaded, so paging
                    // waits for the first page. With data, loading goes on only while more is
                    // above zero.
                    scrollLoader.reset();
                } else {
                    if (homeList.more > 0) {
                        canLoad = true;
                    }
                }
                return canLoad;
            }
        });

        // Scroll events flow list, then scrollLoader, then exposureTracker, then both exposure
        // listeners, so load-more and exposure statistics see the same scrolls.
        exposureTracker.addListener(new ListViewExposureScrollListener(pageStatistics));
        exposureTracker.addListener(new AbsListExposureListener(statisticsTracker));
        scrollLoader.setOnScrollListener(exposureTracker);
        listView.setOnScrollListener(scrollLoader);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry from the error view repeats the first-page request.
        reload();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_ten_zone);
        recommendTitle = new ZoneGameRecommendTitle(this);
        gameInfoAdapter = new TenZoneGameInfoAdapter(this);
        gameInfoAdapter.setOriginStatistics("page_tencent_zone","","","","","首页-腾讯专区-热门游戏","");
        // Added before setAdapter: on older Android versions ListView accepts header views only
        // before an adapter is set.
        listView.getRefreshableView().addHeaderView(recommendTitle);
        listView.setAdapter(gameInfoAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters all three handler objects registered in init, so no later event reaches this
        // destroyed activity's views.
        EventNotifyCenter.remove(zoneCallback);
        EventNotifyCenter.remove(orderCallback);
        EventNotifyCenter.remove(downloadCallback);
        recommendTitle.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameInfoAdapter != null) {
            // Rows may show stale download or order state after the user returns, so the visible
            // rows are redrawn.
            gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
        }
        recommendTitle.onResume();
    }

    private CallbackHandler zoneCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4643)
        public void onTenCentZoneRecommendInfo(TenCentZoneHomeList info, final int start) {
            // Ends the pull-to-refresh indicator whether the request succeeded or failed.
            listView.onRefreshComplete();
            if (info != null && info.isSucc()) {
                showContent();
                // Posted so the scroll is applied after the list has taken the new items.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ListView) listView.getRefreshableView()).setSelectionFromTop(scrollPosition, scrollTop);
                    }
                });
                homeList = info;
                recommendTitle.setData(info.recommend_list);
                // Game-info items load the adapter with true as the second argument, against false
                // for app-list pages; a head-info item sets the screen title.
                for (TenCentZoneRecommendItem item : info.recommend_list) {
                    if (item.flag == TenCentZoneRecommendItem.FLAG_GAME_INFO) {
                        gameInfoAdapter.setGameItems(item.gameListInfo, true);
                    }
                    if (item.flag == TenCentZoneRecommendItem.FLAG_HEAD_INFO) {
                        setTitleText(item.title);
                    }
                }
                //统计
                statisticsTracker.trackListView(listView.getRefreshableView());
                pageStatistics.scheduleListViewCollect(listView.getRefreshableView());
            } else {
                // When getState() returns 0 the full error view is shown; in any other state a
                // notice shows the server message, or a default text if there is none, with a
                // pull-to-refresh hint added.
                if (getState() == 0) {
                    showError();
                } else {
                    String strInfo = (info != null && info.msg != null) ? info.msg : "数据请求失败";
                    ActivityLauncher.showNotice(ResourceTenCentZoneActivity.this, strInfo + ",请下拉刷新重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4644)
        public void onTenCentZoneGameInfo(int start, TenCentZoneAppList info) {
            listView.onRefreshComplete();
            if (info != null && info.isSucc()) {
                // Resets the loader so a later scroll can trigger the next page.
                scrollLoader.reset();
                // Each successful page moves the paging cursor. For example, a response with start
                // 20 and more 1 makes the next onLoadMore request 20; a later more of 0 makes
                // canLoadMore return false.
                if (homeList != null) {
                    homeList.start = info.start;
                    homeList.more = info.more;
                    appList = info;
                }
                // The page is given to the adapter even when homeList is null; the cursor just
                // does not advance then.
                gameInfoAdapter.setGameItems(info.app_list, false);
            } else {
                // Marks the load-more footer as failed before the same error choice as the
                // recommend-list handler.
                scrollLoader.showLoadError();
                if (getState() == 0) {
                    showError();
                } else {
                    String strInfo = (info != null && info.msg != null) ? info.msg : "数据请求失败";
                    ActivityLauncher.showNotice(ResourceTenCentZoneActivity.this, strInfo + ",请下拉刷新重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appID) {
            // Install results change what a row shows, so only visible rows are redrawn rather
            // than the whole list.
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appID) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appID) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            // Only a successful status response updates the adapter; a null or failed one is
            // ignored.
            if (bookStatus != null && bookStatus.isSucc()) {
                gameInfoAdapter.updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            gameInfoAdapter.updateBookStatus(appId, currentStatus);
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            // After a login the adapter re-syncs booking data for its items.
            gameInfoAdapter.syncAppBooks();
        }

    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isChange) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler orderCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (gameInfoAdapter != null) {
                gameInfoAdapter.refreshVisibleItems(listView.getRefreshableView());
            }
        }
    };

    @Override
    protected void configureTheme(ThemeBuilder builder) {
        super.configureTheme(builder);
        // Theme setup is skipped until initViews has created both the list and the adapter.
        if (gameInfoAdapter != null && listView != null) {
            // The setter themes the inner ListView and is tied to the adapter so its rows are
            // themed as well.
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.bindAdapter(gameInfoAdapter);
            builder.addSetter(setter);
        }
    }
}
