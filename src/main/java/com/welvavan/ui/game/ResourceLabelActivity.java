/*
 * Shows a paged list of games for one label tag, with a cover image and title in a list header.
 * onCreate reads the tag id and back title, and init builds the views and requests the first page
 * of 20. Results come back through labelCallback, registered with EventNotifyCenter and filtered
 * by this activity's requestTag: page 0 replaces labelList and refreshes the header, while later
 * pages are appended to it. Pull-to-refresh, retry and load-more all go through loadPage, and
 * scrolling fades the title bar with the header's position. Download, order, network and install
 * events only redraw the adapter, and all three handlers are registered in init and removed in
 * onDestroy.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.game.ResourceLabelList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.res.R;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

public class ResourceLabelActivity extends HTBaseLoadingActivity {

    public static final String TAG_ID_EXTRA = "PARAM_TAG_ID";
    public static final String BACK_TITLE_EXTRA = "PARAM_BACK_TITLE";

    private ViewGroup mChildPage;
    private Context mContext;
    private SwipeRefreshLayout refreshLayout;
    private ListView mListView;
    /**
     * Title bar height in pixels. It is used both as the negative top margin of the list page and
     * as the point where the title bar becomes fully opaque.
     */
    private float titleBarHeight;
    private GameDownloadItemAdapter adapter;
    private LoadMoreScrollListener loadMoreHelper;
    /**
     * Exposure statistics for this page, keyed by a fixed page name; exposureListener receives
     * scroll events forwarded by the scroll listener installed in setupListeners.
     */
    private PageExposureHelper pageExposure = new PageExposureHelper("标签详情页");
    private ListViewExposureScrollListener exposureListener = new ListViewExposureScrollListener(pageExposure);

    private PaintView coverView;
    private TextView titleView;
    /**
     * Accumulated result across pages. It is null until a page-0 response succeeds, and its start
     * and more fields drive load-more.
     */
    private ResourceLabelList labelList;
    private int tagId;
    private String backTitle;
    /**
     * Timestamp taken when the activity is constructed. It tags every request, so that
     * labelCallback ignores responses meant for another open instance of this page.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_label);
        mContext = this;
        titleBarHeight = getResources().getDimension(R.dimen.title_bar_height);

        // After recreation the saved values win over the intent. backTitle may by then hold the
        // server's tag title set by updateHeader.
        if (savedInstanceState == null) {
            // A missing extra gives tag 0, and the request is still sent with it.
            tagId = getIntent().getIntExtra(TAG_ID_EXTRA, 0);
            backTitle = getIntent().getStringExtra(BACK_TITLE_EXTRA);
        } else {
            tagId = savedInstanceState.getInt(TAG_ID_EXTRA, 0);
            backTitle = savedInstanceState.getString(BACK_TITLE_EXTRA);
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAG_ID_EXTRA, tagId);
        outState.putString(BACK_TITLE_EXTRA, backTitle);
    }

    private void init() {
        setupTitleBar();
        findViews();
        setupAdapter();
        setupListeners();
        registerEvents();

        // The response handler checks STATE_LOADING to choose between showContent/showError and a
        // toast, so the first response relies on the loading state set here.
        loadPage(0);
        showLoading();
    }

    private void setupTitleBar() {
        setTitleText(backTitle);
        // Hides the base activity's download area and body view so that only this page's list
        // layout shows.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
    }

    private void findViews() {
        mChildPage = (ViewGroup) findViewById(R.id.childPage);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mListView = (ListView) findViewById(R.id.list);

        View view = LayoutInflater.from(this).inflate(R.layout.header_resource_label, null);
        coverView = (PaintView) view.findViewById(R.id.pv_cover);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        // The header takes list position 0, so firstVisibleItem == 0 in onScroll means the cover
        // is at least partly visible.
        mListView.addHeaderView(view);
    }

    private void setupAdapter() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mChildPage.getLayoutParams();
        // A negative margin equal to the title bar height pulls the list up under the title bar,
        // so the cover starts behind the bar that updateHeader makes transparent.
        layoutParams.topMargin = -(int) titleBarHeight;

        adapter = new GameDownloadItemAdapter(this, "gdetail_label");
        // Item statistics use backTitle as it is now, which is the intent value and not the later
        // server title.
        adapter.setOriginStatistics("page_label", "", backTitle, "", "", "标签页列表", "");
        mListView.setAdapter(adapter);

        // This helper becomes the list's only scroll listener in setupListeners and forwards
        // scroll events to the listener given to its setOnScrollListener.
        loadMoreHelper = new LoadMoreScrollListener(mListView);
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(0);
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {

            @Override
            public boolean canLoadMore() {
                // Before a successful first page there is nothing to page from, so load-more state
                // is cleared and further loading is refused.
                if (labelList == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                return labelList.more > 0;
            }

            @Override
            public void onLoadMore() {
                // start is the next offset stored from the last response, for example 20 after a
                // first page of 20. Without a list, loading falls back to page 0.
                int start = labelList == null ? 0 : labelList.start;
                loadPage(start);
            }
        });

        loadMoreHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                exposureListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                exposureListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // The bar is faded only while content is shown, so loading and error states keep
                // whatever alpha they have.
                if (getState() != STATE_CONTENT) {
                    return;
                }

                // Fade the title bar in as the cover header scrolls under it
                if (firstVisibleItem == 0) {
                    View firstItemView = view.getChildAt(0);
                    if (firstItemView != null) {
                        int bottom = firstItemView.getBottom();
                        if (bottom <= titleBarHeight) {
                            headerLayout.getBackground().setAlpha(255);
                            setTitleText(backTitle);
                        } else {
                            // Float division because titleBarHeight is a float. For example, with
                            // a header height of 300 and a bar of 100: bottom 300 gives 0, so
                            // alpha 0 and an empty title; bottom 200 gives 0.5, alpha 127 and the
                            // title shown. The title appears once the ratio reaches 0.1, that is
                            // at bottom ≤ 280.
                            float parentAlpha = (firstItemView.getHeight() - bottom) / (firstItemView.getHeight() - titleBarHeight);
                            headerLayout.getBackground().setAlpha((int) (parentAlpha * 255));
                            setTitleText(parentAlpha >= 0.1f ? backTitle : "");
                        }
                    }
                } else {
                    // The header has scrolled out of view entirely, so the bar stays fully opaque.
                    headerLayout.getBackground().setAlpha(255);
                    setTitleText(backTitle);
                }
            }
        });

        // Installing the load-more helper, not the anonymous listener, keeps load-more detection
        // working; the helper passes scroll events on to the exposure and fade logic.
        mListView.setOnScrollListener(loadMoreHelper);
    }

    private void registerEvents() {
        EventNotifyCenter.add(TopicEvents.class, labelCallback);
        EventNotifyCenter.add(OrderController.class, downloadCallback);
        EventNotifyCenter.add(NetworkEvents.class, noopsycheCallback);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadPage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn on return so that download or booking state changed elsewhere shows up.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same three handlers registered in registerEvents, so events stop reaching
        // this destroyed activity.
        EventNotifyCenter.remove(labelCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(noopsycheCallback);
    }

    private void loadPage(int start) {
        // Page size is fixed at 20; requestTag lets labelCallback match the response to this
        // activity.
        GameResourceRequester.getInstance().loadGameLabelList(requestTag, tagId, start, 20);
    }

    /**
     * The parameter shadows the field; the field is assigned at the end, so the title bar then
     * uses the server's tag title.
     */
    private void updateHeader(String backTitle, String coverUrl) {
        coverView.setUri(UriUtils.parseUrl(coverUrl))
                .setPlaceHolderResId(R.drawable.ic_resource_label_holder)
                .setErrorResId(R.drawable.ic_resource_label_holder)
                .loadImage();

        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(backTitle);

        // Only the first successful page 0 makes the bar transparent with no title, so the page
        // opens with the cover unobstructed. Later refreshes leave the alpha to the scroll logic.
        if (isFirstCover) {
            headerLayout.getBackground().setAlpha(0);
            setTitleText("");
            isFirstCover = false;
        }
        this.backTitle = backTitle;
    }

    /**
     * Declared after its use; true until the first header update.
     */
    private boolean isFirstCover = true;

    @SuppressLint("HandlerLeak")
    private CallbackHandler labelCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4617)
        public void onRecvYesterdayHotList(String tag, int start, ResourceLabelList labelList) {
            // Responses for requests made by another activity instance are dropped.
            if (!requestTag.equals(tag)) {
                return;
            }

            // The refresh spinner and the load-more footer are reset on both success and failure.
            refreshLayout.setRefreshing(false);
            loadMoreHelper.reset();

            if (labelList != null && labelList.isSucc()) {
                // A nonzero start is treated as an appended page and relies on labelList already
                // holding page 0.
                if (start != 0) {
                    ResourceLabelActivity.this.labelList.start = labelList.start;
                    ResourceLabelActivity.this.labelList.more = labelList.more;
                    ResourceLabelActivity.this.labelList.app_list.addAll(labelList.app_list);
                } else {
                    // Page 0, from the first load, a refresh or a retry, replaces the whole list
                    // and reloads the header.
                    ResourceLabelActivity.this.labelList = labelList;
                    updateHeader(labelList.tag_title, labelList.cover_image);
                }

                // The adapter is always given the full accumulated list, not just the new page.
                adapter.setData(ResourceLabelActivity.this.labelList.app_list, null, true);
                pageExposure.scheduleListViewCollect(mListView);

                // Only the first load switches the page from loading to content; later loads are
                // already showing content.
                if (getState() == STATE_LOADING) {
                    showContent();
                }
            } else {
                if (start != 0) {
                    // A failed load-more shows its error in the list footer.
                    loadMoreHelper.showLoadError();
                }

                // A failure on the first load shows the error page, whose retry calls onRetry. Any
                // other failure keeps the current content and shows a toast with the server
                // message, or the default retry text when that message is empty.
                if (getState() == STATE_LOADING) {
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

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            // Install state changes only redraw the rows; the null check covers events arriving
            // before setupAdapter.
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
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            // Only a successful status reply updates that app's booking state in the adapter.
            if (bookStatus != null && bookStatus.isSucc()) {
                adapter.updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            // The reported status is applied to the row directly, with no success check.
            adapter.updateBookStatus(appId, currentStatus);
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo info, String reason) {
            // After login the adapter re-syncs booking states for the listed apps.
            adapter.syncAppBooks();
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler noopsycheCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean autoDownload) {
            // The connectivity flag is not used; rows are simply redrawn.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            // Each handler in this object only redraws the list so that rows reflect the latest
            // download, order or unzip state.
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
        public void onUnzipStart(String info) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String info) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String info) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String info) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
