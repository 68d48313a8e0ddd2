/*
 * Shows a paged, pull-to-refresh list of ranked games for one sort order, filtered by the first
 * entry of a category list. onCreate restores the order info, category list and lazy flag from the
 * arguments or from saved state. onCreateView builds the list and its header, the adapter, the
 * listeners and the event subscriptions, then either requests the first page at once or leaves it
 * to lazyLoadData. Replies arrive as message 4615 on gameHandler, which replaces or extends the
 * shown list and leaves the loading state for content or error. The other events mostly just
 * redraw the rows.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.BaseGameList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.game.GameRankInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.statistics.gameexposure.ExposureHelperProvider;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameRecommendAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceSubRankFragment extends BaseLoadingFragment {

    private static final String KEY_ORDER_INFO = "order_info";
    private static final String KEY_CATE_LIST = "CATE_LIST";
    private static final String KEY_OPEN_LAZY = "EXTRA_OPEN_LAZY";
    /**
     * Number of items asked for per request; the offset of the next page comes from the server's
     * start field, not from counting loaded items.
     */
    private static final int PAGE_SIZE = 20;

    private Context mContext;
    private PullToRefreshListView listView;
    private GameRecommendAdapter adapter;

    private LoadMoreScrollListener scrollListener;
    /**
     * Set once in onCreate and sent with every request, so onRecvGameList can drop replies meant
     * for other requesters.
     */
    private String requestTag;
    /**
     * Accumulated result: null until the first successful reply, replaced by each first-page
     * reply, and extended in place by later pages.
     */
    private BaseGameList cur;

    /**
     * Only the first entry is used, for cateId and for the statistics label, so the list must not
     * be empty or get(0) throws.
     */
    @NonNull
    List<GameFilterConditionInfo.CateInfo> cateList;
    GameRankInfo.OrderInfo orderInfo;
    private int cateId = 0;
    /**
     * When true, the first request is deferred from onCreateView to lazyLoadData.
     */
    private boolean openLazyLoad = false;

    private TextView introText;
    private View loadingView;
    /**
     * Stays null if the host does not provide exposure tracking; every use is guarded for that
     * case.
     */
    PageExposureHelper exposureTracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This must run before onCreateView, because setupListeners reads exposureTracker when it
        // decides whether to chain the exposure scroll listener.
        if (context != null && context instanceof ExposureHelperProvider) {
            ExposureHelperProvider provider = (ExposureHelperProvider) context;
            exposureTracker = provider.getExposureHelper();
        }
    }

    /**
     * @param orderInfo 排序的方式
     */
    public static ResourceSubRankFragment newInstance(GameRankInfo.OrderInfo orderInfo,
                                                      @NonNull List<GameFilterConditionInfo.CateInfo> cateList, boolean openLazyLoadData) {
        Preconditions.checkNotNull(cateList);
        ResourceSubRankFragment fragment = new ResourceSubRankFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ORDER_INFO, orderInfo);
        // The list is copied into an ArrayList because putParcelableArrayList only accepts that
        // type.
        bundle.putParcelableArrayList(KEY_CATE_LIST, new ArrayList<GameFilterConditionInfo.CateInfo>(cateList));
        bundle.putBoolean(KEY_OPEN_LAZY, openLazyLoadData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // On recreation the values come from onSaveInstanceState, which writes the same three keys
        // as newInstance, so both branches read identically.
        if (savedInstanceState == null) {
            orderInfo = getArguments().getParcelable(KEY_ORDER_INFO);
            cateList = getArguments().getParcelableArrayList(KEY_CATE_LIST);
            openLazyLoad = getArguments().getBoolean(KEY_OPEN_LAZY, false);
        } else {
            orderInfo = savedInstanceState.getParcelable(KEY_ORDER_INFO);
            cateList = savedInstanceState.getParcelableArrayList(KEY_CATE_LIST);
            openLazyLoad = savedInstanceState.getBoolean(KEY_OPEN_LAZY, false);
        }
        // orderInfo must be non-null here. The tag is the current time in milliseconds followed by
        // the order type.
        requestTag = String.valueOf(System.currentTimeMillis()) + orderInfo.type;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return so their download and booking state matches the latest
        // status.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.include_default_pulllist, null);
        initViews(contentView);
        initAdapter();
        setupListeners();
        registerEvents();
        // In lazy mode nothing is requested here. showLoading still runs, and the reply handler
        // only switches to content or error while the state is STATE_LOADING.
        if (!openLazyLoad) {
            requestRankList(0);
        }
        showLoading();
        return contentView;
    }

    private void initViews(final View contentView) {
        loadingView = contentView.findViewById(R.id.loading);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list);
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_resource_ranking_header, null);
        introText = (TextView) headerView.findViewById(R.id.tv_ranking_introduce);
        // The header is added here, before bindAdapter calls setAdapter, because ListView on older
        // Android versions rejects headers added after the adapter.
        listView.getRefreshableView().addHeaderView(headerView);
    }

    private void initAdapter() {
        setTitleBarVisible(false);
        // Only the first category's id is ever requested.
        cateId = cateList.get(0).cateid;
        adapter = new GameRecommendAdapter(getActivity(), "page_rank");
        adapter.setShowRank(orderInfo.showrank);
        adapter.setAppBookChannel(11);
        introText.setText(orderInfo.rule);
        bindAdapter();
    }

    private void setupListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestRankList(0);
            }
        });
        scrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // cur.start holds the offset the server returned for the next page. With no data
                // yet, 0 is used.
                final int currentStart = cur != null ? cur.start : 0;
                requestRankList(currentStart);
            }

            @Override
            public boolean canLoadMore() {
                // With nothing loaded yet, the listener is reset and paging is refused. Otherwise,
                // paging continues while the server reports more > 0.
                if (cur == null) {
                    scrollListener.reset();
                    return false;
                }
                return cur.more > 0;
            }
        });
        if (exposureTracker != null) {
            // The exposure listener is chained inside the load-more listener, so one scroll
            // listener on the ListView drives both.
            scrollListener.setOnScrollListener(new ListViewExposureScrollListener(exposureTracker));
        }
        listView.getRefreshableView().setOnScrollListener(scrollListener);
    }

    private void registerEvents() {
        EventNotifyCenter.add(TopicEvents.class, gameHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadHandler);
        EventNotifyCenter.add(OrderController.class, orderTaskHandler);
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // In non-lazy mode the first page was already requested in onCreateView, so nothing is
        // sent here.
        if (openLazyLoad) {
            requestRankList(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the three handlers added in registerEvents.
        EventNotifyCenter.remove(gameHandler);
        EventNotifyCenter.remove(downloadHandler);
        EventNotifyCenter.remove(orderTaskHandler);
    }

    private void bindAdapter() {
        adapter.setOriginStatistics("page_ranking", cateList.get(0).catename, "", "",
                "", orderInfo.title, "");
        listView.getRefreshableView().setAdapter(adapter);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler gameHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4615)
        public void onRecvGameList(String tag, BaseGameList gamelst, int start) {
            // Replies carrying another tag belong to other requesters and are ignored.
            if (!requestTag.equals(tag)) {
                return;
            }

            // The refresh indicator and the load-more guard are cleared for success and failure
            // alike, so neither stays stuck after a reply.
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            scrollListener.reset();

            if (gamelst != null && gamelst.isSucc()) {
                // A non-zero start marks a later page, which is merged into cur. For example, if
                // the first reply sets start to 20, the next load asks for 20 and its items are
                // appended; cur.start and cur.more then take the new reply's values.
                if (start != 0) {
                    cur.start = gamelst.start;
                    cur.more = gamelst.more;
                    cur.app_list.addAll(gamelst.app_list);
                } else {
                    cur = gamelst;
                }
                // The whole accumulated list is handed over each time, not just the new page.
                adapter.appendGames(cur.app_list, true);

                if (exposureTracker != null) {
                    exposureTracker.collectFromListView((ListView) listView.getRefreshableView());
                }

                // Only the first successful load leaves the loading view. Later pages keep the
                // current state.
                if (getState() == STATE_LOADING) {
                    showContent();
                }
            } else {
                // The error page replaces the loading view only. If content is already shown, a
                // failed page just produces a toast.
                if (getState() == STATE_LOADING) {
                    showError();
                }
                String msg = mContext.getString(R.string.loading_failed_please_retry);
                // The server's message, combined with its code, replaces the generic text when it
                // is non-empty.
                if (gamelst != null && StringUtils.isNotEmpty(gamelst.msg)) {
                    msg = ErrorMessageUtils.buildErrorMessage(gamelst.code, gamelst.msg);
                }
                ToastUtil.showShortToast(msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String url, long size) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String url, long errCode) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String url, long errCode) {
            adapter.notifyDataSetChanged();
        }


        // A booking status update is applied only when the status reply succeeded.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus status) {
            if (status != null && status.isSucc()) {
                adapter.updateBookStatus(appId, status.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int result) {
            adapter.updateBookStatus(appId, result);
        }

        // After login the adapter resyncs booked apps, since booking state depends on the session.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo session, String tip) {
            adapter.syncAppBooks();
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadHandler = new CallbackHandler() {

        // A connectivity change redraws the rows so their download state matches the new network.
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isDownloadWay) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Each handler here only redraws the list, keeping the order, download and unzip progress
     * shown by the rows current.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler orderTaskHandler = new CallbackHandler() {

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
     * Every request uses the same tag, category and order type. Start 0 asks for the first page,
     * which replaces cur on reply.
     */
    private void requestRankList(int start) {
        GameResourceRequester.getInstance().loadResourceRank(requestTag,
                cateId,
                orderInfo.type,
                start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retrying always restarts from the first page.
        requestRankList(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_ORDER_INFO, orderInfo);
        // The saved keys mirror the arguments, so onCreate can restore from either source.
        outState.putParcelableArrayList(KEY_CATE_LIST, new ArrayList<GameFilterConditionInfo.CateInfo>(cateList));
        outState.putBoolean(KEY_OPEN_LAZY, openLazyLoad);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // Needs listView, adapter and introText to exist already, since all three are used without
        // null checks.
        ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(listView.getRefreshableView());
        listViewSkinSetter.bindAdapter(adapter);
        builder.brightness(introText, R.attr.valBrightness).add(listViewSkinSetter);
    }
}
