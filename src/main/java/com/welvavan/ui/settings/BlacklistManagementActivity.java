/*
 * Shows the user's blacklist as a paged pull-to-refresh list, where each entry can be opened as a
 * profile or removed after a confirmation dialog. Requests go out through ProfileApi, and results
 * come back later as event-center messages to callbackHandler. That handler is registered in
 * onCreate and removed in onDestroy. A response for offset 0 replaces blacklistInfo, while later
 * pages are appended using the start cursor the server returned. Removal stores the chosen user in
 * pendingRemoveUser before sending the request, so the success callback knows which entry to drop.
 */
package com.welvavan.ui.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.data.settings.BlackUserInfo;
import com.welvavan.data.settings.BlacklistInfoBean;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.settings.adapter.BlacklistAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

/**
 * 黑名单管理
 */
public class BlacklistManagementActivity extends HTBaseLoadingActivity {
    /**
     * TAG is also the request tag passed to removeFromBlacklist, so the removal callback can
     * ignore results for requests sent from elsewhere.
     */
    private static final String TAG = "BlacklistManagementActivity";

    /**
     * Page size sent with every blacklist request, both for reload from offset 0 and for
     * load-more.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView refreshListView;
    private BlacklistAdapter adapter;
    private LoadMoreScrollListener scrollHelper;
    /**
     * Accumulated list and paging cursor. It stays null until the first successful response, which
     * canLoadMore checks before allowing paging.
     */
    private BlacklistInfoBean blacklistInfo;
    /**
     * User whose removal is in flight. It is set just before the remove request so the success
     * callback can remove that exact object from the list.
     */
    private BlackUserInfo pendingRemoveUser;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // start is the offset that was requested. At 0 the response replaces everything; otherwise
        // its entries are appended and its start and more overwrite the stored cursor. For
        // example, if page one returns start 20 and more 1, load-more asks for offset 20 and
        // appends up to 20 more entries.
        @EventNotifyCenter.MessageHandler(message = 4663)
        public void onReceiveBlacklistInfo(int start, boolean ok, BlacklistInfoBean info) {
            // Both the success and failure paths first stop the pull indicator and reset the
            // scroll helper, so the list is ready for another pull or load-more.
            refreshListView.onRefreshComplete();
            scrollHelper.reset();

            if (ok && info != null) {
                if (start != 0) {
                    blacklistInfo.start = info.start;
                    blacklistInfo.more = info.more;
                    blacklistInfo.blackListList.addAll(info.blackListList);
                } else {
                    blacklistInfo = info;
                }
                adapter.setData(blacklistInfo.blackListList, true);

                // The empty or content view is chosen from the merged list, not from the page just
                // received.
                if (StringUtils.isListEmpty(blacklistInfo.blackListList)) {
                    showEmpty();
                } else {
                    showContent();
                }

            } else {
                // When getState() is 0, the full error view replaces the screen and any server
                // message is shown. Otherwise only a notice appears, falling back to the generic
                // retry string when no info arrived.
                if (getState() == 0) {
                    showError();
                    if (info != null) {
                        ActivityLauncher.showNotice(BlacklistManagementActivity.this, info.msg);
                    }
                } else {
                    ActivityLauncher.showNotice(BlacklistManagementActivity.this, (info != null) ?
                            info.msg :
                            getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4662)
        public void onRemoveFromBlacklist(String tag, boolean succeed, String error) {
            // Only handle tag we send.
            if (TAG.equals(tag)) {
                // The confirm button showed this overlay; it is hidden here whether the removal
                // succeeded or failed.
                setLoadingVisible(false);

                if (succeed) {
                    // Refresh ui
                    blacklistInfo.blackListList.remove(pendingRemoveUser);
                    adapter.setData(blacklistInfo.blackListList, true);

                    // Only an emptied list switches the view; a non-empty list stays in the
                    // content view.
                    if (StringUtils.isListEmpty(blacklistInfo.blackListList)) {
                        showEmpty();
                    }
                } else {
                    ActivityLauncher.showNotice(BlacklistManagementActivity.this, error);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blacklist_management);
        // The handler is registered before reload() sends the first request, so the response
        // cannot arrive unhandled.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        initTitleBar();
        initListView();
        initListeners();
        initData();

        // The loading state is shown after the request is sent; the response later switches to
        // content, empty or error.
        showLoading();
    }


    private void initTitleBar() {
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);

        setTitleText("黑名单管理");
    }

    private void initListView() {
        adapter = new BlacklistAdapter(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.setAdapter(adapter);
        // The helper wraps the inner ListView and is installed as the scroll listener in
        // initListeners.
        scrollHelper = new LoadMoreScrollListener(refreshListView.getRefreshableView());
    }

    private void initListeners() {
        adapter.setListener(new BlacklistAdapter.OnBlacklistListener() {
            @Override
            public void onItemClick(BlackUserInfo info, int position) {
                ActivityLauncher.openProfileDetailById(BlacklistManagementActivity.this, info.userID);
            }

            @Override
            public void onRemove(BlackUserInfo info, int position) {
                showRemoveDialog(info);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        scrollHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // Load-more is allowed only after a successful response and while the server
                // reports more greater than 0.
                return blacklistInfo != null && blacklistInfo.more > 0;
            }
        });
        refreshListView.setOnScrollListener(scrollHelper);
    }


    private void initData() {
        reload();
    }

    @Override
    protected void onRetry() {
        super.onRetry();

        // Retry restarts from offset 0 instead of continuing from the cursor.
        reload();
    }

    private void loadMore() {
        // The offset is the start value from the last response, which marks where the next page
        // begins.
        ProfileApi.getInstance().requestBlacklist(blacklistInfo.start, PAGE_SIZE);
    }

    private void reload() {
        ProfileApi.getInstance().requestBlacklist(0, PAGE_SIZE);
    }


    private void showRemoveDialog(BlackUserInfo info) {
        String msg = "将 “" + info.nick + "” 从黑名单中移除";
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_two, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);
        tv_msg.setText(msg);
        tv_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                }
        );
        tv_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();

                        setLoadingVisible(true);

                        // The user is stored before the request so the asynchronous result can
                        // find the entry to drop.
                        pendingRemoveUser = info;
                        ProfileApi.getInstance().removeFromBlacklist(TAG, info.userID);
                    }
                }
        );

        // The dialog cannot be cancelled, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }


    @Override
    protected View getEmptyView() {
        TextView textView = new TextView(this);
        textView.setText("暂时没有黑名单人员哦～");
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_blacklist, 0, 0);
        // The 16dp gap between icon and text is converted to pixels for the current screen
        // density.
        textView.setCompoundDrawablePadding(DensityUtils.dipToPx(this, 16));
        return textView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops later event messages from reaching this destroyed activity's views.
        EventNotifyCenter.remove(callbackHandler);
    }
}
