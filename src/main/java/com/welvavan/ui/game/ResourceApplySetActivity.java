/*
 * Screen that lists app sets in pages of seven, with pull-to-refresh and load-more on scroll.
 * Every request goes through GameResourceRequester with this screen's requestTag, and the result
 * comes back as message 683 through EventNotifyCenter. The handler ignores other tags, replaces
 * the data for a first page or appends a later page, and moves the screen from loading to content
 * or error. The handler is registered in init and removed in onDestroy.
 */
package com.welvavan.ui.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resource.R;
import com.welvavan.data.game.ResourceToolSetInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.ResourceApplySetAdapter;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.LoadMoreScrollListener;

public class ResourceApplySetActivity extends HTBaseLoadingActivity {

    private static final String TAG = "ResourceToolSetActivity";
    private static final int PAGE_SIZE = 7;

    private Activity activity;
    /**
     * request tag
     */
    private String requestTag = String.valueOf(System.currentTimeMillis());

    /**
     * 应用集列表
     */
    private PullToRefreshListView listView;
    /**
     * 应用集信息
     */
    private ResourceToolSetInfo toolSetInfo;
    /**
     * 应用集adapter
     */
    private ResourceApplySetAdapter toolSetAdapter;
    /**
     * 滑动帮助类
     */
    private LoadMoreScrollListener loadMoreController;
    /**
     * 消息管理类
     */
    private CallbackHandler messageHandler = new CallbackHandler() {

        // start is the offset the request was made with. An offset of 0, from the first load or a
        // refresh, replaces toolSetInfo, while an offset above 0 from load-more appends. For
        // example, if the first response has start 7 and more 1, load-more requests offset 7 and
        // its items are added after the first seven.
        @EventNotifyCenter.MessageHandler(message = 683)
        public void onRecvToolSetList(final String tag, boolean succ, int start, final ResourceToolSetInfo toolSetInfo) {
            if (!requestTag.equals(tag)) {
                return;
            }

            listView.onRefreshComplete();
            loadMoreController.reset();
            if (succ) {
                if (start > 0) {
                    // This branch needs toolSetInfo to be non-null, which holds because load-more
                    // only runs after canLoadMore has seen a loaded response.
                    ResourceApplySetActivity.this.toolSetInfo.start = toolSetInfo.start;
                    ResourceApplySetActivity.this.toolSetInfo.more = toolSetInfo.more;
                    ResourceApplySetActivity.this.toolSetInfo.toolSetList.addAll(toolSetInfo.toolSetList);
                } else {
                    ResourceApplySetActivity.this.toolSetInfo = toolSetInfo;
                }
                toolSetAdapter.setData(ResourceApplySetActivity.this.toolSetInfo.toolSetList, true);
                // Only the first load leaves the loading screen here; later refreshes and pages
                // just update the list.
                if (getState() == STATE_LOADING) {
                    showContent();
                }
            } else {
                // A failure before anything was shown switches to the error view, whose retry
                // calls onRetry. A later failure keeps the current list, shows the server message
                // if there is one, and for a load-more marks the footer as failed.
                if (getState() == STATE_LOADING) {
                    showError();
                } else {
                    if (toolSetInfo != null && !StringUtils.isEmpty(toolSetInfo.msg)) {
                        ToastUtil.showShortToastIn(activity, toolSetInfo.msg);
                    }
                    if (start > 0) {
                        loadMoreController.showLoadError();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_tool_set);
        activity = this;
        init();
    }

    private void init() {
        setTitleText("应用集");
        initViews();
        initListeners();
        bindAdapter();
        loadFirstPage();
        EventNotifyCenter.add(TopicEvents.class, messageHandler);
        // Puts the screen in the loading state that the handler checks to choose between switching
        // screens and updating the list in place.
        showLoading();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        toolSetAdapter = new ResourceApplySetAdapter(activity);
        loadMoreController = new LoadMoreScrollListener(listView.getRefreshableView());
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh asks for offset 0, so its response replaces the whole list instead of
                // appending to it.
                loadFirstPage();
            }
        });
        loadMoreController.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset from the last response becomes the start of the next page.
                loadPage(toolSetInfo.start);

            }

            @Override
            public boolean canLoadMore() {
                // Before the first response toolSetInfo is null, so nothing more is loaded; after
                // it, a more value above 0 allows another page.
                return toolSetInfo != null && toolSetInfo.more > 0;
            }
        });
    }

    /**
     * 绑定adapter
     */
    private void bindAdapter() {
        listView.setAdapter(toolSetAdapter);
        listView.setOnScrollListener(loadMoreController);
        updateMsgCount();
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        GameResourceRequester.getInstance().loadToolSets(requestTag, 0, PAGE_SIZE);
    }

    /**
     * 加载下一页
     */
    private void loadPage(int start) {
        GameResourceRequester.getInstance().loadToolSets(requestTag, start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retrying from the error screen starts again at the first page.
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler, so responses that arrive after the screen is destroyed no
        // longer reach it.
        EventNotifyCenter.remove(messageHandler);
    }
}
