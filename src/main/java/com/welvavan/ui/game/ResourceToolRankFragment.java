/*
 * Shows one paged rank list of games in a lazily loaded fragment, with the rank chosen by the
 * OrderInfo given to newInstance. loadData asks GameResourceRequester for a page tagged with
 * requestTag, and the answer arrives later through toolRankCallback, registered with
 * EventNotifyCenter. That handler replaces the list when start is 0 and appends to it otherwise,
 * then gives the whole list to the adapter and leaves the loading state. The other handlers only
 * redraw rows or update booking state on download, order, network, install and login events.
 * Handlers are added in onCreateView and removed in onDestroy, so views and adapter exist before
 * any event reaches them.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.BaseGameList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameRankInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameRecommendAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

public class ResourceToolRankFragment extends BaseLoadingFragment {

    /**
     * Bundle key used both for the fragment arguments and for the saved instance state, so
     * onCreate can read orderInfo from either source.
     */
    private static final String orderInfoDataKey = "ORDER_INFO_DATA";
    /**
     * Sent as the page-size argument of every rank request, kept as a String because that is how
     * loadResourceToolRank receives it here.
     */
    private static final String pageSize = "20";

    private PullToRefreshListView pullListView;
    private LoadMoreScrollListener loadMoreHelper;
    private GameRecommendAdapter adapter;

    /**
     * Accumulated result: null until the first successful response, then replaced when start is 0
     * and extended on later pages; its start and more fields drive load-more.
     */
    private BaseGameList rankList;
    private GameRankInfo.OrderInfo orderInfo;
    /**
     * Identifies this instance's requests; the rank handler drops responses carrying any other
     * tag, so several instances can share the same event without mixing their lists.
     */
    private String requestTag = this.toString();

    @SuppressLint("HandlerLeak")
    private final CallbackHandler toolRankCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 12871)
        public void onToolRankCallback(String tag, BaseGameList info, int start) {
            // Responses meant for another tag are ignored before any view is touched.
            if (requestTag.equals(tag)) {
                // Both the pull-to-refresh and the load-more indicators are cleared first, on
                // success and on failure alike, so neither stays spinning.
                pullListView.onRefreshComplete();
                loadMoreHelper.reset();

                if (info != null && info.isSucc()) {
                    // A nonzero start means a follow-up page, so only the cursor fields are copied
                    // and the new items appended to those already shown. Example: with 20 items
                    // shown, a response with start 40 and 20 items leaves 40 items, and the next
                    // load-more asks from 40.
                    if (start != 0) {
                        rankList.start = info.start;
                        rankList.more = info.more;
                        rankList.app_list.addAll(info.app_list);
                    } else {
                        // Start 0 comes from the first load or a pull refresh, so the response
                        // object replaces the whole list.
                        rankList = info;
                    }
                    // The adapter always receives the full accumulated list, not only the new
                    // page.
                    adapter.appendGames(rankList.app_list, true);
                    // state 0: the loading view is still shown
                    if (getState() == STATE_LOADING) {
                        showContent();
                    }
                } else {
                    // The error view replaces only the loading view; if content is already visible
                    // the old list stays and only the toast reports the failure.
                    if (getState() == STATE_LOADING) {
                        showError();
                    }

                    String loadFailedTip = getString(R.string.loading_failed_please_retry);
                    // A server message, when present, replaces the generic retry text after being
                    // mapped together with the response code.
                    if ((info != null) && StringUtils.isNotEmpty(info.msg)) {
                        loadFailedTip = ErrorMessageUtils.getMessage(info.code, info.msg);
                    }

                    ToastUtil.showShortToast(loadFailedTip);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            // A status event changes a row only when its response succeeded; the success event
            // below carries the new status directly.
            if ((bookStatus != null) && bookStatus.isSucc()) {
                adapter.updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            adapter.updateBookStatus(appId, currentStatus);
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            // After a login event the adapter is asked to resync its booking data; the session and
            // message are not used.
            adapter.syncAppBooks();
        }
    };

    @SuppressLint("HandlerLeak")
    private final CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean wifiAvailable) {
            adapter.notifyDataSetChanged();
        }
    };

    @SuppressLint("HandlerLeak")
    private final CallbackHandler orderCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Stores the OrderInfo as a Parcelable argument; the fragment needs it, because onCreate reads
     * it back on first creation and loadData and initAdapter dereference orderInfo.
     */
    public static ResourceToolRankFragment newInstance(GameRankInfo.OrderInfo data) {
        ResourceToolRankFragment fragment = new ResourceToolRankFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(orderInfoDataKey, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state is read instead of the arguments.
        if (savedInstanceState == null) {
            orderInfo = getArguments().getParcelable(orderInfoDataKey);
        } else {
            orderInfo = savedInstanceState.getParcelable(orderInfoDataKey);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(orderInfoDataKey, orderInfo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The calls below must keep their order: initAdapter needs pullListView from bindViews,
        // and the handlers registered last use the adapter.
        View v = inflater.inflate(R.layout.include_default_pulllist, null);

        setupHeader();
        bindViews(v);
        initAdapter();
        registerListeners();

        // Starts in the loading state; the first successful response switches to content and the
        // first failure to the error view.
        showLoading();

        return v;
    }

    /**
     * Data is requested only when the base class triggers the lazy load, always from start 0.
     */
    @Override protected void lazyLoadData() {
        super.lazyLoadData();

        loadData(0);
    }

    @Override public void onResume() {
        super.onResume();

        // Redraws the rows whenever the fragment returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Handlers are removed here rather than when the view goes, so they stay registered for
        // the whole fragment lifetime.
        EventNotifyCenter.remove(toolRankCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(orderCallback);
    }

    private void registerListeners() {
        EventNotifyCenter.add(TopicEvents.class, toolRankCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, orderCallback);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads from start 0, which makes the handler replace the list
                // instead of appending.
                loadData(0);
            }
        });
    }

    private void loadData(int page) {
        // orderInfo.type selects which rank is fetched; the result comes back later through
        // toolRankCallback, matched by requestTag.
        GameResourceRequester.getInstance().loadResourceToolRank(requestTag, orderInfo.type, page, pageSize);
    }

    private void initAdapter() {
        adapter = new GameRecommendAdapter(getActivity(), "page_rank");
        // Rank display and statistics labels come from orderInfo, so onCreate must already have
        // set it.
        adapter.setShowRank(orderInfo.showrank);
        adapter.setOriginStatistics("page_tool_ranking", "", orderInfo.title, "", "",
                orderInfo.title, "资源工具页");

        pullListView.getRefreshableView().setAdapter(adapter);

        loadMoreHelper = new LoadMoreScrollListener(pullListView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // The next request starts at the cursor the last response returned; before any
                // response it falls back to 0.
                int start = rankList != null ? rankList.start : 0;
                loadData(start);
            }

            @Override public boolean canLoadMore() {
                // With no first response there is nothing to extend, so the helper is reset and no
                // load starts.
                if (rankList == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                // The more count from the last response decides whether another page exists; 0
                // stops further requests.
                return rankList.more > 0;
            }
        });

        pullListView.getRefreshableView().setOnScrollListener(loadMoreHelper);
    }

    private void bindViews(View v) {
        pullListView = (PullToRefreshListView) v.findViewById(R.id.list);
    }

    private void setupHeader() {
        setTitleBarVisible(false);
    }
}
