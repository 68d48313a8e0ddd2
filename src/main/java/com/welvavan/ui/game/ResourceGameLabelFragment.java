/*
 * Shows one filtered, paged list of games for a category string, a tag string, an order type and a
 * resource type, all saved across recreation. Pages are requested through GameResourceRequester
 * and come back on gameListHandler; each reply is matched by this fragment's tag. Page 0 replaces
 * gameList and later pages append to it, and the adapter renders the result. Other event handlers
 * only refresh the adapter when install, booking, login, network or download state changes. The
 * host activity supplies filter callbacks and the exposure tracker, and can change the filter
 * through updateFilter or isSameFilter.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.BaseGameList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ExposureHelperProvider;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameCategoryAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

import se.emilsjolander.stickylistheaders.PullToRefreshStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ResourceGameLabelFragment extends BaseLoadingFragment {

    /**
     * Sent with every request and compared in onRecvGameList, so replies to requests made by other
     * instances are ignored.
     */
    private final String tag = this.toString();

    /**
     * Sent as the page size; the next page's offset comes from gameList.start in the server reply,
     * not from this value.
     */
    private static final int PAGE_SIZE = 20;
    public static final String SELECT_CATEGORY_DATA_KEY = "SELECT_CATEGORY_DATA";
    public static final String SELECT_TAGS_DATA_KEY = "SELECT_TAGS_DATA";
    public static final String SELECT_CURRENT_ORDER_TYPE_KEY = "SELECT_CURRENT_ORDER_TYPE"; // data : int
    public static final String GAME_RESOURCE_TYPE_KEY = "GAME_RESOURCE_TYPE"; // data : int

    private FilterListener filterListener;

    private PullToRefreshStickyListHeadersListView listView;
    private LoadMoreScrollListener loadMoreHelper;
    private GameCategoryAdapter adapter;
    PageExposureHelper exposureTracker;

    /**
     * Holds all pages merged so far. It is null before the first reply and after a reset, and a
     * null value is how stale appended pages and load-more attempts are rejected.
     */
    private BaseGameList gameList;

    private String categoryIdStr;
    private String tagsInfoIdStr;
    /**
     * Passed to the request and the adapter. A value of 1 labels rows by update time and 2 by
     * create time; any other value leaves timeInterval untouched.
     */
    private int orderType;
    private int resourceType;

    private LinearLayout emptyLayout;
    private TextView emptyIconView;
    private Button resetButton;

    private Activity activity;

    public static ResourceGameLabelFragment newInstance(String categoryIdStr, String tagsInfoIdStr,
                                                        int currentOrderType, int gameResourceType) {
        ResourceGameLabelFragment fragment = new ResourceGameLabelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SELECT_CATEGORY_DATA_KEY, categoryIdStr);
        bundle.putInt(SELECT_CURRENT_ORDER_TYPE_KEY, currentOrderType);
        bundle.putString(SELECT_TAGS_DATA_KEY, tagsInfoIdStr);
        bundle.putInt(GAME_RESOURCE_TYPE_KEY, gameResourceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The casts to Activity, ExposureHelperProvider and FilterListener are unconditional, so the
     * host must implement both interfaces or attach throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;

        if (context instanceof ExposureHelperProvider) {
            exposureTracker = ((ExposureHelperProvider) context).getExposureHelper();
        }

        exposureTracker = ((ExposureHelperProvider) context).getExposureHelper();
        filterListener = (FilterListener) context;
    }

    @Override
    protected void onThemeApplied(int skinId) {
        super.onThemeApplied(skinId);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Reads listView and adapter, so it needs findViews and initList to have run first.
     */
    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);

        ListViewSkinSetter skinSetter = new ListViewSkinSetter((ViewGroup) listView.getRefreshableView());
        skinSetter.bindAdapter(adapter);
        builder.addSetter(skinSetter);
    }

    /**
     * Fresh instances read the filter from the newInstance arguments. Recreated ones read the same
     * four keys from the state written by onSaveInstanceState, which also keeps any filter set
     * later through updateFilter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null){
            categoryIdStr = this.getArguments().getString(SELECT_CATEGORY_DATA_KEY);
            tagsInfoIdStr = this.getArguments().getString(SELECT_TAGS_DATA_KEY);
            orderType = this.getArguments().getInt(SELECT_CURRENT_ORDER_TYPE_KEY);
            resourceType = this.getArguments().getInt(GAME_RESOURCE_TYPE_KEY);
        }
        else {
            categoryIdStr = savedInstanceState.getString(SELECT_CATEGORY_DATA_KEY);
            tagsInfoIdStr = savedInstanceState.getString(SELECT_TAGS_DATA_KEY);
            orderType = savedInstanceState.getInt(SELECT_CURRENT_ORDER_TYPE_KEY);
            resourceType = savedInstanceState.getInt(GAME_RESOURCE_TYPE_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECT_CATEGORY_DATA_KEY, categoryIdStr);
        outState.putString(SELECT_TAGS_DATA_KEY, tagsInfoIdStr);
        outState.putInt(SELECT_CURRENT_ORDER_TYPE_KEY, orderType);
        outState.putInt(GAME_RESOURCE_TYPE_KEY, resourceType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_game_list, null);
        setTitleBarVisible(false);
        this.findViews(view);
        this.initEmptyView();
        this.registerEventHandlers();
        this.showLoading();

        return view;
    }

    /**
     * Loading starts with offset 0 and gameList still null, so the first reply is stored whole
     * instead of appended.
     */
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        this.loadGames(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadGames(0);
    }

    /**
     * Unregisters the three handlers added in registerEventHandlers so their adapter calls stop
     * after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(gameListHandler);
        EventNotifyCenter.remove(downloadHandler);
        EventNotifyCenter.remove(orderHandler);
    }

    /**
     * The caller's arguments must be made the same way as the values here, an MD5 of the JSON form
     * of each string. Otherwise the comparison fails even for equal filters, and a null argument
     * throws.
     */
    public boolean isSameFilter(String oldOrderedCategoryIdStrMd5, String oldTagsInfoIdStrMd5) {
        String newCategoryIdStrMd5 = Md5Utils.md5(JsonUtils.toJson(categoryIdStr));
        String newTagsInfoIdStrMd5 = Md5Utils.md5(JsonUtils.toJson(tagsInfoIdStr));
        return oldOrderedCategoryIdStrMd5.equals(newCategoryIdStrMd5) && oldTagsInfoIdStrMd5.equals(newTagsInfoIdStrMd5);
    }

    /**
     * Clearing gameList when start is 0 makes the next reply replace the list. With a nonzero
     * start the old list is kept and the reply is appended to it.
     */
    public void updateFilter(int start, String orderedCategoryIdStr, String tagsInfoIdStr) {
        this.categoryIdStr = orderedCategoryIdStr;
        this.tagsInfoIdStr = tagsInfoIdStr;
        if (start == 0)
            gameList = null;
        this.loadGames(start);
    }

    private void loadGames(int start){
        GameResourceRequester.getInstance().loadGameList(tag, categoryIdStr, tagsInfoIdStr, orderType,
                resourceType, start, PAGE_SIZE);
    }

    /**
     * The reset button clears both filter strings to empty, empties the list, shows the loading
     * state and reloads page 0, after telling the host so it can reset its own filter UI.
     */
    private void registerEventHandlers() {
        EventNotifyCenter.add(TopicEvents.class, gameListHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterListener != null)
                    filterListener.onFilterReset();
                categoryIdStr = "";
                tagsInfoIdStr = "";
                resetList();
                loadGames(0);
                StatisticsManager.getInstance().reportEvent("resource_label_filter_reset");
            }
        });
    }

    /**
     * Clearing gameList also makes canLoadMore return false and discards any appended page still
     * in flight. Showing loading sends a failed reply to showError rather than to a toast.
     */
    public void resetList() {
        emptyLayout.setVisibility(View.GONE);
        gameList = null;
        adapter.clear();
        showLoading();
    }

    /**
     * Picks the day or night empty-data icon from the theme mode and gives the reset button a
     * solid green rounded background (radius 5), then builds the list.
     */
    private void initEmptyView(){
        emptyIconView.setCompoundDrawablesWithIntrinsicBounds(null,
                ThemeUtils.isDayMode() ? getResources().getDrawable(R.drawable.ic_empty_data) :
                        getResources().getDrawable(R.drawable.ic_empty_data_night), null, null);
        Drawable mBtResetBg = DrawableUtils.createSolidRoundRect(activity, Color.parseColor("#60C468"), 5);
        resetButton.setBackgroundDrawable(mBtResetBg);

        this.initList();
    }

    private void findViews(View view) {
        this.emptyIconView = (TextView) view.findViewById(R.id.tv_empty_data_icon);
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty_data_layout);
        this.resetButton = (Button) view.findViewById(R.id.bt_reset);
        this.listView = (PullToRefreshStickyListHeadersListView) view.findViewById(R.id.game_listview);
    }

    /**
     * The adapter starts with no data and is filled only by updateGames in onRecvGameList.
     */
    private void initList() {
        adapter = new GameCategoryAdapter(activity, null);
        adapter.setOrderType(orderType);
        // A pull-to-refresh reloads from offset 0, so the reply replaces gameList instead of
        // appending.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                loadGames(0);
            }
        });

        // An empty vertical container is added as a list header before the adapter is set.
        LinearLayout headerContain = new LinearLayout(activity);
        headerContain.setOrientation(LinearLayout.VERTICAL);
        listView.getRefreshableView().addHeaderView(headerContain);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().getWrappedList().setVerticalScrollBarEnabled(false);
        listView.getRefreshableView().getWrappedList().setFastScrollEnabled(false);
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView().getWrappedList());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page at the offset the server returned. For example, if the
                // first reply has start 20 and more 1, scrolling to the end requests offset 20,
                // and that reply is appended.
                loadGames(gameList.start);
            }

            @Override
            public boolean canLoadMore() {
                // With no list loaded yet, the helper is reset and no page is requested; otherwise
                // paging continues while the server's more count is positive.
                if (gameList == null) {
                    loadMoreHelper.reset();
                    return false;
                } else {
                    return gameList.more > 0;
                }
            }
        });

        // The exposure listener is attached through loadMoreHelper, because loadMoreHelper is the
        // single scroll listener set on the list.
        loadMoreHelper.setOnScrollListener(new ListViewExposureScrollListener(exposureTracker));
        listView.getRefreshableView().setOnScrollListener(loadMoreHelper);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler gameListHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 586)
        public void onRecvGameList(int start, String tag, BaseGameList info) {
            if (!ResourceGameLabelFragment.this.tag.equals(tag))
                return;

            listView.onRefreshComplete();
            loadMoreHelper.reset();
            // An appended page that arrives after the list was cleared belongs to an old request.
            if (start != 0 && gameList == null)
                return;
            // On success an appended page updates start and more and adds its items to the
            // existing list. Page 0 becomes the whole list and triggers the statistics setup.
            if (info != null && info.isSucc()) {
                if (start != 0) {
                    gameList.start = info.start;
                    gameList.more = info.more;
                    gameList.app_list.addAll(info.app_list);
                } else {
                    gameList = info;
                    reportPageExposure();
                }

                // Recomputes the time label for every row held, including earlier pages, using the
                // field chosen by orderType. An empty or missing app_list shows the empty layout
                // with the reset button instead.
                if (!StringUtils.isEmpty(gameList.app_list)) {
                    for (GameInfo gameInfo : gameList.app_list) {
                        if (orderType == 1) {
                            gameInfo.timeInterval = getTimeDescription(gameInfo.updateTime);
                        } else if (orderType == 2) {
                            gameInfo.timeInterval = getTimeDescription(gameInfo.createTime);
                        }
                    }
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // The adapter receives the accumulated list, so after an append it shows all
                // pages.
                adapter.updateGames(gameList.app_list, true);
                exposureTracker.scheduleListViewCollect(listView.getRefreshableView().getWrappedList());

                // Only the first successful load leaves the loading state; later refreshes and
                // appends keep the content shown.
                if (getState() == STATE_LOADING)
                    showContent();
            } else if (getState() == STATE_LOADING) {
                showError();
            } else {
                if (start != 0)
                    loadMoreHelper.showLoadError();
                String tip = getString(R.string.loading_failed_please_retry);
                if (info != null && StringUtils.isNotEmpty(info.msg))
                    tip = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                ToastUtil.showShortToast(tip);
            }
        }

        // These three install callbacks carry a package and id but are not used to target a row;
        // the whole adapter is redrawn.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        // Booking state is pushed into the adapter only when the status reply reports success.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus status) {
            if (status != null && status.isSucc() && adapter != null) {
                adapter.updateBookStatus(appId, status.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int status) {
            if (adapter != null)
                adapter.updateBookStatus(appId, status);
        }

        // After a login the adapter is asked to sync booking state, because that state can depend
        // on the session.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            if (adapter != null) {
                adapter.syncAppBooks();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean wifiAvailable) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler orderHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String downUrl) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String downUrl) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String downUrl) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String finishUrl) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String downUrl) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String downUrl) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String path) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String path) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String path) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String path) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    };

    /**
     * The input is in seconds and is converted to milliseconds. A time in the future, or on the
     * current calendar day, gets the same-day label. A time on the day that contains now minus 24
     * hours gets the yesterday label. A time earlier in the current year gets month and day, and
     * anything older also gets the year.
     */
    public static String getTimeDescription(long publishTimeSecond){
        String timeDescription = "";
        long publishTime = publishTimeSecond * 1000;
        long currentTime = System.currentTimeMillis();

        if (publishTime >= currentTime){
            timeDescription = "今日营业中";
        } else {
            int publishYear = DateUtils.getYear(publishTime);
            int publishMonth = DateUtils.getMonth(publishTime);
            int publishDay = DateUtils.getDay(publishTime);

            int currentYear = DateUtils.getYear(currentTime);
            int currentMonth = DateUtils.getMonth(currentTime);
            int currentDay = DateUtils.getDay(currentTime);

            if (currentYear == publishYear
                    && currentMonth == publishMonth
                    && currentDay == publishDay){  // 如果是当天
                timeDescription = "今日营业中";
            } else if (DateUtils.getYear(currentTime - 24L * 60 * 60 * 1000) == publishYear
                    && DateUtils.getMonth(currentTime - 24L * 60 * 60 * 1000) == publishMonth
                    && DateUtils.getDay(currentTime - 24L * 60 * 60 * 1000) == publishDay){ // 如果是昨天
                timeDescription = "昨天";
            } else if(currentYear == publishYear) {  // 如果是今年内

                timeDescription = publishMonth + "月" + publishDay + "日";
            } else { // 其他 （比如 前年、大前年。。。）
                timeDescription = publishYear + "年" + publishMonth + "月" + publishDay + "日";
            }
        }

        return timeDescription;
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type. It resets the host's
     * filter UI and supplies the strings used for statistics.
     */
    public interface FilterListener {

        void onFilterReset();

        String getCategoryIdStr();

        String getTagsInfoIdStr();

        String getExtraStatInfo();

        String getOrderTypeName(int orderType);
    }

    /**
     * Runs only when page 0 arrives. It tags the adapter with the current filter and order names
     * from the host, so later events from rows carry that origin.
     */
    private void reportPageExposure() {
        if (filterListener != null) {
            adapter.setOriginStatistics("page_resource_game_label", filterListener.getCategoryIdStr(),
                    filterListener.getTagsInfoIdStr(), filterListener.getOrderTypeName(orderType), "",
                    filterListener.getExtraStatInfo(), "page_resource_game_label");
        }
    }
}
