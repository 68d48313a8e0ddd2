/*
 * Shows a paged list of actions in a pull-to-refresh list. onCreate registers an event handler,
 * builds the views and listeners, then requests the first page. ActionModule replies
 * asynchronously through that handler, which either replaces or extends the kept ActionListInfo
 * and pushes its whole list into ActionListAdapter. Pull-to-refresh and retry request offset 0,
 * while scrolling near the end requests from the stored start offset as long as the last reply's
 * more field is positive; the handler is unregistered in onDestroy.
 */
package com.welvavan.ui.action;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.action.ActionListInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.action.ActionModule;
import com.welvavan.resource.R;
import com.welvavan.ui.action.adapter.ActionListAdapter;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.LoadMoreScrollListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

public class ActionListActivity extends HTBaseLoadingActivity {

    /**
     * Sent with every request and compared in the handler, so replies carrying another tag change
     * nothing but the loading indicators.
     */
    private final int requestTag;
    private PullToRefreshListView listView;
    /**
     * Accumulated result of all pages loaded since the last first-page reply; it stays null until
     * the first successful reply, which the hasMore check relies on.
     */
    private ActionListInfo actionListInfo;
    private ActionListAdapter adapter;
    private LoadMoreScrollListener scrollListener;
    private final int PAGE_SIZE;
    private Context mContext;
    private TextView emptyTipView;
    private View container;
    private CallbackHandler callbackHandler;

    public ActionListActivity() {
        this.requestTag = 564;
        this.PAGE_SIZE = 20;
        this.callbackHandler = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 1545)
            public void onReceiveActionListInfo(int tag, boolean succ, ActionListInfo info) {
                // Both loading indicators are cleared before the tag check, so any reply on this
                // message ends the refresh and load-more states, even one meant for another tag.
                ActionListActivity.this.listView.onRefreshComplete();
                ActionListActivity.this.scrollListener.onLoadComplete();
                if (requestTag == tag) {
                    if (succ && info != null) {
                        // a start beyond the first page means this is a following page
                        if (info.start > PAGE_SIZE) {
                            // Keeps the new offset and more flag for the next loadMore call and
                            // appends the page; for example a reply with start 40 is above
                            // PAGE_SIZE 20, so its items are added after the 20 already held.
                            ActionListActivity.this.actionListInfo.start = info.start;
                            ActionListActivity.this.actionListInfo.more = info.more;
                            ActionListActivity.this.actionListInfo.list.addAll(info.list);
                        } else {
                            // A reply with start at or below PAGE_SIZE replaces every kept item,
                            // which is how a pull-to-refresh drops pages loaded earlier.
                            ActionListActivity.this.actionListInfo = info;
                        }
                        // The adapter is cleared and refilled with the whole accumulated list
                        // rather than only the newest page.
                        ActionListActivity.this.adapter.setData(ActionListActivity.this.actionListInfo.list, true);
                        if (StringUtils.isEmptyList(ActionListActivity.this.actionListInfo.list)) {
                            ActionListActivity.this.emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            ActionListActivity.this.emptyTipView.setVisibility(View.GONE);
                        }
                        ActionListActivity.this.showContent();
                    } else if (ActionListActivity.this.getState() == 0) {
                        ActionListActivity.this.showError();
                        if (info != null) {
                            ActivityLauncher.showToast(ActionListActivity.this.mContext, info.msg);
                        }
                    } else {
                        ActivityLauncher.showToast(ActionListActivity.this.mContext,
                                info != null ? info.msg
                                : ActionListActivity.this.getResources().getString(R.string.loading_failed_please_retry));
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_default_pulllist);
        this.mContext = this;
        // Registered before loadData so the reply cannot arrive before the handler listens.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        setTitleText("\u6d3b\u52a8");
        // initView must run first, because initViewStyle and initListener use the list, adapter
        // and scroll listener it creates.
        initView();
        initViewStyle();
        initListener();
        loadData();
        showLoading();
    }

    private void initView() {
        this.container = findViewById(R.id.container);
        this.emptyTipView = (TextView) findViewById(R.id.tv_normal_empty_tip);
        this.listView = (PullToRefreshListView) findViewById(R.id.list);
        this.adapter = new ActionListAdapter(this.mContext);
        // The scroll listener wraps the inner ListView, not the pull-to-refresh wrapper, and
        // initListener later installs it as the wrapper's scroll listener.
        this.scrollListener = new LoadMoreScrollListener(this.listView.getRefreshableView());
    }

    private void initViewStyle() {
        bodyView.setVisibility(View.GONE);
        this.container.setBackgroundColor(ThemeUtils.getColor(this.mContext, R.attr.normalBgPrimary));
        this.emptyTipView.setText(getResources().getString(R.string.action_list_empty_tip));
        this.listView.setAdapter(this.adapter);
    }

    private void initListener() {
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ActionListActivity.this.reload();
            }
        });
        this.scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ActionListActivity.this.loadMore();
            }

            @Override
            public boolean hasMore() {
                // Returns false until a successful reply has arrived, so loadMore never reads
                // start from a null actionListInfo.
                return ActionListActivity.this.actionListInfo != null && ActionListActivity.this.actionListInfo.more > 0;
            }
        });
        this.listView.setOnScrollListener(this.scrollListener);
    }

    private void loadData() {
        reload();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadData();
    }

    private void loadMore() {
        // Continues from the offset stored by the last reply, always asking for PAGE_SIZE items.
        ActionModule.getInstance().requestActionList(requestTag, this.actionListInfo.start, PAGE_SIZE);
    }

    private void reload() {
        // Starts again from offset 0; the initial load, retry and pull-to-refresh all come through
        // here.
        ActionModule.getInstance().requestActionList(requestTag, 0, PAGE_SIZE);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // The null check covers a theme callback that runs before initView has created the
        // adapter.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // The skin setter is bound only when the adapter implements GameItemListener, as
        // ActionListAdapter does, so the adapter's applySkin can restyle the list's child views.
        if (this.adapter != null && this.adapter instanceof GameItemListener) {
            ListViewSkinSetter setter = new ListViewSkinSetter(this.listView.getRefreshableView());
            setter.bindSkinAdapter(this.adapter);
            builder.addSetter(setter);
        }
        builder.backgroundColor(this.container, R.attr.normalBgPrimary);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops later replies from touching this activity's views.
        EventNotifyCenter.remove(callbackHandler);
    }
}
