/*
 * Shows a paged list of recommended games for one recommend id and keeps each row's download,
 * install and booking state current. Pages are requested through ProfileApi with this instance's
 * tag, and the result arrives asynchronously as event 1292 on EventNotifyCenter. The first page
 * (start 0) replaces the stored info and later pages are appended to it. Swipe-to-refresh and
 * retry reload from 0, and scroll-to-end loads from the offset the server last returned. Three
 * callback handlers are registered in init and removed in onDestroy; most of their handlers only
 * redraw the adapter.
 */
package com.welvavan.ui.profile.giftconversion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.welvavan.resources.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.data.profile.giftconversion.GiftGameRecommendMoveInfo;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

/**
 * 礼包转游界面更多游戏列表.
 */
public class MoveGameGiftLabelListActivity extends HTBaseLoadingActivity {

    /**
     * Used both as the intent extra key and the saved-state key, so the id survives recreation.
     */
    public static final String EXTRA_GIFT_GAME_RECOMMEND_ID = "PARAM_GIFT_GAME_RECOMMEND_ID";

    /**
     * Set once per instance from the creation time; responses whose tag differs are ignored, so
     * results requested by other screens on the shared event bus are not shown here.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private GameDownloadItemAdapter adapter;
    private LoadMoreScrollListener loadMoreScrollListener;

    private Context mContext;

    /**
     * Falls back to 0 when neither the intent nor the saved state carries the extra.
     */
    private long recommendId;
    /**
     * Null until the first successful response; afterwards it holds the accumulated app_list plus
     * the next start offset and the more flag from the latest page.
     */
    private GiftGameRecommendMoveInfo recommendMoveInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_game_recommend_list);

        mContext = this;

        // A null bundle means a fresh launch; otherwise the activity is being recreated and the
        // saved id is used.
        if (savedInstanceState == null) {
            recommendId = getIntent().getLongExtra(EXTRA_GIFT_GAME_RECOMMEND_ID, 0);
        } else {
            recommendId = savedInstanceState.getLong(EXTRA_GIFT_GAME_RECOMMEND_ID, 0);
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(EXTRA_GIFT_GAME_RECOMMEND_ID, recommendId);
    }

    /**
     * Order matters: views must exist before the adapter is attached, listeners need the
     * LoadMoreScrollListener created in initAdapter, and events are registered before the first
     * request so its response can be received.
     */
    private void init() {
        hideLoadingViews();
        findViews();
        initAdapter();
        bindListeners();
        registerEvents();
        requestRecommendList(0);
        showLoading();
    }

    private void hideLoadingViews() {
        // downloadLayout and bodyView come from the base loading activity and are hidden because
        // this screen only uses the list.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
    }

    private void findViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mListView = (ListView) findViewById(R.id.list);
    }

    private void initAdapter() {
        adapter = new GameDownloadItemAdapter(this, "gift_game_recommend_move_list");
        mListView.setAdapter(adapter);

        loadMoreScrollListener = new LoadMoreScrollListener(mListView);
    }

    private void bindListeners() {
        // Pull-to-refresh always restarts at offset 0, which replaces the stored list when the
        // response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRecommendList(0);
            }
        });

        loadMoreScrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the offset from the last response, e.g. a page answered with start 20 makes
                // the next request ask for 20 items from 20.
                int start = recommendMoveInfo == null ? 0 : recommendMoveInfo.start;
                requestRecommendList(start);
            }

            @Override
            public boolean canLoadMore() {
                boolean can = false;

                // With no data loaded yet, load-more is refused and the listener is reset so it
                // does not stay in a loading state.
                if (recommendMoveInfo == null) {
                    loadMoreScrollListener.reset();
                } else if (recommendMoveInfo.more > 0) {
                    can = true;
                }

                return can;
            }
        });

        // The load-more listener only takes effect once it is set as the list's scroll listener.
        mListView.setOnScrollListener(loadMoreScrollListener);
    }

    private void registerEvents() {
        EventNotifyCenter.add(TopicEvents.class, moduleCallback);
        EventNotifyCenter.add(OrderController.class, downloadCallback);
        EventNotifyCenter.add(NetworkEvents.class, networkCallback);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        requestRecommendList(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn on return because download or install state may have changed while the
        // screen was hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the handlers registered in registerEvents so a destroyed activity no longer
        // receives events.
        EventNotifyCenter.remove(moduleCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(networkCallback);
    }

    private void requestRecommendList(int start) {
        // Page size is fixed at 20; nothing is returned here, and the page arrives later through
        // the 1292 handler.
        ProfileApi.getInstance().requestGiftGameRecommendMove(requestTag, recommendId, start, 20);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler moduleCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1292)
        public void onRecvRecommendGiftGameMoveListResult(String tag, int start,
                GiftGameRecommendMoveInfo labelList) {

            // A response belonging to another request tag is dropped before any UI change.
            if (!requestTag.equals(tag)) {
                return;
            }

            // Both the refresh spinner and the load-more footer are cleared whatever the outcome.
            swipeRefreshLayout.setRefreshing(false);
            loadMoreScrollListener.reset();

            if (labelList != null && labelList.isSucc()) {
                // A non-zero start is a load-more page, which canLoadMore only allows once
                // recommendMoveInfo is set. The page is merged into the stored object, so the new
                // offset and more flag drive the next load-more.
                if (start != 0) {
                    recommendMoveInfo.start = labelList.start;
                    recommendMoveInfo.more = labelList.more;
                    recommendMoveInfo.app_list.addAll(labelList.app_list);

                } else {
                    // A start of 0 replaces everything, discarding pages loaded before a refresh.
                    recommendMoveInfo = labelList;
                }

                // The statistics title falls back to an empty string when the recommend title is
                // empty.
                String paramTitle = StringUtils.isNotEmpty(recommendMoveInfo.recommendTitle)
                        ? recommendMoveInfo.recommendTitle : "";
                setTitleText(recommendMoveInfo.recommendTitle);

                adapter.setOriginStatistics("page_label", "", paramTitle, "", "",
                        "礼包推荐游戏页更多列表", "");
                adapter.setData(recommendMoveInfo.app_list, null, true);
                // Only while the base activity reports state 0 is the content view shown; later
                // pages just update the adapter.
                if (getState() == 0) {
                    showContent();
                }

            } else {
                // A failed load-more shows an error in the list footer instead of replacing the
                // screen.
                if (start != 0) {
                    loadMoreScrollListener.showLoadError();
                }

                // In state 0 the full error view is shown, and its retry goes through onRetry back
                // to offset 0. Otherwise a toast is shown, using the server's msg when present and
                // the default failure string when not.
                if (getState() == 0) {
                    showError();
                } else {
                    String msg = mContext.getString(R.string.loading_failed_please_retry);
                    if (labelList != null && StringUtils.isNotEmpty(labelList.msg)) {
                        msg = labelList.msg;
                    }
                    ToastUtil.showShortToastIn(mContext, msg);
                }
            }
        }

        // Install complete, failed and in-progress events (2049 to 2051) only redraw rows so
        // install state is re-read.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus status) {
            // Failed or missing booking results leave the adapter unchanged.
            if (status == null || !status.isSucc()) {
                return;
            }

            adapter.updateBookStatus(appId, status.getBookStatus());
        }

        // Applies the status value delivered with the success event directly to the matching app
        // row.
        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            adapter.updateBookStatus(appId, currentStatus);
        }

        // After login the adapter re-syncs booking states for the shown apps.
        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String msg) {
            adapter.syncAppBooks();
        }
    };

    /**
     * A connectivity change redraws rows; the wifi flag itself is not used.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler networkCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean wifiAvailable) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Order and download task events from OrderController all redraw the list, so each row
     * reflects current download progress and state.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Event 3858 requests a general redraw of the rows.
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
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

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
