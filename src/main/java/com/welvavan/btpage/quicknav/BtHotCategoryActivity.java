/*
 * Shows a page with a vertical list of hot categories and, beside it, a pull-to-refresh, paged
 * list of the games in the selected category. Both lists are fetched through BtPageModel with a
 * per-instance tag, and the results arrive as annotated messages on callbackHandler. That handler
 * drops any reply whose tag, category or start offset does not match the latest request.
 * selectCategory resets paging and loads a category from offset zero; scrolling near the end asks
 * for the next page from gameListStart. The category list and the selection are saved with the
 * instance state and reused on recreation instead of requesting the categories again.
 */
package com.welvavan.btpage.quicknav;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.btpage.adapter.CategoryAdapter;
import com.welvavan.btpage.adapter.CategoryItemDecoration;
import com.welvavan.btpage.adapter.HotCategoryGameAdapter;
import com.welvavan.btpage.model.BtPageModel;
import com.welvavan.btpage.model.GetHotCategoryGameListResult;
import com.welvavan.btpage.model.GetHotCategoryListResult;
import com.welvavan.btpage.model.GetHotCategoryListResult.HotCategory;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.utils.ListScrollHelper;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.DensityUtils;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;

/**
 * BT热门分类游戏列表页
 * 展示热门分类及当前选中分类下的游戏列表
 * 
 * 该页面支持以下交互功能：
 * 1. 分类导航栏，可切换不同的热门分类
 * 2. 游戏列表，展示当前选中分类下的游戏
 * 3. 支持下拉刷新和上拉加载更多
 * 4. 点击搜索按钮跳转到搜索页
 * 5. 点击下载中心按钮跳转到下载管理页
 */
public class BtHotCategoryActivity extends HTBaseThemeActivity {

    // 保存/恢复页面状态时使用的 key
    private static final String HOT_CATEGORY_LIST_KEY = "hot_category_list";
    /**
     * Both keys are written in onSaveInstanceState and read back in restoreState, so HotCategory
     * has to stay Parcelable for the state to survive recreation.
     */
    private static final String SELECTED_CATEGORY_KEY = "selected_hot_category";

    // 初始列表起始位置
    private static final int DEFAULT_START = 0;

    // ==================== 顶部导航栏相关UI控件 ====================
    /** 返回按钮 */
    private ImageView backButton;
    /** 页面标题 */
    private TextView titleView;
    /** 下载中心按钮 */
    private ImageView downloadCenterButton;
    /** 下载中心角标 */
    private TextView downloadingCountView;
    /** 搜索按钮 */
    private ImageView searchButton;

    // ==================== 页面内容相关UI控件 ====================
    /** 页面级别的加载状态布局 */
    private BaseLoadingLayout pageLoadingLayout;
    /** 热门分类导航栏 - 分类列表 */
    private RecyclerView categoryRecyclerView;
    /** 游戏列表的加载状态布局 */
    private BaseLoadingLayout gameListLoadingLayout;
    /** 游戏列表 - 展示当前分类下的游戏 */
    private PullToRefreshListView gameListView;

    // ==================== 列表功能相关 ====================
    /** 热门分类导航栏适配器 */
    private CategoryAdapter categoryAdapter;
    /** 游戏列表适配器 */
    private HotCategoryGameAdapter gameAdapter;
    /** 列表加载更多帮助类 */
    private ListScrollHelper loadMoreHelper;

    /** 热门分类数据列表 */
    private ArrayList<HotCategory> hotCategories;

    /** 当前选中的分类项 */
    private HotCategory selectedCategory;

    /** 请求标识，用于过滤其他页面的回调 */
    private String requestTag;

    /** 当前游戏列表的起始位置（用于分页加载） */
    private int gameListStart = DEFAULT_START;
    /** 游戏列表是否还有更多数据 */
    private boolean hasMoreGames = false;
    /** 请求游戏列表 - 正在加载中标志 */
    private boolean isRequestingGames = false;
    /** 最近一次游戏列表请求的起始位置，用于过滤过期的分页回调 */
    private int pendingGameListStart = DEFAULT_START;

    /** 本页面游戏曝光统计（列表页） */
    private final PageExposureHelper exposureTracker = new PageExposureHelper("BT热门分类游戏列表页");
    /** 本页面游戏曝光滚动监听器 */
    private final ListViewExposureScrollListener exposureScrollListener = new ListViewExposureScrollListener(exposureTracker);

    /**
     * 事件回调处理器
     * 处理热门分类列表、游戏列表的加载结果以及下载中数量的刷新
     */
    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {

        /**
         * 接收到游戏列表加载结果时的回调
         * 
         * @param isSuc 是否加载成功
         * @param response 响应结果
         * @param tag 请求标识
         * @param categoriesId 分类ID
         * @param start 本次请求的起始位置
         */
        @EventNotifyCenter.MessageHandler(message = 16898)
        public void onReceiveHotCategoryGameList(boolean isSuc, GetHotCategoryGameListResult response, String tag, int categoriesId, int start) {
            // requestTag is a timestamp made per activity instance, so replies to requests from
            // any other instance listening for the same message are skipped here.
            if (!requestTag.equals(tag)) {
                return;
            }

            if (selectedCategory == null) {
                return;
            }

            // A reply for a category the user has since switched away from is discarded, so it
            // cannot overwrite the list of the newly selected one.
            if (categoriesId != selectedCategory.categoriesId) {
                return;
            }

            // A reply for an earlier request of the same category, such as a later page requested
            // before a refresh, is ignored so it never mixes into the reloaded list.
            if (start != pendingGameListStart) {
                return;
            }

            // The in-flight flag is cleared before the success and failure branches, so
            // canLoadMore can allow another page after either outcome.
            isRequestingGames = false;
            gameListView.onRefreshComplete();

            if (isSuc) {
                // The offset for the next page is taken from the reply rather than computed here;
                // hasMoreGames is true only when the reply's more field is above zero.
                gameListStart = response.start;
                hasMoreGames = response.more > 0;

                // Offset zero means a first load, a category switch or a refresh, so the list is
                // replaced and scrolled to the top; any other offset appends a page.
                if (start == DEFAULT_START) {
                    if (StringUtils.isEmpty(response.gameList)) {
                        gameListLoadingLayout.showEmpty();
                    } else {
                        gameListLoadingLayout.showContent();
                        gameAdapter.replaceGames(response.gameList);
                        ListView lv = gameListView.getRefreshableView();
                        lv.setSelection(DEFAULT_START);
                    }
                } else {
                    gameAdapter.appendGames(response.gameList);
                    loadMoreHelper.onLoadComplete();
                }
                // 数据刷新后触发一次曝光统计（包含首屏可见项）
                exposureTracker.scheduleListViewCollect(gameListView.getRefreshableView());
            } else {
                if (start == DEFAULT_START) {
                    // The error view is shown only when the game-list layout's state equals zero;
                    // otherwise a toast shows the reply's message, or a default string when there
                    // is no reply.
                    if (gameListLoadingLayout.getState() == DEFAULT_START) {
                        gameListLoadingLayout.showError();
                    } else {
                        ToastUtil.show(BtHotCategoryActivity.this, response != null ? response.msg : getResources().getString(R.string.loading_failed_please_retry));
                    }
                } else {
                    // A failed later page leaves the loaded games in place and only tells the
                    // scroll helper that the load failed.
                    loadMoreHelper.onLoadFailed();
                }
            }
        }

        /**
         * 接收到热门分类列表加载结果时的回调
         * 
         * @param isSuc 是否加载成功
         * @param response 响应结果
         * @param tag 请求标识
         */
        @EventNotifyCenter.MessageHandler(message = 16897)
        public void onReceiveHotCategoryList(boolean isSuc, GetHotCategoryListResult response, String tag) {
            if (!requestTag.equals(tag)) {
                return;
            }

            if (isSuc) {
                // The list is stored even when it is empty, so a later save writes whatever the
                // server returned.
                hotCategories = response.categoriesList;
                if (StringUtils.isEmpty(response.categoriesList)) {
                    pageLoadingLayout.showEmpty();
                } else {
                    pageLoadingLayout.showContent();
                    categoryAdapter.setCategories(response.categoriesList);
                    // The first category is selected automatically, which starts its game request
                    // and shows the game-list loading state.
                    selectCategory(response.categoriesList.get(0), true);
                }
            } else {
                pageLoadingLayout.showError();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshDownloadingCount() {
            // Re-reads the downloading count and redraws the badge over the download-center
            // button.
            updateDownloadingCount();
        }
    };

    /**
     * 创建空数据提示视图
     */
    private View createEmptyView() {
        // A new view is built on each call, so each of the two loading layouts gets its own
        // instance.
        TextView emptyTv = new TextView(this);
        emptyTv.setText("空空如也");
        emptyTv.setCompoundDrawablesWithIntrinsicBounds(0,
                ThemeUtils.isDayMode() ? R.drawable.ic_empty_data : R.drawable.ic_empty_data_night, 0, 0);
        emptyTv.setGravity(Gravity.CENTER);

        return emptyTv;
    }

    /**
     * 加载热门分类数据，有恢复的状态时直接使用，否则发起请求
     */
    private void loadCategories() {
        // With no restored categories, the list is requested and the page shows loading. Otherwise
        // the restored list is shown at once and a selection is made, which reloads that
        // category's games from offset zero, because the games themselves are not saved.
        if (StringUtils.isEmpty(hotCategories)) {
            requestCategoryList();
            pageLoadingLayout.showLoading();
        } else {
            categoryAdapter.setCategories(hotCategories);

            if (selectedCategory == null) {
                selectCategory(hotCategories.get(0), true);
            } else {
                selectCategory(selectedCategory, true);
            }
        }
    }

    /**
     * 恢复页面状态
     * 
     * @param savedInstanceState 保存的状态数据
     */
    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hotCategories = savedInstanceState.getParcelableArrayList(HOT_CATEGORY_LIST_KEY);
            selectedCategory = savedInstanceState.getParcelable(SELECTED_CATEGORY_KEY);
        }

        // The tag is created after the restore on every creation, so replies to requests made by
        // an earlier instance never match it. It must be set before the first request, because
        // every request carries it.
        requestTag = String.valueOf(System.currentTimeMillis());
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        downloadCenterButton = (ImageView) findViewById(R.id.iv_download_center);
        downloadingCountView = (TextView) findViewById(R.id.tv_downloading_count);
        searchButton = (ImageView) findViewById(R.id.iv_search);

        pageLoadingLayout = (BaseLoadingLayout) findViewById(R.id.page_loading_layout);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.rv_category_list);
        gameListLoadingLayout = (BaseLoadingLayout) findViewById(R.id.game_list_loading_layout);
        gameListView = (PullToRefreshListView) findViewById(R.id.lv_game_list);

        boolean isDayMode = ThemeUtils.isDayMode();

        // Dark status-bar text is used in day mode and light text in night mode.
        ImmersionBar.with(this)
                .statusBarDarkFont(isDayMode)
                .init();

        titleView.setText("热门分类");

        // 初始化页面加载状态布局
        pageLoadingLayout.setEmptyView(createEmptyView());
        gameListLoadingLayout.setEmptyView(createEmptyView());

        // 初始化热门分类导航栏
        categoryAdapter = new CategoryAdapter(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(HotCategory hotCategory) {
                // Clicking the already selected category does nothing: no reload and no click
                // statistic.
                if (selectedCategory != null && selectedCategory.categoriesId == hotCategory.categoriesId) {
                    return;
                }

                selectCategory(hotCategory, true);
                // The statistic is recorded only for an actual switch, after the new request has
                // been sent.
                StatisticsManager.getInstance().trackHotCategoryClick(hotCategory.name);
            }
        });
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        // 添加分类条目的自定义 ItemDecoration
        int dividerHeight = DensityUtils.dipToPx(this, 2);
        int horizontalPadding = DensityUtils.dipToPx(this, 8);
        int selectedDividerColor = Color.parseColor(isDayMode ? "#0CC85C" : "#4DBF69");
        int selectedItemBgColor = Color.parseColor(isDayMode ? "#F8F8F8" : "#323232");
        int normalDividerColor = Color.parseColor(isDayMode ? "#FFFFFF" : "#3E3E3E");
        
        // Sizes are converted from dp to pixels: 2dp is passed twice and 8dp once, and the second
        // argument is twice the padding, so 16dp.
        CategoryItemDecoration itemDecoration = new CategoryItemDecoration(
                dividerHeight, 
                horizontalPadding * 2, 
                dividerHeight, 
                selectedDividerColor, 
                horizontalPadding, 
                selectedItemBgColor, 
                normalDividerColor);
        categoryRecyclerView.addItemDecoration(itemDecoration);
        // The list background uses the same per-mode colour as normalDividerColor.
        categoryRecyclerView.setBackgroundColor(Color.parseColor(isDayMode ? "#FFFFFF" : "#3E3E3E"));  // 背景色

        // 初始化游戏列表
        gameAdapter = new HotCategoryGameAdapter(this);
        gameAdapter.setItemClickListener(new HotCategoryGameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GameInfo gameInfo) {
                // With no selection the category sent to statistics is an empty string, which
                // gives a label such as "-SomeGame".
                String category = selectedCategory != null ? selectedCategory.name : "";
                ResourceActivityParameter.ResourceActivityParameterBuilder builder = ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                        .setGameId(gameInfo.appid)
                        .setAstrictTeenagers(gameInfo.isTeenagers)
                        .setTongjiPage("page_bt_hot_category")
                        .setDownloadStatisticPage("page_bt_hot_category")
                        .setDownloadStatisticCate(category);
                ActivityLauncher.startResourceDetail(BtHotCategoryActivity.this, builder.build());
                // The label joins the category and game title with a dash, for example "Racing"
                // and "Speed" give "Racing-Speed".
                String label = category + "-" + gameInfo.getAppTitle();
                StatisticsManager.getInstance().trackHotCategoryGameClick(label);
            }
        });
        gameListView.setAdapter(gameAdapter);
        // The helper works on the ListView inside the pull-to-refresh wrapper.
        loadMoreHelper = new ListScrollHelper(gameListView.getRefreshableView());

        // 为游戏列表绑定曝光滚动监听器
        loadMoreHelper.setExtraScrollListener(exposureScrollListener);
    }

    /**
     * 请求游戏列表数据
     * 
     * @param categoriesId 分类ID
     * @param start 起始位置
     */
    private void requestGameList(int categoriesId, int start) {
        // The flag blocks canLoadMore until the matching reply clears it.
        isRequestingGames = true;
        // The handler accepts only a reply whose start equals this value. For example, if a page
        // at offset 20 is in flight and the user refreshes, this becomes 0, and the late reply for
        // 20 is dropped.
        pendingGameListStart = start;

        BtPageModel.getInstance().requestHotCategoryGameList(requestTag, categoriesId, start);
    }

    /**
     * 请求热门分类列表数据
     */
    private void requestCategoryList() {
        BtPageModel.getInstance().requestHotCategoryList(requestTag);
    }

    /**
     * 更新下载中数量角标
     */
    @SuppressLint("SetTextI18n")
    private void updateDownloadingCount() {
        // Zero hides the badge, 5 shows "5", and 150 shows "99+".
        int count = DownloadRecordManager.getInstance().getDownloadingCount();
        if (count > 0) {
            downloadingCountView.setVisibility(View.VISIBLE);
            if (count > 99) {
                downloadingCountView.setText("99+");
            } else {
                downloadingCountView.setText(String.valueOf(count));
            }
        } else {
            downloadingCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定各种监听器
     * 包括返回按钮、下载中心按钮、搜索按钮、加载失败重试、下拉刷新、列表加载更多等
     */
    private void bindListeners() {
        // 返回按钮：关闭页面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 下载中心按钮：跳转到下载管理页
        downloadCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startDownloadCenter(BtHotCategoryActivity.this, 0, false);
            }
        });

        // 搜索按钮：跳转到搜索页
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startSearch(BtHotCategoryActivity.this);
            }
        });

        // 页面加载失败时的重试按钮
        pageLoadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                // Retry only re-sends the request; the page layout is not switched to its loading
                // state here.
                requestCategoryList();
            }
        });

        // 游戏列表加载失败时的重试按钮
        gameListLoadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                if (selectedCategory == null) {
                    return;
                }

                // Retry goes straight to selectCategory, bypassing the same-category check in the
                // click listener, so the current category's games are fetched again from offset
                // zero.
                selectCategory(selectedCategory, true);
            }
        });

        // 游戏列表的下拉刷新
        gameListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (selectedCategory == null) {
                    return;
                }

                // A pull-to-refresh reloads from offset zero without switching the game-list
                // layout to its loading state; onRefreshComplete is called when the matching reply
                // arrives.
                selectCategory(selectedCategory, false);
            }
        });

        // 配置加载更多功能
        loadMoreHelper.setLoadMoreListener(new ListScrollHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the offset taken from the last successful reply.
                requestGameList(selectedCategory.categoriesId, gameListStart);
            }

            @Override
            public boolean canLoadMore() {
                // More is loaded only when a category is selected, no game request is in flight,
                // and the last reply reported more data.
                if (selectedCategory == null) {
                    return false;
                }

                if (isRequestingGames) {
                    return false;
                }

                return hasMoreGames;
            }
        });
        // Scroll events of the game list go to the helper, which also carries the exposure
        // listener set in initViews.
        gameListView.setOnScrollListener(loadMoreHelper);
    }

    /**
     * 选中指定分类，并触发游戏列表加载
     * 
     * @param hotCategory 要选中的分类
     * @param showLoading 是否显示加载动画
     */
    private void selectCategory(HotCategory hotCategory, boolean showLoading) {
        // Paging is reset first, so a stale hasMoreGames or offset from the previous category
        // cannot trigger a load-more before the new reply arrives.
        selectedCategory = hotCategory;
        gameListStart = DEFAULT_START;
        hasMoreGames = false;
        loadMoreHelper.onLoadComplete();

        // The request also records offset zero as pending, which invalidates any page still in
        // flight for this or the previous category.
        requestGameList(hotCategory.categoriesId, gameListStart);
        if (showLoading) {
            gameListLoadingLayout.showLoading();
        }
        
        // 通知适配器更新选中状态
        categoryAdapter.setSelectedCategory(hotCategory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id.
        setContentView(R.layout.activity_bt_hot_category);

        // The handler is registered before any request is sent, so no reply can be missed.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        // restoreState must run before loadCategories, because loadCategories needs the restored
        // list, the selection and the request tag.
        restoreState(savedInstanceState);

        // initViews creates the adapters and the scroll helper that bindListeners and
        // selectCategory use, so it must run before both of them.
        initViews();

        bindListeners();

        updateDownloadingCount();

        // Runs last, once the views, adapters and listeners are in place.
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the handler stops replies from arriving after the activity is gone.
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the categories and the selection are saved; the games and the paging offsets are
        // rebuilt by reloading from offset zero after recreation.
        outState.putParcelableArrayList(HOT_CATEGORY_LIST_KEY, hotCategories);
        outState.putParcelable(SELECTED_CATEGORY_KEY, selectedCategory);
    }
}
