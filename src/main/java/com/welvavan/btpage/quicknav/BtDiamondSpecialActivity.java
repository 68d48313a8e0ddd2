/*
 * Shows one diamond-entry game list as a paged, pull-to-refresh ListView under a cover image, with
 * the diamond id and title read from saved state or the launching Intent. Each request goes
 * through BtPageModel, and its reply comes back as event 16896 on mainEventHandler, which checks
 * the request tag and start index before filling the adapter. The fields nextStart, hasMore,
 * isLoading and pendingStart are shared between the load-more listener and that reply handler.
 * Three CallbackHandlers are registered in onCreate before the first request and removed in
 * onDestroy. Most of their download, order and install events just repaint the visible rows.
 */
package com.welvavan.btpage.quicknav;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.btpage.adapter.DiamondSpecialGameAdapter;
import com.welvavan.btpage.model.BtPageModel;
import com.welvavan.btpage.model.GetDiamondGameListResult;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ListScrollHelper;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.DensityUtils;
import com.skin.theme.ThemeUtils;

public class BtDiamondSpecialActivity extends HTBaseThemeActivity {

    /**
     * Key for the diamond id, used both as the Intent extra and as the saved-instance-state key.
     */
    public static final String BT_DIAMOND_ID_KEY = "bt_diamond_id";

    public static final String BT_DIAMOND_TITLE_KEY = "bt_diamond_title";

    /**
     * Used when the launching Intent carries no diamond id.
     */
    public static final int DEFAULT_DIAMOND_ID = 0;

    private PaintView topCoverView;

    private ImageView backButton;

    private TextView titleView;

    private ImageView downloadCenterButton;

    private TextView downloadingCountView;

    private ImageView searchButton;

    private BaseLoadingLayout loadingLayout;

    private SwipeRefreshLayout refreshLayout;

    private ListView gameListView;

    private DiamondSpecialGameAdapter gameAdapter;

    /**
     * Counts game exposure for this page; it is fed by the scroll listener below and by
     * scheduleListViewCollect after each successful load.
     */
    private final PageExposureHelper exposureTracker = new PageExposureHelper("BT金刚位活动游戏列表页");

    private final ListViewExposureScrollListener exposureScrollListener = new ListViewExposureScrollListener(exposureTracker);

    private ListScrollHelper scrollLoadHelper;

    /**
     * Set by readDiamondArguments before initViews and every request read it.
     */
    private int diamondId;

    private String diamondTitle;

    /**
     * Sent with every request and compared with the tag in each reply.
     */
    private String requestTag;

    /**
     * Offset for the next load-more request, taken from the last successful reply's start field.
     */
    private int nextStart = 0;

    /**
     * True when the last successful reply had more > 0; together with isLoading it gates
     * load-more.
     */
    private boolean hasMore = false;

    /**
     * Set when a request is sent and cleared only when its accepted reply arrives, so load-more
     * cannot fire while a page is outstanding.
     */
    private boolean isLoading = false;
    /** Start of the latest page request; a reply for another start is an outdated one. */
    private int pendingStart = 0;

    /**
     * Adds brightness to the red, green and blue channels and leaves alpha unchanged; results are
     * clamped to 0..255. For example, brightness -40 turns pixel (200,100,50) into (160,60,10).
     */
    private void setImageBrightness(ImageView view, int brightness) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        });
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Builds the full-size centred view that loadingLayout shows when the first page comes back
     * empty.
     */
    private View createEmptyView() {
        boolean isNight = ThemeUtils.isNightMode();

        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        String backgroundColor = isNight ? "#F8F8F8" : "#323232";
        layout.setBackgroundColor(Color.parseColor(backgroundColor));
        layout.setGravity(Gravity.CENTER);

        TextView emptyText = new TextView(this);
        emptyText.setText("空空如也");
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
                ThemeUtils.isNightMode() ? com.welvavan.bbs.R.drawable.ic_empty_data : com.welvavan.bbs.R.drawable.ic_empty_data_night, 0, 0);
        emptyText.setGravity(Gravity.CENTER);
        layout.addView(emptyText);

        return layout;
    }

    /**
     * Builds the list header that reserves room above the first row so the cover image shows
     * behind the top of the list. The spacer and the rounded strip together are topCoverHeight
     * minus titleHeight tall. For example, at density 2 with a 48dp title bar, the spacer is 460 -
     * 96 - 32 = 332px and the strip is 32px.
     */
    private View createHeaderView() {
        int topCoverHeight = DensityUtils.dip2px(this, 230);
        int bottomCornerRadius = DensityUtils.dip2px(this, 16);
        int titleHeight = (int) getResources().getDimension(com.welvavan.bbs.R.dimen.title_bar_height);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        View topSpace = new View(this);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                topCoverHeight - titleHeight - bottomCornerRadius
        );
        topSpace.setLayoutParams(topParams);

        View bottomCorner = new View(this);
        LinearLayout.LayoutParams cornerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bottomCornerRadius
        );
        bottomCorner.setLayoutParams(cornerParams);

        // Only the first four radii are non-zero, so two corners of the 16dp strip are rounded and
        // the other two are square.
        Drawable cornerDrawable;
        if (ThemeUtils.isNightMode()) {
            int nightColor = Color.parseColor("#F8F8F8");
            cornerDrawable = DrawableUtils.createRoundDrawable(nightColor, new float[]{
                    bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius,
                    0, 0, 0, 0});
        } else {
            int dayColor = Color.parseColor("#323232");
            cornerDrawable = DrawableUtils.createRoundDrawable(dayColor, new float[]{
                    bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius,
                    0, 0, 0, 0});
        }
        bottomCorner.setBackground(cornerDrawable);

        layout.addView(topSpace);
        layout.addView(bottomCorner);

        return layout;
    }

    /**
     * Saved state takes priority over the Intent, so a recreated activity keeps the same diamond.
     * Bundle.getInt yields 0 when the key is missing.
     */
    private void readDiamondArguments(Bundle bundle) {
        if (bundle != null) {
            diamondId = bundle.getInt(BT_DIAMOND_ID_KEY);
            diamondTitle = bundle.getString(BT_DIAMOND_TITLE_KEY);
        } else {
            diamondId = getIntent().getIntExtra(BT_DIAMOND_ID_KEY, DEFAULT_DIAMOND_ID);
            diamondTitle = getIntent().getStringExtra(BT_DIAMOND_TITLE_KEY);
        }
        // Combining the id with the current time gives each activity instance its own tag, so
        // replies meant for another open page with the same diamond id are ignored.
        requestTag = diamondId + "-" + System.currentTimeMillis();
    }

    /**
     * Must run after readDiamondArguments, because the title text and the adapter statistics read
     * diamondTitle.
     */
    private void initViews() {
        topCoverView = findViewById(com.welvavan.bbs.R.id.iv_top_cover);
        backButton = findViewById(com.welvavan.bbs.R.id.iv_back);
        titleView = findViewById(com.welvavan.bbs.R.id.tv_title);
        downloadCenterButton = findViewById(com.welvavan.bbs.R.id.iv_download_center);
        downloadingCountView = findViewById(com.welvavan.bbs.R.id.tv_downloading_count);
        searchButton = findViewById(com.welvavan.bbs.R.id.iv_search);
        loadingLayout = findViewById(com.welvavan.bbs.R.id.base_loading_layout);
        refreshLayout = findViewById(com.welvavan.bbs.R.id.swipe_refresh_layout);
        gameListView = findViewById(com.welvavan.bbs.R.id.lv_game_list);

        // Light status-bar icons and white tinting suit the image drawn behind the title bar.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        tintIcons(Color.WHITE);

        titleView.setText(diamondTitle);

        loadingLayout.setEmptyView(createEmptyView());
        // The loading state stays until the first page reply switches it to content, empty or
        // error.
        loadingLayout.showLoading();

        refreshLayout.setColorSchemeColors(Color.parseColor("#05C683"));
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(ThemeUtils.isNightMode() ? "#FFFFFF" : "#3e3e3e"));

        // The header is added before setAdapter, so it sits above the game rows.
        gameListView.addHeaderView(createHeaderView());
        gameAdapter = new DiamondSpecialGameAdapter(this);
        gameAdapter.setFromType(12);
        gameAdapter.setTongjiPage("page_bt_diamond_special");
        gameAdapter.setOriginStatistics("page_bt_diamond_special", "", "", "", "", diamondTitle, "");
        gameListView.setAdapter(gameAdapter);

        // The helper becomes the ListView's scroll listener in bindListeners, and the exposure
        // listener is attached to it here.
        scrollLoadHelper = new ListScrollHelper(gameListView);
        scrollLoadHelper.setExposureListener(exposureScrollListener);
    }

    /**
     * The reply arrives asynchronously as event 16896. Recording start in pendingStart lets the
     * handler drop a reply whose start no longer matches the latest request.
     */
    private void loadGameList(int start) {
        isLoading = true;
        pendingStart = start;
        BtPageModel.getInstance().requestDiamondGameList(requestTag, diamondId, start);
    }

    @SuppressLint("SetTextI18n")
    private void updateDownloadingCount() {
        int downloadingCount = DownloadRecordManager.getInstance().getDownloadingCount();
        if (downloadingCount > 0) {
            downloadingCountView.setVisibility(View.VISIBLE);
            if (downloadingCount > 99) {
                downloadingCountView.setText("99+");
            } else {
                downloadingCountView.setText(String.valueOf(downloadingCount));
            }
        } else {
            downloadingCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Retry and pull-to-refresh both reload from offset 0, while load-more continues from
     * nextStart.
     */
    private void bindListeners() {
        loadingLayout.setRetryListener(v -> loadGameList(0));

        backButton.setOnClickListener(v -> finish());
        downloadCenterButton.setOnClickListener(v -> ActivityLauncher.openDownloadCenter(this, 0, false));
        searchButton.setOnClickListener(v -> ActivityLauncher.openSearch(this));

        refreshLayout.setOnRefreshListener(() -> loadGameList(0));

        scrollLoadHelper.setLoadMoreListener(new ListScrollHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGameList(nextStart);
            }

            @Override
            public boolean canLoadMore() {
                // Returning false while a page is in flight prevents a second request for the same
                // offset.
                if (isLoading) {
                    return false;
                }
                return hasMore;
            }
        });
        gameListView.setOnScrollListener(scrollLoadHelper);
    }

    /**
     * Only the first call loads an image, because the view is visible from then on. Later
     * refreshes keep the first cover.
     */
    private void loadTopCover(String coverUrl) {
        if (topCoverView.getVisibility() == View.VISIBLE) {
            return;
        }
        topCoverView.setVisibility(View.VISIBLE);

        topCoverView.setUri(ImageUtils.toUri(coverUrl))
                .setPlaceHolderResId(com.welvavan.bbs.R.drawable.place_holder_normal_landscape)
                .setErrorResId(com.welvavan.bbs.R.drawable.place_holder_normal_landscape)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .loadImage();

        // The brightness offset comes from the current theme's valBrightness attribute, passed
        // through setImageBrightness.
        setImageBrightness(topCoverView, ThemeUtils.getAttrValue(this, com.welvavan.bbs.R.attr.valBrightness));
    }

    private void tintIcons(int color) {
        backButton.setColorFilter(color);
        titleView.setTextColor(color);
        downloadCenterButton.setColorFilter(color);
        searchButton.setColorFilter(color);
    }

    /**
     * The handler fields are assigned at construction, so they are non-null here even though they
     * are declared further down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvavan.bbs.R.layout.activity_bt_diamond_special);
        // Registration happens before the first loadGameList, so the reply to that request has a
        // registered handler.
        EventNotifyCenter.add(TopicEvents.class, mainEventHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadRecordEventHandler);
        EventNotifyCenter.add(OrderController.class, downloadTaskEventHandler);
        readDiamondArguments(savedInstanceState);
        initViews();
        bindListeners();
        updateDownloadingCount();
        // First page request; nextStart and hasMore are still at their initial 0 and false until
        // its reply.
        loadGameList(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mainEventHandler);
        EventNotifyCenter.remove(downloadRecordEventHandler);
        EventNotifyCenter.remove(downloadTaskEventHandler);
    }

    /**
     * Repaints rows whose download or install state may have changed while the page was in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gameAdapter.refreshVisibleItems(gameListView);
    }

    /**
     * Only the id and title are saved. After recreation the list reloads from offset 0 under a new
     * requestTag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BT_DIAMOND_ID_KEY, diamondId);
        outState.putString(BT_DIAMOND_TITLE_KEY, diamondTitle);
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler mainEventHandler = new CallbackHandler() {

        // After login, the adapter resubmits booked games.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String challenge) {
            gameAdapter.submitBookedGames();
        }

        // Receives every diamond game-list reply; tag and startIndex identify which request it
        // answers.
        @EventNotifyCenter.MessageHandler(message = 16896)
        public void onReceiveDiamondGameList(boolean isSucc, GetDiamondGameListResult result,
                                             String tag, int startIndex) {
            // Ignore responses that belong to another request
            if (!requestTag.equals(tag)) {
                return;
            }
            // A later page asked before a refresh is ignored, so it never mixes into the reloaded list.
            if (startIndex != pendingStart) {
                // Example: the user scrolls and requests start 20, then pulls to refresh (start
                // 0). pendingStart becomes 0, so the late reply for 20 is dropped, and isLoading
                // stays true until the reply for 0 arrives.
                return;
            }

            // Cleared before the success check so that both outcomes re-enable load-more and stop
            // the refresh spinner.
            isLoading = false;
            refreshLayout.setRefreshing(false);

            if (isSucc) {
                nextStart = result.start;
                hasMore = result.more > 0;
                // A start of 0 means a first load, retry or refresh, so the list is replaced
                // rather than appended.
                if (startIndex == 0) {
                    loadTopCover(result.image);

                    if (StringUtils.isEmpty(result.gameList)) {
                        loadingLayout.showEmpty();
                    } else {
                        gameAdapter.replaceGames(result.gameList);
                        loadingLayout.showContent();
                    }
                } else {
                    gameAdapter.appendGames(result.gameList);
                    scrollLoadHelper.onLoadComplete();
                }
                // Collects exposure after the list has been updated with the new rows.
                exposureTracker.scheduleListViewCollect(gameListView);
            } else {
                // A failed first page shows the error view only when getState() is 0. Otherwise
                // the current content stays and a toast shows the server message, or a fallback
                // string when there is no result.
                if (startIndex == 0) {
                    if (loadingLayout.getState() == 0) {
                        loadingLayout.showError();
                    } else {
                        String msg = result != null ? result.msg : getString(com.welvavan.bbs.R.string.loading_failed_please_retry);
                        ToastUtil.showToast(BtDiamondSpecialActivity.this, msg);
                    }
                } else {
                    // A failed later page is reported to the scroll helper, and nextStart is left
                    // unchanged, so the next load-more retries the same offset.
                    scrollLoadHelper.onLoadFailed();
                }
            }
        }

        // Book status is applied only when the lookup reports success.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus appBookStatus) {
            if (appBookStatus != null && appBookStatus.isSucc()) {
                gameAdapter.updateBookStatus(appId, appBookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int finalStatus) {
            gameAdapter.updateBookStatus(appId, finalStatus);
        }

        // Keeps the download-centre badge in step with the download record count.
        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshDownloadingCount() {
            updateDownloadingCount();
        }

        // gameAdapter is assigned in initViews, which runs after these handlers are registered, so
        // each handler checks for null before repainting.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkgName, long hostVersionCode) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkgName, long hostVersionCode) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkgName, long hostVersionCode) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

    };

    /**
     * Reacts to download-record deletion and network connectivity changes by repainting the
     * visible rows.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadRecordEventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 264)
        public void onDeleteRecordUI(boolean isFinish, String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean isSucc) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

    };

    /**
     * Each download task, unzip and order event repaints only the visible rows, so their buttons
     * and progress follow the current state without reloading the list.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadTaskEventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String pkg) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String pkg) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String pkg) {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (gameAdapter != null) {
                gameAdapter.refreshVisibleItems(gameListView);
            }
        }

    };

}
