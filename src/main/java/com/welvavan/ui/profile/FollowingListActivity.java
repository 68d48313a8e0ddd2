/*
 * Shows a paged list of the follows of the user id passed in the "userid" extra, using the same
 * paging as the friendships screen but through requestFollowers and message 664. The same callback
 * also keeps rows in sync with follow changes. Messages 671 and 635 carry the results of
 * cancel-follow and follow actions and show a notice when one fails. Messages 637 and 636 update
 * rows only when isMyself is set. isMyself is computed in initListView by comparing the intent's
 * user id with the logged-in user, and it is passed to the adapter.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.Friendships;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.profile.FollowingListAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class FollowingListActivity extends HTBaseLoadingActivity {
    /**
     * Holds this instance so it can be passed with each request, compared by identity in the 664
     * handler, and used for strings and notices.
     */
    private Activity activity;
    private PullToRefreshListView listView;

    protected LoadMoreScrollListener loadMoreListener;

    private long userid = 0;
    private final int PAGE_SIZE = 20;
    private FollowingListAdapter adapter;
    /**
     * Stays null until the first successful response; while it is null, load-more is refused and
     * paging restarts at 0.
     */
    private Friendships friendships = null;

    // true when the list belongs to the logged-in user
    private boolean isMyself;

    @SuppressLint("HandlerLeak")
    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 664)
        public void onRecvList(boolean success, Friendships info, int laststart, Context context) {
            // Replies whose context is not this activity are ignored.
            if (context == activity) {
                listView.onRefreshComplete();
                setLoadingVisible(false);
                if (success) {
                    loadMoreListener.reset();
                    // Only a laststart above PAGE_SIZE counts as a later page. With PAGE_SIZE 20,
                    // a reply for 40 appends through setFollowings(..., false), while replies for
                    // 0 or 20 replace the rows.
                    if (laststart > PAGE_SIZE) {
                        // On append only the cursor and the more flag are copied; the existing
                        // friendships list is not extended, and the adapter keeps the rows.
                        friendships.start = info.start;
                        friendships.more = info.more;
                        adapter.setFollowings(info.friendships, false);
                    } else {
                        friendships = info;
                        if (StringUtils.isEmptyList(info.friendships)) {
                            findViewById(R.id.rly_show_no_attention).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.rly_show_no_attention).setVisibility(View.GONE);
                        }
                        adapter.setFollowings(info.friendships, true);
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

        // Has no context check, so every cancel-follow result that arrives is applied to this
        // adapter by user id. On failure the server message replaces the default text only when it
        // is not empty.
        @EventNotifyCenter.MessageHandler(message = 671)
        public void onRecvCancelFollow(long dstUserId, boolean success, SimpleBaseInfo info) {
            if (success) {
                adapter.onFollowCancelled(dstUserId);
            } else {
                String msg = activity.getString(R.string.unsubscribe_follow_failed);
                if (info != null && StringUtils.isNotEmptyText(info.msg)) {
                    msg = info.msg;
                }
                ActivityLauncher.showNotice(activity, msg);
            }
        }

        // Works like the cancel handler: a success adds the follow to the adapter by user id, and
        // a failure shows the server message or the default one.
        @EventNotifyCenter.MessageHandler(message = 635)
        public void onRecvFollow(long dstUserId, boolean success, SimpleBaseInfo info) {
            if (success) {
                adapter.onFollowAdded(dstUserId);
            } else {
                String msg = activity.getString(R.string.subscribe_follow_failed);
                if (info != null && !StringUtils.isEmptyText(info.msg)) {
                    msg = info.msg;
                }
                ActivityLauncher.showNotice(activity, msg);
            }
        }

        // Applies only when the list belongs to the logged-in user, because another user's follow
        // list does not change when the logged-in user unfollows someone.
        @EventNotifyCenter.MessageHandler(message = 637)
        public void onRecvCancelFollowMsg(long dstuid) {
            if (isMyself) {
                adapter.onFollowCancelled(dstuid);
            }
        }

        // Like the cancel message, this applies only when isMyself is set.
        @EventNotifyCenter.MessageHandler(message = 636)
        public void onRecvFollow(long dstuid) {
            if (isMyself) {
                adapter.onFollowAdded(dstuid);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.include_default_pulllist);
        // A missing extra gives user id 0, which makes isMyself true only if the logged-in user id
        // is also 0.
        userid = getIntent().getLongExtra("userid", 0);
        initTitle();
        initListView();
        // Registered after initListView, so isMyself and the adapter are set before any handler
        // can read them, and before reload() is called.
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
        setTitleText(getResources().getString(R.string.my_idol_list));
        bodyView.setVisibility(View.GONE);
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);

        // Computed before the adapter is built, because the adapter takes the flag in its
        // constructor.
        isMyself = (userid == UserManager.getInstance().getUserid());
        adapter = new FollowingListAdapter(this, isMyself);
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
                loadMoreFollowing();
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
        listView.setOnItemClickListener(null);
    }

    private void reload() {
        ProfileApi.getInstance().requestFollowers(0, PAGE_SIZE, userid, activity);
    }

    private void loadMoreFollowing() {
        // Falls back to 0 when no page has loaded yet, which makes this request the same as
        // reload().
        int start = friendships != null ? friendships.start : 0;
        ProfileApi.getInstance().requestFollowers(friendships != null ? start : 0, PAGE_SIZE, userid, activity);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        builder.background(android.R.id.content, R.attr.backgroundDefault);

        // Binds the adapter to the list skin setter so the rows are re-skinned along with the list
        // on a theme change.
        ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
        setter.bindAdapter(adapter);
        builder.addSetter(setter);
    }

    @Override
    protected void onThemeApplied(int id) {
        super.onThemeApplied(id);
        // Redraws the rows after a theme is applied so they pick up the new colors.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
