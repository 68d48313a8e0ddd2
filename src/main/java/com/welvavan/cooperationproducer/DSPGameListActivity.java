/*
 * Shows a themed screen listing games built from a server bid list, with a title passed in by
 * launch or restored from saved state. onCreate registers three CallbackHandler objects with
 * EventNotifyCenter, then initPage finds views, sets up the DSPGameAdapter, binds listeners,
 * requests the list through GameListManager under requestTag and updates the download badge. The
 * list result arrives later as an event, is filtered by that tag, turned into GameInfo items plus
 * a map back to each bid, and handed to the adapter. Download, order, install and network events
 * only redraw the visible rows, and onDestroy unregisters all three handlers.
 */
package com.welvavan.cooperationproducer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.btpage.adapter.DSPGameAdapter;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.cooperationproducer.data.DSPGameListInfo;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.manager.GameListManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.utils.ListScrollHelper;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.DensityUtils;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSPGameListActivity extends HTBaseThemeActivity {

    /**
     * Extra key used both for the launching Intent and for the saved-state Bundle, so readTitle
     * finds the title under the same name in either place.
     */
    public static final String KEY_DSP_TITLE = "key_dsp_title";

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivDownloadCenter;
    private TextView tvDownloadingCount;
    private ImageView ivSearch;
    private BaseLoadingLayout loadingLayout;
    private PullToRefreshListView gameListView;

    private ListScrollHelper sharedHelper;

    // Tags this screen's list requests so only their results are handled here
    private String requestTag = String.valueOf(System.currentTimeMillis());
    private String title;
    private DSPGameAdapter adapter;
    /**
     * Holds this activity so the anonymous click listeners and handlers can pass it as a Context
     * without writing DSPGameListActivity.this.
     */
    private Activity activity;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler listCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 20743)
        public void onRefreshDownloadingCount(String tag, DSPGameListInfo info) {
            // Results requested by another screen carry a different tag and are ignored here, so
            // only this instance's loadData calls update the list.
            if (!DSPGameListActivity.this.requestTag.equals(tag)) {
                return;
            }
            // Runs before any branch so the pull-to-refresh spinner stops on failure and on empty
            // results as well as on success.
            gameListView.onRefreshComplete();
            if (info == null || !info.isSuccess()) {
                // When the layout reports state 0 the error view replaces the page, which offers
                // the retry button; in any other state the existing content stays and only a toast
                // is shown.
                if (loadingLayout.getState() == 0) {
                    loadingLayout.showError();
                } else {
                    ToastUtil.show(activity, "加载失败！请重试");
                }
                return;
            }

            List<GameInfo> dSPGames = new ArrayList<>();
            Map<Long, DSPGameListInfo.DSPGameInfo> gameIdToDSPInfoMap = new HashMap<>();

            for (int i = 0; i < StringUtils.size(info.bidList); i++) {
                DSPGameListInfo.DSPGameInfo bid = info.bidList.get(i);
                GameInfo gameInfo = DSPGameListInfo.covertToGameInfo(bid);
                dSPGames.add(gameInfo);
                // Keyed by appid, so if two bids share an appid both appear in the list but the
                // map keeps only the later bid, e.g. bids A and B with appid 5 give two rows and a
                // map entry 5 to B.
                gameIdToDSPInfoMap.put(gameInfo.appid, bid);
            }

            // An empty result shows the empty view and returns before setGamesWithDetails, so the
            // adapter keeps whatever it held before.
            if (StringUtils.isEmpty(dSPGames)) {
                loadingLayout.showEmpty();
                return;
            }
            adapter.setGamesWithDetails(dSPGames, gameIdToDSPInfoMap);
            loadingLayout.showContent();
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshDownloadingCount() {
            // Recomputes the badge from DownloadRecordManager rather than trusting any count
            // carried by the event.
            DSPGameListActivity.this.refreshDownloadingBadge();
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkg, long userId) {
            // The null check guards events that arrive before initList has created the adapter.
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkg, long userId) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkg, long userId) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler recordCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 264)
        public void onDeleteRecordUI(boolean isSucceed, String appId) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean show) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler taskCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String path) {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) {
                adapter.refreshVisibleItems(gameListView.getRefreshableView());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_dsp_game_list);
        // Handlers are added before initPage calls loadData, so a list result cannot arrive while
        // nothing is listening for it.
        EventNotifyCenter.add(TopicEvents.class, listCallback);
        EventNotifyCenter.add(NetworkEvents.class, recordCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);
        // Must run before initPage, because initList writes title into tvTitle.
        readTitle(savedInstanceState);
        initPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes each handler added in onCreate so events stop reaching this finished activity
        // and its views.
        EventNotifyCenter.remove(listCallback);
        EventNotifyCenter.remove(recordCallback);
        EventNotifyCenter.remove(taskCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists by now because onCreate always builds it through initPage; this
        // redraw catches download changes made while another screen was in front.
        adapter.refreshVisibleItems(gameListView.getRefreshableView());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key readTitle checks first, so the title survives recreation even
        // if the Intent extras would be read otherwise.
        outState.putString(KEY_DSP_TITLE, title);
    }

    private void initPage() {
        boolean isNightMode = ThemeUtils.isNightMode();
        // Dark status-bar icons are asked for only in day mode, where the bar background is light.
        ImmersionBar.with(this)
                .statusBarDarkFont(!isNightMode)
                .init();
        // Order matters: views must be found before initList and bindListeners use them, and the
        // adapter must exist before loadData's result can arrive.
        findViews();
        initList();
        bindListeners();
        loadData();
        refreshDownloadingBadge();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivDownloadCenter = findViewById(R.id.iv_download_center);
        tvDownloadingCount = findViewById(R.id.tv_downloading_count);
        ivSearch = findViewById(R.id.iv_search);
        loadingLayout = findViewById(R.id.base_loading_layout);
        gameListView = findViewById(R.id.lv_game_list);
    }

    private void initList() {
        tvTitle.setText(title);
        loadingLayout.setEmptyView(createEmptyView());
        // The page starts in the loading state; the list handler later switches it to content,
        // empty or error.
        loadingLayout.showLoading();
        adapter = new DSPGameAdapter(this);
        gameListView.setAdapter(adapter);
    }

    private void bindListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivDownloadCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openDownloadCenter(activity, 0, false);
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openSearch(activity);
            }
        });
        // Retry and pull-to-refresh both reuse loadData with the same requestTag, so their results
        // pass the tag filter in the list handler.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                loadData();
            }
        });
        gameListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshDownloadingBadge() {
        // Count is read on demand; for example 0 hides the badge, 42 shows "42" and 150 is capped
        // to "99+" to keep the badge short.
        int count = DownloadRecordManager.getInstance().getDownloadingCount();
        if (count > 0) {
            tvDownloadingCount.setVisibility(View.VISIBLE);
            if (count > 99) {
                tvDownloadingCount.setText("99+");
            } else {
                tvDownloadingCount.setText(String.valueOf(count));
            }
        } else {
            tvDownloadingCount.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // Requests the list tagged with this screen's requestTag; the reply comes back
        // asynchronously as the event handled in listCallback.
        GameListManager.getInstance().loadGames(requestTag, 10);
    }

    private void readTitle(Bundle savedInstance) {
        // Saved state wins over the Intent, so after recreation the title comes from
        // onSaveInstanceState's Bundle.
        if (savedInstance != null) {
            title = savedInstance.getString(KEY_DSP_TITLE);
        } else {
            title = getIntent().getStringExtra(KEY_DSP_TITLE);
        }
    }

    /**
     * Built once in initList; the icon is picked from the night-mode setting at that moment and is
     * not updated if the theme changes later.
     */
    private View createEmptyView() {
        TextView emptyView = new TextView(this);
        emptyView.setText("空空如也");
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                ThemeUtils.isNightMode() ? R.drawable.ic_empty_data_night : R.drawable.ic_empty_data, 0, 0);
        emptyView.setGravity(Gravity.CENTER);
        return emptyView;
    }

    /**
     * Entry point for other screens: puts the title under KEY_DSP_TITLE, which readTitle reads
     * back when no saved state exists.
     */
    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, DSPGameListActivity.class);
        intent.putExtra(KEY_DSP_TITLE, title);
        context.startActivity(intent);
    }
}
