/*
 * Shows a pull-to-refresh list of recently listed tools that keeps loading as it scrolls. Pages of
 * PAGE_SIZE items are requested through GameResourceRequester, and each result comes back
 * asynchronously as an event. onCreate registers three CallbackHandlers with EventNotifyCenter
 * before init() requests the first page with loadPage(0), and onDestroy removes them. The list
 * handler either replaces latestList (start 0) or appends to it, stamps each item with a label
 * from formatPublishTime, and gives the whole list to the adapter. Every other handler only asks
 * the adapter to redraw or to update booking state, so rows follow download, order and install
 * events while the page is open.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.ActivityLauncher;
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
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.resource.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.ToolLatestPutAwayAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

import se.emilsjolander.stickylistheaders.PullToRefreshStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 最新上架工具页面
 */
public class ResourceLatestPutAwayToolActivity extends HTBaseLoadingActivity {
    /** 页面大小 */
    public static final int PAGE_SIZE = 20;
    
    /** 用于显示工具列表的适配器 */
    private ToolLatestPutAwayAdapter adapter;
    /** 工具列表 */
    private PullToRefreshStickyListHeadersListView refreshListView;
    /** 当前数据 */
    private BaseGameList latestList;
    /** 滚动加载更多 */
    private LoadMoreScrollListener scrollLoader;
    
    /**
     * Receives page-load results along with install, booking and login events. Only the page-load
     * handler touches refreshListView and scrollLoader, which setupListView creates inside
     * onCreate.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler latestEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 12870)
        public void onLatestPutAwayEvent(int start, boolean succ, BaseGameList info) {
            // Both the pull-to-refresh spinner and the load-more footer are reset first, on
            // success and on failure, so neither stays stuck in its busy state.
            refreshListView.onRefreshComplete();
            scrollLoader.reset();
            if(info != null && succ) {
                showContent();
                // A non-zero start marks a next-page response, so only the paging cursor and the
                // more flag are copied and the new items appended, leaving earlier rows in place.
                // Start 0, from the first load or a pull-to-refresh, replaces the whole list.
                if(start != 0) {
                    latestList.start = info.start;
                    latestList.more = info.more;
                    latestList.app_list.addAll(info.app_list);
                } else {
                    latestList = info;
                }
                // Labels are recomputed for every item, not just the new page, so rows already on
                // screen also move from today to yesterday on each load.
                for(GameInfo item : latestList.app_list) {
                    item.timeInterval = formatPublishTime(item.createTime);
                }
                adapter.setData(latestList.app_list, true);
            } else {
                // While the page is still in its initial loading state, a failure switches to the
                // error view. Once content is shown, a failure keeps the current list and only
                // shows a toast, and a failed next page also puts the footer into its load-error
                // state.
                if(getState() != STATE_LOADING) {
                    if(start != 0) {
                        scrollLoader.showLoadError();
                    }
                    String msgTip = getString(R.string.loading_failed_please_retry);
                    // The server's message, formatted together with its code, replaces the generic
                    // retry text only when the response has a non-empty msg.
                    if(info != null && StringUtils.isNotEmpty(info.msg)) {
                        msgTip = ErrorMessageUtils.formatErrorMessage(info.code, info.msg);
                    }
                    ToastUtil.showShortToast(msgTip);
                } else {
                    showError();
                }
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkg, long appId) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkg, long appId) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkg, long appId) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        // Booking state is passed to the adapter only for a successful status; a null or failed
        // status is ignored.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus status) {
            if(status != null && status.isSucc()) {
                if(adapter != null)
                    adapter.updateBookStatus(appId, status.getBookStatus());
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int bookStatus) {
            if(adapter != null)
                adapter.updateBookStatus(appId, bookStatus);
        }
        
        // After a login the adapter is asked to resync its booking data for the listed apps.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo sessionInfo, String msg) {
            if(adapter != null)
                adapter.syncAppBooks();
        }
    };
    
    /**
     * Redraws every row on a connectivity change. The handler is registered under NetworkEvents in
     * onCreate, and the hasWifi argument is not passed to the adapter.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean hasWifi) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Each order and download-task event here triggers the same null-guarded full redraw of the
     * list. None of the event arguments are passed to the adapter.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler orderEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String appUrl) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String appUrl) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String appUrl) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
        
        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_put_away_layout);
        // The handlers are registered before init() calls loadPage(0), so a handler is already
        // listening when the first result event arrives.
        EventNotifyCenter.add(TopicEvents.class, latestEventHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadEventHandler);
        EventNotifyCenter.add(OrderController.class, orderEventHandler);
        init();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws when the page returns to the front, so row states that changed while another
        // screen was showing appear here.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the adds in onCreate; without these removes the handlers would stay
        // registered after the page is gone.
        EventNotifyCenter.remove(latestEventHandler);
        EventNotifyCenter.remove(downloadEventHandler);
        EventNotifyCenter.remove(orderEventHandler);
    }
    
    /**
     * 初始化
     */
    private void init() {
        // The order matters. findViews must run before setupListView, which uses refreshListView.
        // showLoading must run before loadPage so that a failed first response finds STATE_LOADING
        // and shows the error view instead of a toast.
        setupHeader();
        findViews();
        setupListView();
        showLoading();
        loadPage(0);
    }
    
    /**
     * 加载一页工具列表
     * 
     * @param start 起始序号
     */
    private void loadPage(int start) {
        GameResourceRequester.getInstance().loadLatestPutAwayTools(start, PAGE_SIZE);
    }
    
    /**
     * 设置列表视图的UI组件
     */
    private void setupListView() {
        // The adapter starts with no data; rows appear only once the first page event calls
        // setData.
        adapter = new ToolLatestPutAwayAdapter(this, null);
        adapter.setOriginStatistics("page_label", "",
                "最新上架", "",
                "", "标签页列表",
                "page_resource_tool");
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Pull-to-refresh reloads from offset 0, which the result handler treats as a full
                // replacement.
                loadPage(0);
            }
        });
        refreshListView.getRefreshableView().setAdapter(adapter);
        
        scrollLoader = new LoadMoreScrollListener(refreshListView.getRefreshableView().getWrappedList());
        scrollLoader.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next offset is the start value stored from the last response, not a count of
                // the rows loaded so far.
                loadPage(latestList.start);
            }
            
            @Override
            public boolean canLoadMore() {
                // Before any page has loaded there is nothing to continue, so the footer is reset
                // and loading is refused. After that, paging continues while the server's more
                // value is positive.
                if(latestList == null) {
                    scrollLoader.reset();
                    return false;
                } else {
                    return latestList.more > 0;
                }
            }
        });
        refreshListView.getRefreshableView().setOnScrollListener(scrollLoader);
        // Section headers scroll away with their rows instead of staying pinned at the top.
        refreshListView.getRefreshableView().setAreHeadersSticky(false);
    }
    
    /**
     * 查找页面控件引用
     */
    private void findViews() {
        refreshListView = (PullToRefreshStickyListHeadersListView) findViewById(R.id.tool_list_view);
    }
    
    /**
     * 初始化页面头部
     */
    private void setupHeader() {
        setTitleText("最新上架");
        View searchButton = findViewById(R.id.sys_header_flright_img);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceSearch(ResourceLatestPutAwayToolActivity.this);
            }
        });
    }
    
    /**
     * 格式化发布时间
     * 
     * @param publishTimeSecond 发布时间(单位：秒)
     * @return 格式化后的发布时间
     */
    public static String formatPublishTime(long publishTimeSecond) {
        // Converts seconds to milliseconds; for example 1500 s becomes 1,500,000 ms before it is
        // compared with currentTimeMillis.
        long publishTime = publishTimeSecond * 1000;
        long now = System.currentTimeMillis();
        
        String retTime;
        
        // A time at or after now gets the same label as today rather than being treated as a past
        // date.
        if(publishTime >= now) { // future
            retTime = "今日营业中";
        } else { // before
            int yyPub = DateUtils.getYear(publishTime);
            int mmPub = DateUtils.getMonth(publishTime);
            int ddPub = DateUtils.getDay(publishTime);
            
            int yyNow = DateUtils.getYear(now);
            int mmNow = DateUtils.getMonth(now);
            int ddNow = DateUtils.getDay(now);
            
            // Yesterday is found by calendar arithmetic on a copy of now, so the day before the
            // first of a month or of a year lands on the correct earlier date.
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(now);
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            long yesterdayTime = yesterday.getTimeInMillis();
            
            // The checks run today, yesterday, same year, then other. Yesterday is tested before
            // the year, so an item from the last day of the previous year, seen on the first day
            // of the new one, still shows 昨天 rather than a full date. Older items this year show
            // month-day and earlier ones year-month-day, using the numbers exactly as DateUtils
            // returns them, with no zero padding.
            if(yyNow == yyPub && mmNow == mmPub && ddNow == ddPub) {
                // on today
                retTime = "今日营业中";
            } else if(DateUtils.getYear(yesterdayTime) == yyPub && DateUtils.getMonth(yesterdayTime) == mmPub
                    && DateUtils.getDay(yesterdayTime) == ddPub) {
                // on yesterday 
                retTime = "昨天";
            } else if(yyNow == yyPub) {
                // on earlier
                retTime = mmPub + "-" + ddPub;
            } else {
                // Other
                retTime = yyPub + "-" + mmPub + "-" + ddPub;
            }
        }
        return retTime;
    }
    
}
