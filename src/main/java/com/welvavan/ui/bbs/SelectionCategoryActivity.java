/*
 * Shows a pull-to-refresh list of category 84 topics, fetched 20 at a time through
 * TopicRequestManager. Each response arrives later as message 9617 on eventHandler, which is
 * registered in onCreate and removed in onDestroy. topicData is the state shared by the handler
 * and the load-more listener: it holds the collected posts and the paging cursor (start, more).
 * Pulling down to refresh and onRetry both request the first page with start "0", which replaces
 * the list; later pages are appended, and message 1041 removes one deleted post.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resources.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.animation.ViewVisibilityAnimator;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.horizontalscroller.ScrollTouchListener;

public class SelectionCategoryActivity extends HTBaseLoadingActivity {

    /**
     * Sent as the page size on both the first-page and load-more requests.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView pullToRefreshList;
    private BaseAdapter topicAdapter = null;
    private ImageView backToTopButton;

    private ViewVisibilityAnimator buttonAnimator = new ViewVisibilityAnimator();
    private LoadMoreScrollListener scrollPaginator;

    /**
     * Holds every post shown so far; start is the cursor the next load-more sends, and more > 0
     * lets load-more fire.
     */
    private BbsTopic topicData = new BbsTopic();
    private Context mContext;

    /**
     * The annotations tie each method to a message id, so its parameter list must match what is
     * posted for that id.
     */
    private CallbackHandler eventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 9617)
        public void onRecvFloorSelectionInfo(boolean isHomePage, int catId, String start, boolean succ, BbsTopic info) {
            // This runs on every 9617 response, including failures and other categories, so the
            // pull spinner always stops and the paginator can trigger again.
            pullToRefreshList.onRefreshComplete();
            scrollPaginator.reset();
            // 84 is the category requested by this page
            if (catId == 84) {
                if (succ && info != null && info.isSucc()) {
                    topicData.start = info.start;
                    topicData.more = info.more;
                    // A null or "0" start means a first-page reply, so the list is replaced. For
                    // example, after two pages (40 posts) a refresh clears them and leaves the new
                    // 20; a later page adds to them instead.
                    if (start == null || start.equals("0")) {
                        topicData.posts.clear();
                        topicData.posts.addAll(info.posts);
                    } else {
                        topicData.posts.addAll(info.posts);
                    }
                    // The factory may return either adapter type, and both receive the whole
                    // accumulated list, not just the new page.
                    if (topicAdapter instanceof SelectionCategoryAdapter) {
                        ((SelectionCategoryAdapter) topicAdapter).addData(topicData.posts, true);
                    } else if (topicAdapter instanceof TopicSearch2GAdapter) {
                        ((TopicSearch2GAdapter) topicAdapter).addData(topicData.posts, true);
                    }
                    showContent();
                } else {
                    // When getState() is 0 the full error page is shown; in any other state only
                    // the paginator's load error is shown, leaving the list visible.
                    if (getState() == 0) {
                        showError();
                    } else {
                        scrollPaginator.showLoadError();
                    }
                    // A failed response object carries its own message; with no object, a fixed
                    // retry notice is shown.
                    if (info != null) {
                        ActivityLauncher.showNotice(mContext, info.msg);
                    } else {
                        ActivityLauncher.showNotice(mContext, "请求失败，请重试！");
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postId) {
            if (!StringUtils.isEmptyList(topicData.posts)) {
                TopicItem topicItem = null;
                // Only the first post whose id matches is removed, and the adapter is then given
                // the whole remaining list.
                for (TopicItem titem : topicData.posts) {
                    if (postId == titem.getPostID()) {
                        topicItem = titem;
                        break;
                    }
                }

                if (topicItem != null) {
                    topicData.posts.remove(topicItem);
                    if (topicAdapter instanceof SelectionCategoryAdapter) {
                        ((SelectionCategoryAdapter) topicAdapter).addData(topicData.posts, true);
                    } else if (topicAdapter instanceof TopicSearch2GAdapter) {
                        ((TopicSearch2GAdapter) topicAdapter).addData(topicData.posts, true);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is registered before loadInitialData sends its request, so the response
        // cannot arrive unheard.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_topic_list);
        EventNotifyCenter.add(TopicEvents.class, eventHandler);
        // Must be set before initViews, which passes mContext to the adapter factory.
        mContext = this;
        setupTitle();
        initViews();
        bindListeners();
        setupAdapter();
        loadInitialData();
        showLoading();
    }

    private void setupTitle() {
        // downloadLayout comes from the base activity and is hidden on this page.
        downloadLayout.setVisibility(View.GONE);
        setTitleText("三楼精选");
    }

    private void initViews() {
        backToTopButton = (ImageView) findViewById(R.id.btn_top);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.list);
        topicAdapter = TopicAdapterFactory.createAdapter(mContext);
        // The paginator watches the ListView inside the pull-to-refresh wrapper, and is later set
        // as that wrapper's scroll listener.
        scrollPaginator = new LoadMoreScrollListener(pullToRefreshList.getRefreshableView());
    }

    private void bindListeners() {
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullToRefreshList.setRefreshing(true);
                buttonAnimator.animateOut(backToTopButton, 500, 0);
            }
        });

        pullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The item is read through the parent's adapter, so positions shifted by any
                // ListView header views still map to the right item.
                Object item = parent.getAdapter().getItem(pos);
                if (item != null && item instanceof TopicItem) {
                    TopicItem topicItem = (TopicItem) item;
                    // A topic with a non-empty voice field is opened as a video.
                    boolean isVideo = false;
                    if (!StringUtils.isEmpty(topicItem.getVoice())) {
                        isVideo = true;
                    }

                    ActivityLauncher.openTopicDetail(mContext, topicItem.getPostID(), isVideo);
                }
            }
        });

        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        scrollPaginator.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a cursor "0" is sent, which the handler treats as a first page and so
                // replaces the list.
                String start = "0";
                if (topicData != null && topicData.start != null) {
                    start = topicData.start;
                }

                loadMoreTopics(start);
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoad = false;
                // With no topicData the paginator is reset and false is returned; otherwise more
                // must be positive.
                if (topicData == null) {
                    scrollPaginator.reset();
                } else {
                    canLoad = (topicData.more > 0);
                }

                return canLoad;
            }
        });
        pullToRefreshList.setOnScrollListener(scrollPaginator);
        pullToRefreshList.getRefreshableView().setOnTouchListener(new ScrollTouchListener(mContext) {

            @Override
            public void onScrollUp() {
                if (backToTopButton.getVisibility() == View.VISIBLE) {
                    // Upward scrolling hides a visible button once the first visible row is 0, and
                    // shows it once it is past row 1; at row 1 it is left as it is.
                    if (pullToRefreshList.getRefreshableView().getFirstVisiblePosition() < 1) {
                        buttonAnimator.animateOut(backToTopButton, 500, 0);
                    }
                }

                if (pullToRefreshList.getRefreshableView().getFirstVisiblePosition() > 1) {
                    if (backToTopButton.getVisibility() != View.VISIBLE) {
                        backToTopButton.setVisibility(View.VISIBLE);
                        buttonAnimator.animateIn(backToTopButton, 500, 0);
                    }
                }
            }

            @Override
            public void onScrollDown() {
                if (backToTopButton.getVisibility() == View.VISIBLE) {
                    // The visibility is changed before the fade-out runs, so the check above does
                    // not start the fade-out again.
                    backToTopButton.setVisibility(View.INVISIBLE);
                    buttonAnimator.animateOut(backToTopButton, 500, 0);
                }
            }
        });
    }

    private void setupAdapter() {
        pullToRefreshList.setAdapter(topicAdapter);
    }

    private void loadInitialData() {
        reload();
    }

    private void reload() {
        // Always asks for the first page of category 84; the same first argument, category and
        // page size are used in loadMoreTopics.
        TopicRequestManager.getInstance().requestFloorSelectionList(false, 84, "0", PAGE_SIZE);
    }

    private void loadMoreTopics(String start) {
        TopicRequestManager.getInstance().requestFloorSelectionList(false, 84, start, PAGE_SIZE);
    }

    // 页面中触发重新加载数据的操作(failed,retry..)
    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry sends a fresh first-page request, so a failed initial load starts over.
        loadInitialData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so later topic events do not reach this destroyed activity.
        EventNotifyCenter.remove(eventHandler);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // The list skin setter is added only when the adapter implements GameItemListener, which
        // it is given as its item listener.
        if (topicAdapter != null && topicAdapter instanceof GameItemListener) {
            ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(pullToRefreshList.getRefreshableView());
            listViewSkinSetter.setItemListener((GameItemListener) topicAdapter);
            builder.addSetter(listViewSkinSetter);
        }
        builder.background(android.R.id.content, R.attr.backgroundDefault)
                .imageDrawable(backToTopButton, R.attr.drawableReturnTop);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        if (topicAdapter != null) {
            // Rebinds the visible rows so they take the newly applied theme.
            topicAdapter.notifyDataSetChanged();
        }

        applyTitleBarTheme();
    }

}
