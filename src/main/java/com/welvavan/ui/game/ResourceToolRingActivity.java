/*
 * Lists wall items in pages beneath a header that shows create items, categories and tab buttons.
 * refreshData sends three separate requests, for the first list page, the categories and the tab
 * buttons, and every result returns through toolListCallback, registered on TopicEvents. A list
 * response with start 0 replaces the stored list and the header's create items, while other starts
 * append to wall_list; the adapter always gets the full list. Scrolling drives both load-more
 * paging and exposure statistics through one chained scroll listener.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.game.CategoryList;
import com.welvavan.data.game.ResourceToolList;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.module.home.ToolTabBtnInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.AmwayWallItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

public class ResourceToolRingActivity extends HTBaseLoadingActivity {

    public static final String TAG = "ResourceToolFragment";

    /**
     * Intent extra holding the title text, also used as the saved-state key so the title survives
     * recreation.
     */
    public static final String backTitleKey = "PARAM_BACK_TITLE";

    private static final int PAGE_SIZE = 20;

    private Context mContext;
    private PullToRefreshListView pullListView;
    private LoadMoreScrollListener loadMoreHelper;
    private ResourceToolHeader header;

    private String backTitle;

    private AmwayWallItemAdapter adapter;
    /**
     * Accumulated list state: null until the first success; start is the cursor for the next page
     * and more tells whether one exists.
     */
    private ResourceToolList toolList;

    /**
     * Records which rows were shown; it is fed by the scroll listener and by a collect scheduled
     * after each successful load.
     */
    private PageExposureHelper exposureTracker = new PageExposureHelper("工具页");

    @SuppressLint("HandlerLeak")
    private CallbackHandler toolListCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4613)
        public void onRecvResourceToolList(int start, ResourceToolList list) {
            // Indicators are cleared before the result is checked, so a failure never leaves them
            // spinning; responses carry no tag, so every list response on TopicEvents lands here.
            pullListView.onRefreshComplete();
            loadMoreHelper.reset();

            if (list != null && list.isSucc()) {
                // Start 0 comes from refreshData and replaces both the list and the header's
                // create items; later pages only extend wall_list and move the cursor.
                if (start == 0) {
                    toolList = list;
                    header.setCreateItems(list.create_list);
                } else {
                    toolList.start = list.start;
                    toolList.more = list.more;

                    toolList.wall_list.addAll(list.wall_list);
                }

                adapter.setWallData(toolList.wall_list);
                // Collection is scheduled after the data change, so rows visible without any
                // scrolling can still be recorded.
                exposureTracker.scheduleListViewCollect(
                        (ListView) pullListView.getRefreshableView());

                // state 0: the loading view is still shown
                if (getState() == STATE_LOADING) {
                    showContent();
                }

            } else {
                // The error view replaces only the loading view; once content is showing, a
                // failure produces only a toast.
                if (getState() == STATE_LOADING) {
                    showError();
                }
                String msg = mContext.getString(R.string.loading_network_error_upline);
                // The server's message, if any, replaces the generic network-error text.
                if ((list != null) && StringUtils.isNotEmpty(list.msg)) {
                    msg = list.msg;
                }
                ToastUtil.showShortToast(msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4614)
        public void onRecvResourceToolCategoryList(CategoryList list) {
            // Failed category or tab responses are ignored, leaving the header as it was.
            if (list != null && list.isSucc()) {
                header.setCategoryList(list);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12873)
        public void onToolCatTabCallback(boolean succ, ToolTabBtnInfo info) {
            if ((info != null) && info.isSucc()) {
                header.setTabInfo(info);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // On recreation the saved title is used instead of the extra from the launching intent.
        backTitle = (savedInstanceState == null) ?
                getIntent().getStringExtra(backTitleKey) :
                savedInstanceState.getString(backTitleKey);

        setContentView(R.layout.activity_resource_tool_ring);

        init();
    }

    private void init() {
        StatisticsManager.getInstance().sendEvent("click_resource_page_tab_tool");
        initTitleBar();
        initViews();
        initAdapter();
        registerListeners();
        registerCallbacks();

        // Requests go out only after the callback is registered, so their responses have a
        // receiver.
        refreshData();
        showLoading();
    }

    private void initTitleBar() {
        // Falls back to a fixed title when no back title was passed.
        setTitleText(StringUtils.isEmpty(backTitle) ? "工具" : backTitle);

        View searchBtn = findViewById(R.id.sys_header_flright_img);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityLauncher.openResourceSearch(mContext);
            }
        });
    }

    @Override protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.setImageDrawable(R.id.sys_header_flright_img, R.attr.drawableTitleSearch);
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.game_listview);
        header = new ResourceToolHeader(this);
    }

    private void initAdapter() {
        // The header is added to the inner ListView before the adapter is set.
        pullListView.getRefreshableView().addHeaderView(header);
        adapter = new AmwayWallItemAdapter(mContext);
        pullListView.setAdapter(adapter);
    }

    private void registerListeners() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });

        loadMoreHelper = new LoadMoreScrollListener(pullListView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the cursor from the last response, or at 0 before any
                // response.
                int start = (toolList == null) ? 0 : toolList.start;
                loadPage(start);
            }

            @Override
            public boolean canLoadMore() {
                // Before the first response there is nothing to extend, so the helper is reset and
                // no load starts.
                if (toolList == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                return toolList.more > 0;
            }
        });
        // The exposure listener is chained behind the load-more helper, which is the listener set
        // on the list below.
        loadMoreHelper.setOnScrollListener(new ListViewExposureScrollListener(exposureTracker));

        pullListView.setOnScrollListener(loadMoreHelper);
    }

    private void registerCallbacks() {
        EventNotifyCenter.add(TopicEvents.class, toolListCallback);
    }

    private void refreshData() {
        loadPage(0);
        // Category and tab requests are repeated on every refresh and retry, not only at startup.
        GameResourceRequester.getInstance().loadToolCategories();
        GameResourceRequester.getInstance().loadToolTabButtons();
    }

    private void loadPage(int start) {
        GameResourceRequester.getInstance().loadResourceToolList(start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // A retry from the error view reloads everything, header data included.
        refreshData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(backTitleKey, backTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler so list responses no longer reach this destroyed activity.
        EventNotifyCenter.remove(toolListCallback);
    }
}
