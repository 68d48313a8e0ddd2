/*
 * Shows a paged list of friendships for the user id passed in the "userid" extra, with
 * pull-to-refresh and scroll-to-load-more. Each request to ProfileApi.requestFriendships carries
 * this activity as its context, and the message 663 handler acts only on events carrying that same
 * context. A first page replaces the friendships object and the adapter data; a later page updates
 * only the cursor and the more flag and appends rows through the adapter.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.Friendships;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.profile.FriendItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class FollowerListActivity extends HTBaseLoadingActivity {
    /**
     * Holds this instance so it can be passed with each request and compared by identity in the
     * handler.
     */
    private Activity activity;
    private PullToRefreshListView listView;

    protected LoadMoreScrollListener loadMoreListener;

    private long userid = 0;
    private final int PAGE_SIZE = 20;
    private FriendItemAdapter adapter;
    /**
     * Stays null until the first successful response; while it is null, load-more is refused and
     * paging restarts at 0.
     */
    private Friendships friendships = null;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 663)
        public void onRecvList(boolean success, Friendships info, int laststart, Context context) {
            if (context == activity) {
                listView.onRefreshComplete();
                // Hides the loading indicator on both success and failure.
                setLoadingVisible(false);
                if (success) {
                    // Re-arms the load-more listener so the next scroll to the bottom can request
                    // again.
                    loadMoreListener.reset();
                    // Only a laststart above PAGE_SIZE counts as a later page. With PAGE_SIZE 20,
                    // a reply for 40 appends, while replies for 0 or 20 take the replace branch.
                    if (laststart > PAGE_SIZE) {
                        // On append the existing object keeps its own list; only the cursor and
                        // the more flag are copied, and the new rows go to the adapter alone.
                        friendships.start = info.start;
                        friendships.more = info.more;
                        adapter.setData(info.friendships, false);
                    } else {
                        // A first page replaces the whole object, so canLoadMore and
                        // loadMoreFollowers read the new cursor.
                        friendships = info;
                        if (StringUtils.isEmptyList(info.friendships)) {
                            findViewById(R.id.rly_show_no_fans).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.rly_show_no_fans).setVisibility(View.GONE);
                        }
                        adapter.setData(info.friendships, true);
                    }
                    showContent();
                } else {
                    // In base state 0 the whole screen shows the error view. Otherwise the rows
                    // stay, the footer shows the error, and a notice shows info.msg or a generic
                    // message when info is null.
                    if (getState() == 0) {
                        showError();
                    } else {
                        loadMoreListener.showLoadError();
                        String msg = info == null
                                ? getResources().getString(R.string.loading_failed_please_retry)
                                : info.msg;
                        ActivityLauncher.showNotice(activity, msg);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.include_default_pulllist);
        // A missing extra gives user id 0.
        userid = getIntent().getLongExtra("userid", 0);
        initTitle();
        initListView();
        // Registered after the list exists, since the handler uses listView and adapter, and
        // before reload() is called, so the first reply is caught.
        EventNotifyCenter.add(TopicEvents.class, callback);

        showLoading();
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }

    private void initTitle() {
        setTitleText(getResources().getString(R.string.my_fans_list));
        bodyView.setVisibility(View.GONE);
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new FriendItemAdapter(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh always restarts at start 0, which the handler treats as a replace.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        loadMoreListener = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreFollowers();
            }

            @Override
            public boolean canLoadMore() {
                boolean hasmore = false;
                // No data yet means nothing to page from; the listener is reset and false is
                // returned.
                if (friendships == null) {
                    loadMoreListener.reset();
                } else if (friendships.more > 0) {
                    hasmore = true;
                }
                return hasmore;
            }
        });
        listView.setOnScrollListener(loadMoreListener);
        // Rows have no click handling on this screen.
        listView.setOnItemClickListener(null);
    }

    private void reload() {
        ProfileApi.getInstance().requestFriendships(0, PAGE_SIZE, userid, activity);
    }

    private void loadMoreFollowers() {
        // Falls back to 0 when no page has loaded yet, which makes this request the same as
        // reload().
        int start = friendships != null ? friendships.start : 0;
        ProfileApi.getInstance().requestFriendships(friendships != null ? start : 0, PAGE_SIZE, userid, activity);
    }

    @Override
    protected void onThemeApplied(int id) {
        super.onThemeApplied(id);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
