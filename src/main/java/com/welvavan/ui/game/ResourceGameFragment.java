/*
 * Shows a paged, filterable game list with a filter header for one resource type, and keeps its
 * rows in step with install, booking, login, network and order events. onCreate picks page and
 * statistics strings from the argument and registers three handlers on EventNotifyCenter.
 * onCreateView builds the list and header and asks HomeModule for filter conditions. That reply
 * builds three radio groups, selects the first entry of each and requests the first page; list
 * replies either replace or extend gameList. cateId, tagId, mOrder and gameList are the shared
 * state read by every request and reply, and requestId ties replies to this instance.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.BaseGameList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.statistics.FilterStatistics;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameRecommendAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.ToastUtil;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import se.emilsjolander.stickylistheaders.PullToRefreshStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 资源页游戏列表，可按分类、标签、排序筛选
 */
public class ResourceGameFragment extends BaseLoadingFragment {

    /**
     * Log tag for the filter-change debug lines.
     */
    private static final String TAG = "ResourceGameFragment";
    /**
     * Bundle key written by newInstance and read in onCreate; a missing key falls back to
     * TYPE_DEFAULT.
     */
    public static final String PARAM_RESOURCE_TYPE = "PARAM_RESOURCE_TYPE";

    /**
     * Values for resourceType; onCreate tests only for TYPE_ONLINE, so any other value takes the
     * default branch.
     */
    public static class ResourceType {

        public static final int TYPE_DEFAULT = 0;   // 游戏
        public static final int TYPE_ONLINE = 1;    // 在线
    }

    /**
     * Count asked for per request, both for the first page (start 0) and for later pages (start
     * from gameList.start).
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Overlay shown while a first page is pending after a filter change and hidden on every list
     * reply; its top padding is set to the header height once the header is laid out.
     */
    private View loadingView;
    private PullToRefreshStickyListHeadersListView listView;
    private ResourceFilterHeader filterHeader;

    /**
     * Null means no page has arrived yet for the current filter: shouldLoadData then declines, and
     * follow-up pages are dropped until a first page replaces it.
     */
    private BaseGameList gameList;  // 请求数据
    private LoadMoreHelper loadMoreHelper;   // 分页
    private GameRecommendAdapter adapter;

    /**
     * Last checked item per header group; they keep their old values when getCheckedItems returns
     * null.
     */
    private ResourceFilterHeader.FilterItem orderFilter;
    private ResourceFilterHeader.FilterItem cateFilter;
    private ResourceFilterHeader.FilterItem tagFilter;

    /**
     * Each instance gets its own id from the creation time and a per-process counter, and both
     * response handlers drop events whose id differs, so another fragment on the same event bus
     * cannot feed this list.
     */
    private static final AtomicInteger sRequestSeq = new AtomicInteger();
    private final String requestId = System.currentTimeMillis() + "_" + sRequestSeq.incrementAndGet();   // 请求标识
    /**
     * Category id sent with every list request; starts as the first category of the filter reply,
     * then follows the header.
     */
    private int cateId = 0;

    private int tagId = 0;

    /**
     * Sort type sent with requests; values 1 and 4 also pick which timestamp is formatted into
     * each row and hide the header divider.
     */
    private int mOrder = 0;

    /**
     * 0 or 1; becomes 1 when any of the three checked items has a nonzero showRank.
     */
    private int showRank = 0;

    private int resourceType = ResourceType.TYPE_DEFAULT;

    /**
     * Passed to the adapter in onCreateView: 10 for TYPE_ONLINE, 3 otherwise.
     */
    private int mAppBookChannel;
    private Context mContext;
    /**
     * These strings are set only in onCreate, from resourceType, and feed the adapter and the
     * statistics reports.
     */
    private String pageName;    // 查看的页面
    private String pageType;    // 统计页面

    private String statType;
    private String categoryName;
    private String statChannel;
    private String cateTag;


    /**
     * Requires arguments as set by newInstance; without them getArguments() returns null and this
     * call throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        resourceType = getArguments().getInt(PARAM_RESOURCE_TYPE, ResourceType.TYPE_DEFAULT);
        if (resourceType == ResourceType.TYPE_ONLINE) {
            pageName = "page_online";
            pageType = "page_online";
            statType = "online_page_tab";
            categoryName = "";
            statChannel = "";
            mAppBookChannel = 10;
            cateTag = "";
        }else {
            // Gives "cate_0"; after a filter change the adapter page becomes "cate_" plus the
            // chosen category id.
            pageName = String.format("cate_%d", 0);
            pageType = "page_game";
            statType = "game";
            categoryName = "游戏";
            statChannel = "game";
            mAppBookChannel = 3;
            cateTag = "game_cate";
        }

        // Registered before any view exists and removed in onDestroy; the list handlers use views,
        // which exist by the time the filter request sent from onCreateView is answered.
        EventNotifyCenter.add(TopicEvents.class, gameListHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);
    }

    /**
     * Redraws rows so download or booking changes made while paused are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list, adds the filter header, then sends the filter request; no list page is
     * requested until that reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_game_recommend, null);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        listView = (PullToRefreshStickyListHeadersListView) view.findViewById(R.id.game_listview);

        filterHeader = new ResourceFilterHeader(getActivity());
        ((StickyListHeadersListView) listView.getRefreshableView()).addHeaderView(filterHeader);

        setupList();

        // The adapter is created inside setupList, so these calls must come after it.
        adapter.setGamePage(cateTag);
        adapter.setAppBookChannel(mAppBookChannel);

        showLoading();
        HomeModule.getInstance().requestFilterCondition(requestId, resourceType);
        showLoading();
        return view;
    }

    /**
     * Wires pull-to-refresh to reload and the load-more helper to loadMore, with the helper as the
     * inner list's scroll listener.
     */
    private void setupList() {
        adapter = new GameRecommendAdapter(getActivity(), pageName);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                reload();
                // Only the pull indicator shows during a pull refresh, so the overlay is hidden.
                loadingView.setVisibility(View.GONE);
            }
        });
        ((StickyListHeadersListView) listView.getRefreshableView()).setAdapter(adapter);
        loadMoreHelper = new LoadMoreHelper(((StickyListHeadersListView) listView.getRefreshableView()).getWrappedList());
        loadMoreHelper.setListener(new LoadMoreHelper.Listener() {
            @Override
            public void onLoadData() {
                loadMore();
            }

            @Override
            public boolean shouldLoadData() {
                // Before any page arrives the helper is reset to idle and no further page is
                // requested; afterwards more > 0 decides.
                if (gameList == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                } else {
                    return gameList.more > 0;
                }
            }
        });
        ((StickyListHeadersListView) listView.getRefreshableView()).setOnScrollListener(loadMoreHelper);
    }

    /**
     * Each of the three lists must hold at least one entry, since get(0) is read from all of them;
     * an empty list throws.
     */
    private void applyFilterCondition(@NonNull GameFilterConditionInfo info) {
        Preconditions.checkNotNull(info);
        // Groups are added as category, tag, order; onFilterChanged reads checked items at 0, 1, 2
        // and builds name keys with prefixes 0_, 1_, 2_ in that same order.
        setCateFilters(info.catelist);   // 分类
        setTagFilters(info.taglist);     // 标签分类
        setOrderFilters(info.orderlist); // 排列
        // Matches the entries the setters marked checked, which is the first of each list.
        cateId = info.catelist.get(0).cateid;
        tagId = info.taglist.get(0).cateid;
        mOrder = info.orderlist.get(0).type;
        adapter.setOriginStatistics(pageType, info.catelist.get(0).catename, info.taglist.get(0).catename, info.orderlist.get(0).title, "", categoryName, statChannel);

        filterHeader.setOnFilterChangedListener(new ResourceFilterHeader.OnFilterChangedListener() {

            @Override
            public void onFilterChanged() {
                // Previous ids are kept only for the filter-change report.
                int preCateId = cateId;
                int preTagId = tagId;
                int preOrderId = mOrder;

                SparseArray<ResourceFilterHeader.FilterItem> values = filterHeader.getCheckedItems();
                if (values != null) {
                    cateFilter = values.get(0);
                    tagFilter = values.get(1);
                    orderFilter = values.get(2);
                }
                // If any group has no checked item the ids keep their old values, yet the list
                // below is still cleared and reloaded with them.
                if (cateFilter != null && tagFilter != null && orderFilter != null) {
                    cateId = cateFilter.value;
                    tagId = tagFilter.value;
                    mOrder = orderFilter.value;
                    // For showRank values 0, 0, 1 this gives 1; only 0, 0, 0 gives 0.
                    showRank = (cateFilter.showRank == 0 && tagFilter.showRank == 0 && orderFilter.showRank == 0) ? 0 : 1;
                    adapter.setOrderType(mOrder);
                    FilterStatistics.reportFilterChange(preCateId, cateId, preTagId, tagId, preOrderId, mOrder);
                }

                // Clearing rows and nulling gameList before reload means follow-up pages still in
                // flight for the old filter are dropped and load-more stays off until the new
                // first page arrives.
                adapter.clear();
                // For cateId 7 this sets "cate_7".
                adapter.setTongjiPage(String.format("cate_%d", cateId));
                adapter.setShowRank(showRank);
                gameList = null;
                loadingView.setVisibility(View.VISIBLE);
                reload();

                updateHeaderVisibility();

                // Looks up display names by group index and id, for example "2_4" for sort type 4.
                String cateName = filterHeader.getName("0_" + cateId);
                String tagName = filterHeader.getName("1_" + tagId);
                String orderName = filterHeader.getName("2_" + mOrder);
                Logger.d(TAG, "cateName " + cateName + ", tagName " + tagName + ", orderName " + orderName);
                Logger.d(TAG, "cateId " + cateId + ", tagId " + tagId + ", orderId " + mOrder);
                adapter.setOriginStatistics(pageType, cateName, tagName, orderName, "", categoryName, statChannel);

                // One statistics event per filter change, carrying both ids and names of the new
                // selection.
                Properties properties = StatisticsManager.createProperties(statType);
                properties.put("cateid", String.valueOf(cateId));
                properties.put("tagid", String.valueOf(tagId));
                properties.put("orderid", String.valueOf(mOrder));
                properties.put("catename", cateName);
                properties.put("tagname", tagName);
                properties.put("ordername", orderName);
                StatisticsManager.getInstance().report(properties);
            }
        });

        // Sets the divider for the initial sort type taken from the order list.
        updateHeaderVisibility();

        // Pads the overlay by the header height so it sits below the filter header, then
        // unregisters so this runs once.
        filterHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int height = filterHeader.getHeight();
                loadingView.setPadding(0, height, 0, 0);

                // The listener removal method was renamed in API 16; older devices take the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    filterHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    filterHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }

        });
    }

    // 按时间排序（1、4）时切换头部的显示
    private void updateHeaderVisibility() {
        // Runs after every filter change and once after setup.
        if (mOrder == 4 || mOrder == 1) {
            filterHeader.hideDivider();
        } else {
            // The divider is shown only when the header already has child views.
            if (filterHeader.getChildCount() > 0) {
                filterHeader.showDivider();
            }
        }
    }

    /**
     * Removes the three handlers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(gameListHandler);
        EventNotifyCenter.remove(downloadHandler);
        EventNotifyCenter.remove(orderHandler);
    }

    /**
     * Turns each category into a filter item with its name, id and showrank, checking only the
     * first; the group is added to the header as its first group.
     */
    private void setCateFilters(List<GameFilterConditionInfo.CateInfo> items) {
        ArrayList<ResourceFilterHeader.FilterItem> info = new ArrayList<>();
        ResourceFilterHeader.FilterItem item = null;
        boolean checked;
        for (int i = 0; i < items.size(); i++) {
            GameFilterConditionInfo.CateInfo cate = items.get(i);
            checked = (i == 0);
            item = new ResourceFilterHeader.FilterItem(cate.catename, cate.cateid, checked, cate.showrank);
            info.add(item);
        }

        filterHeader.addRadioGroup(info);
    }

    /**
     * Same mapping as for categories, for the tag list, added as the second group.
     */
    private void setTagFilters(List<GameFilterConditionInfo.CateInfo> items) {
        ArrayList<ResourceFilterHeader.FilterItem> info = new ArrayList<>();
        ResourceFilterHeader.FilterItem item = null;
        boolean checked;
        for (int i = 0; i < items.size(); i++) {
            GameFilterConditionInfo.CateInfo tags = items.get(i);
            checked = (i == 0);
            item = new ResourceFilterHeader.FilterItem(tags.catename, tags.cateid, checked, tags.showrank);
            info.add(item);
        }

        filterHeader.addRadioGroup(info);
    }

    /**
     * Builds the order group like the others, and also pushes the first entry's type and showrank
     * to the adapter before the group is added.
     */
    private void setOrderFilters(List<GameFilterConditionInfo.OrderInfo> items) {
        ArrayList<ResourceFilterHeader.FilterItem> info = new ArrayList<>();
        ResourceFilterHeader.FilterItem item = null;
        boolean checked;
        for (int i = 0; i < items.size(); i++) {
            GameFilterConditionInfo.OrderInfo order = items.get(i);
            checked = (i == 0);
            item = new ResourceFilterHeader.FilterItem(order.title, order.type, checked, order.showrank);
            info.add(item);
        }

        // Throws on an empty list, since the first entry is read unconditionally.
        GameFilterConditionInfo.OrderInfo order = items.get(0);
        mOrder = order.type;
        showRank = order.showrank;
        adapter.setShowRank(showRank);
        adapter.setOrderType(mOrder);
        filterHeader.addRadioGroup(info);
    }

    /**
     * Requests the first page for the current filter, starting at 0.
     */
    private void reload() {
        HomeModule.getInstance().requestGameList(requestId, cateId, tagId, mOrder, resourceType, 0, PAGE_SIZE);
    }

    /**
     * Continues from the start value stored from the last reply; if that reply gave start 40, this
     * asks for 20 entries from 40.
     */
    private void loadMore() {
        int start = (gameList != null) ? gameList.start : 0;
        HomeModule.getInstance().requestGameList(requestId, cateId, tagId, mOrder, resourceType, start, PAGE_SIZE);
    }

    /**
     * Retry sends the filter request again, not the list request, since the list depends on that
     * reply.
     */
    @Override
    protected void onRetry() {
        super.onRetry();

        HomeModule.getInstance().requestFilterCondition(requestId, resourceType);
    }

    /**
     * Binds the list with its adapter and the header to the skin setters so theme changes reach
     * both.
     */
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder skin) {
        super.configureThemer(skin);

        ListViewSkinSetter skinKStickListView = new ListViewSkinSetter((ViewGroup) listView.getRefreshableView());
        skinKStickListView.bindAdapter(adapter);
        ListViewSkinSetter skinKHeader = new ListViewSkinSetter(filterHeader);
        skinKHeader.bindAdapter(filterHeader);
        skin.add(skinKStickListView).add(skinKHeader);
    }

    /**
     * Redraws rows so they pick up the new theme.
     */
    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes seconds and multiplies by 1000 to compare in milliseconds. A future time or the
     * current calendar day gives the "today" label; the day before gives "昨天"; an earlier day of
     * the same year gives month and day; any other year adds the year.
     */
    public static String formatPublishTime(long timestamp) {
        timestamp = timestamp * 1000;
        long currentTime = System.currentTimeMillis();
        if (timestamp >= currentTime) {
            return "今日营业中";
        } else {
            int publishYear = DateUtils.getYear(timestamp);
            int publishMonth = DateUtils.getMonth(timestamp);
            int publishDay = DateUtils.getDay(timestamp);
            int currentYear = DateUtils.getYear(currentTime);
            int currentMonth = DateUtils.getMonth(currentTime);
            int currentDay = DateUtils.getDay(currentTime);
            // Subtracting one day through Calendar crosses month and year ends, so on the first of
            // a month the last day of the previous month still counts as yesterday.
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(currentTime);
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            long yesterdayTime = yesterday.getTimeInMillis();
            if (currentYear == publishYear && currentMonth == publishMonth && currentDay == publishDay) {
                return "今日营业中";
            } else if (DateUtils.getYear(yesterdayTime) == publishYear && DateUtils.getMonth(yesterdayTime) == publishMonth && DateUtils.getDay(yesterdayTime) == publishDay) {
                return "昨天";
            } else {
                if (currentYear == publishYear) {
                    // Built from the DateUtils month and day as returned, for example 3 and 5 give
                    // "3月5日".
                    return publishMonth + "月" + publishDay + "日";
                } else {
                    return publishYear + "年" + publishMonth + "月" + publishDay + "日";
                }
            }
        }
    }

    /**
     * The type is stored in the arguments Bundle, which the framework restores with the fragment.
     */
    public static ResourceGameFragment newInstance(int resourceType) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_RESOURCE_TYPE, resourceType);

        ResourceGameFragment fragment = new ResourceGameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Methods are picked by their annotated message id; only the first two compare the reply id
     * with requestId.
     */
    private CallbackHandler gameListHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 585)
        public void onRecvGameFilter(String id, boolean succ, GameFilterConditionInfo info, String pkname) {
            // Replies carrying another id are ignored.
            if (!requestId.equals(id)) {
                return;
            }
            // Filters are applied before reload so the first request uses the first entry of each
            // list.
            if (succ && info != null) {
                applyFilterCondition(info);
                showContent();
                reload();
                loadingView.setVisibility(View.VISIBLE);
            } else {
                // The failure page is shown only while getState() is 0.
                if (getState() == STATE_LOADING) {
                    showError();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 586)
        public void onRecvGameList(int type, String id, BaseGameList gameInfoList) {
            if (!id.equals(requestId)) {
                return;
            }

            // Indicators are stopped before the result is checked, so a failed reply also clears
            // them.
            listView.onRefreshComplete();
            loadMoreHelper.onLoadComplete();
            loadingView.setVisibility(View.GONE);

            if (id.equals(requestId)) {
                if (gameInfoList != null && gameInfoList.isSucc()) {
                    // A nonzero type is treated as a follow-up page and merged into gameList; type
                    // 0 replaces it with a new first page.
                    if (type != 0) {
                        if (gameList == null) {
                            // A page for a previous filter; the new filter's first page follows.
                            return;
                        }
                        // start and more from the newest page drive the next loadMore and
                        // shouldLoadData.
                        gameList.start = gameInfoList.start;
                        gameList.more = gameInfoList.more;
                        gameList.app_list.addAll(gameInfoList.app_list);
                    } else {
                        gameList = gameInfoList;
                    }

                    // Labels are recomputed over the whole accumulated list, using updateTime for
                    // sort 1 and createTime for sort 4; other sort types leave them unchanged.
                    if (!StringUtils.isEmpty(gameList.app_list)) {
                        for (GameInfo gameInfo : gameList.app_list) {
                            if (mOrder == 1) {
                                gameInfo.timeInterval = formatPublishTime(gameInfo.updateTime);
                            } else if (mOrder == 4) {
                                gameInfo.timeInterval = formatPublishTime(gameInfo.createTime);
                            }
                        }
                    }
                    adapter.appendGames(gameList.app_list, true);
                } else {
                    // The helper is marked failed only when rows already exist; a failed first
                    // page just shows the toast.
                    if (gameList != null && !StringUtils.isEmpty(gameList.app_list)) {
                        loadMoreHelper.onLoadFailed();
                    }
                    String hint = mContext.getString(R.string.loading_failed_please_retry);
                    // The generic hint is replaced by a server-based tip only when the reply
                    // carries a non-empty message.
                    if (gameInfoList != null && StringUtils.isNotEmpty(gameInfoList.msg)) {
                        hint = ErrorMessageUtils.getTip(gameInfoList.code, gameInfoList.msg);
                    }
                    ToastUtil.show(hint);
                }
            }
        }

        // These three only redraw rows; the package and user arguments are not read.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkg, long userId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkg, long userId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkg, long userId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus status) {
            // A status is applied only when the reply is non-null and successful.
            if (status != null && status.isSucc() && adapter != null) {
                adapter.updateBookStatus(appId, status.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int bookStatus) {
            if (adapter != null) {
                adapter.updateBookStatus(appId, bookStatus);
            }
        }

        // After login the adapter syncs booking state for its rows.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo session, String tip) {
            if (adapter != null) {
                adapter.syncAppBooks();
            }
        }
    };

    /**
     * Any connectivity change redraws rows; the flag is not read.
     */
    private CallbackHandler downloadHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean statusSwitch) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Every method here only redraws rows so download and order state shown in them updates; none
     * reads its argument.
     */
    private CallbackHandler orderHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String ordersn) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String ordersn) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String ordersn) {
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
}
