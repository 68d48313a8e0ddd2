/*
 * Shows a paged list of tool apps filtered by category, with pull-to-refresh and load-more on
 * scroll. onCreate reads the category list from the intent or from saved state, builds the filter
 * header and adapter, registers three event callbacks and requests the first page for the first
 * category. Each request goes through GameResourceRequester with the current category, type and
 * order. The reply arrives as an event in gameEventCallback, which ignores replies whose category,
 * type or order no longer match, then either replaces or extends the shared cur list and hands it
 * to the adapter. The other events only redraw or update the adapter, and onDestroy unregisters
 * the callbacks.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.BaseGameList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.GameRecommendAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import se.emilsjolander.stickylistheaders.PullToRefreshStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ResourceToolActivity extends HTBaseLoadingActivity {

    public static final String TAG = "ResourceToolActivity";
    /**
     * Collects item exposure for statistics. onRecvToolsInfo schedules a collect after each
     * successful page, and the scroll listener chain also feeds it.
     */
    private PageExposureHelper exposureTracker = new PageExposureHelper("工具页");

    /**
     * The launching intent's extras and the saved-state bundle both use this key, so a fresh start
     * and a recreated activity read the same list.
     */
    public static final String CATEGORY_LIST_KEY = "PARAM_CATEGORY_LIST";
    /**
     * Number of items asked for per page. onRecvToolsInfo also uses it as the threshold between
     * replacing and appending.
     */
    public static final int PAGE_SIZE = 20;

    private Context mContext;
    /**
     * Starts as the first entry of categoryList and changes when the filter header selection
     * changes. Replies for any other category are ignored.
     */
    private int currentCatId = 0;
    /**
     * Type and order never change in this class. They are only sent with requests and compared
     * with replies.
     */
    private int currentTypeId = 1;
    /**
     * Also passed to the adapter as its order type.
     */
    private int mOrder = 1;

    /**
     * The list built up for the current filter. It is null until the first successful reply and
     * again after a filter change, and its start and more fields drive load-more.
     */
    private BaseGameList cur;

    private PullToRefreshStickyListHeadersListView pullToRefreshList;
    private LoadMoreScrollListener loadMoreHelper;
    /**
     * Overlay shown while a filter change reloads. It is hidden when the matching reply arrives,
     * whether it succeeded or failed.
     */
    private FrameLayout loadingView;

    private ResourceFilterHeader filterHeader;
    @NonNull
    private List<GameFilterConditionInfo.CateInfo> categoryList;

    private GameRecommendAdapter recommendAdapter;

    @SuppressLint("HandlerLeak")
    private CallbackHandler gameEventCallback = new CallbackHandler() {
        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 587)
        public void onRecvToolsInfo(BaseGameList info, int catId, int typeId, int order) {
            Logger.d(TAG, "onRecvRecommendInfo info = " + info);
            // Replies that no longer match are dropped here. For example, a page for a previous
            // category may still be in flight after the user switches filters, and it must not
            // overwrite the new list.
            if (currentCatId == catId && currentTypeId == typeId && mOrder == order) {
                // The pull-to-refresh spinner, the load-more footer and the overlay are reset on
                // every matching reply before success is checked, so none of them stays stuck
                // after a failure.
                pullToRefreshList.onRefreshComplete();
                loadMoreHelper.reset();
                loadingView.setVisibility(View.GONE);
                if (recommendAdapter == null || info == null || !info.isSucc()) {
                    // Only a first load that failed, with no data and the page still in the
                    // loading state, swaps in the error view. When cur is null but the page is no
                    // longer loading, as after a filter change, the footer error is shown and the
                    // rows already visible stay.
                    if (cur == null && getState() == STATE_LOADING) {
                        showError();
                    } else {
                        loadMoreHelper.showLoadError();
                    }
                    // A non-empty server message replaces the generic toast text.
                    String msg = getString(R.string.loading_failed_please_retry);
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ToastUtil.showShortToast(msg);
                } else {
                    showContent();
                    if (StringUtils.isListNotEmpty(info.app_list)) {
                        for (GameInfo gameInfo : info.app_list) {
                            // Each item's display text is worked out once, here, from its
                            // updateTime in seconds.
                            gameInfo.timeInterval = formatPublishTime(gameInfo.updateTime);
                        }
                    }

                    // A start of at most PAGE_SIZE (20), or any start while cur is null, replaces
                    // cur with this response. A larger start adds the page to cur. For example,
                    // start 20 replaces the list and start 40 appends to it. This branch needs cur
                    // to be non-null.
                    if (info.start > PAGE_SIZE && cur != null) {
                        // cur.start is overwritten rather than summed, because onLoadMore sends it
                        // back unchanged as the next request's start.
                        cur.start = info.start;
                        cur.more = info.more;
                        // The new page's items go after the ones already held, keeping the order
                        // of the replies.
                        cur.app_list.addAll(info.app_list);
                    } else {
                        cur = info;
                    }
                    // The whole cur list is passed each time, not just the new page.
                    recommendAdapter.appendGames(cur.app_list, true);
                    // Exposure is read from the wrapped inner list, the same list the load-more
                    // listener watches.
                    exposureTracker.scheduleListViewCollect(
                            pullToRefreshList.getRefreshableView().getWrappedList());
                }
            }
        }

        //虚拟App的安装回调
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String url, long appId) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String url, long appId) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String url, long appId) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appid, AppBookStatus appbook) {
            // Booking status is applied only when the reply succeeded. The adapter receives the
            // app id and the status value.
            if (appbook != null && appbook.isSucc() && recommendAdapter != null) {
                recommendAdapter.updateBookStatus(appid, appbook.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int state) {
            if (recommendAdapter != null) {
                recommendAdapter.updateBookStatus(appId, state);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            if (recommendAdapter != null) {
                // After login the adapter is told to sync app bookings. The session info and
                // message are not read.
                recommendAdapter.syncAppBooks();
            }
        }
    };

    /**
     * Registered on NetworkEvents. A connectivity change only redraws the rows, whatever the value
     * of dueToNetwork.
     */
    private CallbackHandler downloadEventCallback = new CallbackHandler() {
        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean dueToNetwork) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered on OrderController. Every handler here ignores its arguments and only redraws the
     * rows if the adapter exists.
     */
    private CallbackHandler orderEventCallback = new CallbackHandler() {
        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String urlstring) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String urlstring) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String urlstring) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String urlstring) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String urlstring) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String urlstring) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String urlstring) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_tool);

        mContext = this;
        // A fresh start reads the list from the intent extras. A recreated activity reads the copy
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            categoryList = getIntent().getExtras().getParcelableArrayList(CATEGORY_LIST_KEY);
        } else {
            categoryList = savedInstanceState.getParcelableArrayList(CATEGORY_LIST_KEY);
        }
        // The first category is the starting filter, matching index 0, which updateFilterHeader
        // marks as checked.
        currentCatId = categoryList.get(0).cateid;

        // The order matters. initViews creates pullToRefreshList and filterHeader, which
        // initListeners then uses. initListeners creates loadMoreHelper, which the reply handler
        // calls. Callbacks are registered before the first request so its reply is not missed.
        initHeader();
        initViews();
        initListeners();
        registerCallbacks();
        showLoading();
        // Start 0 asks for the first page.
        loadGameList(0);
    }

    private void initHeader() {
        setTitleText(getResources().getString(R.string.category));
        // The right-hand header image opens resource search.
        View view = findViewById(R.id.sys_header_flright_img);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceSearch(mContext);
            }
        });
    }

    public void initViews() {
        pullToRefreshList = (PullToRefreshStickyListHeadersListView) findViewById(
                R.id.game_listview);
        loadingView = (FrameLayout) findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        filterHeader = new ResourceFilterHeader(this);
        // The filter header is added as a list header view, so it scrolls along with the items.
        pullToRefreshList.getRefreshableView().addHeaderView(filterHeader);

        String tongjiPage = "tool_0_newest";
        recommendAdapter = new GameRecommendAdapter(this, tongjiPage);
        recommendAdapter.setOrderType(mOrder);
        // The statistics start with the first category's name. onFilterChanged sets them again
        // with the chosen category's name.
        recommendAdapter.setOriginStatistics("page_popular_tool", categoryList.get(0).catename, "",
                getString(R.string.recent_update), "", "新鲜出炉页", "");
        recommendAdapter.setAppBookChannel(5);
        pullToRefreshList.getRefreshableView().setAdapter(recommendAdapter);
        updateFilterHeader();
    }

    private void registerCallbacks() {
        EventNotifyCenter.add(TopicEvents.class, gameEventCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadEventCallback);
        EventNotifyCenter.add(OrderController.class, orderEventCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into an ArrayList because putParcelableArrayList takes that type,
        // while the field is declared as a List.
        outState.putParcelableArrayList(CATEGORY_LIST_KEY, new ArrayList<>(categoryList));
    }

    private void updateFilterHeader() {
        ArrayList<ResourceFilterHeader.FilterItem> filter = new ArrayList<>();
        // One radio item per category, in list order. Only index 0 starts checked.
        for (int i = 0; i < categoryList.size(); i++) {
            GameFilterConditionInfo.CateInfo categoryItem = categoryList.get(i);
            ResourceFilterHeader.FilterItem item = new ResourceFilterHeader.FilterItem(
                    categoryItem.catename, categoryItem.cateid, i == 0);
            filter.add(item);
        }
        filterHeader.addRadioGroup(filter);
    }

    private void initListeners() {
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Pull-to-refresh reloads from start 0, so the reply replaces cur rather than
                // extending it.
                loadGameList(0);
            }
        });

        loadMoreHelper = new LoadMoreScrollListener(pullToRefreshList.getRefreshableView().getWrappedList());
        loadMoreHelper.setOnLoadMoreListener(
                new com.welvavan.utils.LoadMoreScrollListener.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Asks for the next page from the start stored by the last reply. If cur
                        // is null, it falls back to 0.
                        int start = cur == null ? 0 : cur.start;
                        loadGameList(start);
                    }

                    @Override
                    public boolean canLoadMore() {
                        // With nothing loaded, the footer is reset and no request is made.
                        if (cur == null) {
                            loadMoreHelper.reset();
                            return false;
                        }
                        // A positive more value in the last reply means another page exists. Zero
                        // or a negative value stops load-more.
                        if (cur.more > 0) {
                            return true;
                        }
                        return false;
                    }
                });
        loadMoreHelper.setOnScrollListener(new ListViewExposureScrollListener(this.exposureTracker));
        // loadMoreHelper is the list's scroll listener, and the exposure listener is set as
        // loadMoreHelper's own scroll listener.
        pullToRefreshList.getRefreshableView().setOnScrollListener(loadMoreHelper);

        filterHeader.setOnFilterChangedListener(new ResourceFilterHeader.OnFilterChangedListener() {
            @Override
            public void onFilterChanged() {
                // Only the first checked item is read, so the header is treated as a single
                // choice.
                ResourceFilterHeader.FilterItem filterItem = (ResourceFilterHeader.FilterItem) filterHeader.getCheckedItems().get(0);
                currentCatId = filterItem.value;
                // The adapter and cur are cleared before the request. Old rows then vanish under
                // the overlay, and the reply is stored as a new list.
                recommendAdapter.clear();
                cur = null;
                loadingView.setVisibility(View.VISIBLE);
                loadGameList(0);
                recommendAdapter.setOriginStatistics("page_popular_tool", filterItem.name, "",
                                                     getString(R.string.recent_update), "", "新鲜出炉页", "");

                // 点击分类
                Properties properties = StatisticsManager.createProperties("tool");
                properties.put("tagid", String.valueOf(currentCatId));
                properties.put("tagname", filterItem.name);
                StatisticsManager.getInstance().report(properties);
            }
        });
    }

    /**
     * Only sends the request. The result arrives later as an event handled by onRecvToolsInfo.
     */
    private void loadGameList(int start) {
        GameResourceRequester.getInstance().loadToolsByCategory(currentCatId, currentTypeId, mOrder,
                                                                start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retrying from the error view starts again at the first page.
        loadGameList(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recommendAdapter != null) {
            // Rows are redrawn every time the activity resumes.
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three callbacks added in registerCallbacks, so events stop reaching this
        // activity once it is destroyed.
        EventNotifyCenter.remove(gameEventCallback);
        EventNotifyCenter.remove(downloadEventCallback);
        EventNotifyCenter.remove(orderEventCallback);
    }

    /**
     * updateTimeInSecond is in seconds since the epoch. Times at or after now also read as today's
     * text. "Yesterday" is the calendar day before today, so an update on the last day of the
     * previous month also shows as yesterday.
     */
    public static String formatPublishTime(long updateTimeInSecond) {
        // Converts seconds to milliseconds for comparison with currentTimeMillis. For example, 5
        // seconds becomes 5000.
        long updateTimeInMill = updateTimeInSecond * 1000L;
        long currentTime = System.currentTimeMillis();
        String timeText;
        if (updateTimeInMill >= currentTime) {
            timeText = "今日营业中";
        } else {
            int updateYear = DateUtils.getYear(updateTimeInMill);
            int updateMonth = DateUtils.getMonth(updateTimeInMill);
            int updateDay = DateUtils.getDay(updateTimeInMill);

            int currentYear = DateUtils.getYear(currentTime);
            int currentMonth = DateUtils.getMonth(currentTime);
            int currentDay = DateUtils.getDay(currentTime);
            // Yesterday is found by stepping the calendar back one day rather than subtracting 24
            // hours, so Calendar handles month and year boundaries.
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(currentTime);
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            long yesterdayTime = yesterday.getTimeInMillis();
            // The checks run in order: same day, then yesterday, then same year (text without the
            // year), and otherwise the full year, month and day text.
            if (currentYear == updateYear && currentMonth == updateMonth
                    && currentDay == updateDay) {
                timeText = "今日营业中";
            } else if (DateUtils.getYear(yesterdayTime) == updateYear && DateUtils.getMonth(yesterdayTime) == updateMonth
                    && DateUtils.getDay(yesterdayTime) == updateDay) {
                timeText = "昨天";
            } else if (currentYear == updateYear) {
                timeText = updateMonth + "月" + updateDay + "日";
            } else {
                timeText = updateYear + "年" + updateMonth + "月" + updateDay + "日";
            }
        }
        return timeText;
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // Binding the list setter to the adapter lets its rows be re-skinned. This reads
        // pullToRefreshList, recommendAdapter and filterHeader, so all three must already exist
        // when it is called.
        ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter((ViewGroup) pullToRefreshList.getRefreshableView());
        listViewSkinSetter.bindAdapter(recommendAdapter);
        ListViewSkinSetter headerSkinSetter = new ListViewSkinSetter(filterHeader);
        // The header's two split bars take their background from splitColor, and its divider from
        // splitColorDim.
        headerSkinSetter.childViewBgColor(R.id.block_split_top, R.attr.splitColor)
                .childViewBgColor(R.id.block_split_bottom, R.attr.splitColor)
                .childViewBgColor(R.id.view_divider, R.attr.splitColorDim);
        builder.addSetter(listViewSkinSetter).addSetter(headerSkinSetter);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        if (recommendAdapter != null) {
            // Rows are redrawn after a theme change so they show the new colors.
            recommendAdapter.notifyDataSetChanged();
        }
    }
}
