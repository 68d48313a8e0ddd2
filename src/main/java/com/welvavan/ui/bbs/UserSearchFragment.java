/*
 * Shows user search results for a keyword that a host passes to search. Requests go to
 * ProfileApi.searchUsers with a start offset and a page size, and results come back through
 * callbackHandler, which is registered in onCreateView and removed in onDestroyView. The first
 * page sets userSearchInfo, whose start and more then drive load-more requests made through
 * LoadMoreScrollListener. The same handler updates the follow state of listed users in the adapter
 * when follow or unfollow messages arrive.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.UserSearchInfo;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.profile.UserSearchAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

public class UserSearchFragment extends BaseLoadingFragment {
    /**
     * Key for the keyword in saved state; results themselves are not saved.
     */
    public static final String SEARCH_WORD_ARG = "search_word";

    private boolean userVisible;
    private View mContent;
    private Activity mActivity;
    private PullToRefreshListView listView;
    private UserSearchAdapter adapter;
    private RelativeLayout noUserLayout;
    protected LoadMoreScrollListener loadMoreHelper;

    private String mKey;
    /**
     * Number of users requested per page.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Null until a first page succeeds; it then holds the cursor and more flag that later pages
     * update.
     */
    private UserSearchInfo userSearchInfo = null;

    public UserSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the keyword is restored; the list starts empty after recreation.
        if (null != savedInstanceState) {
            mKey = savedInstanceState.getString(SEARCH_WORD_ARG);
        }
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.fragment_user_search, container, false);
        hideTitleBar();
        initViews();
        // Registered after initViews because the handler uses listView, adapter and noUserLayout.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        return mContent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_WORD_ARG, mKey);
    }

    private void hideTitleBar() {
        View titleBar = mContent.findViewById(R.id.title_bar);
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void initViews() {
        noUserLayout = (RelativeLayout) mContent.findViewById(R.id.rly_show_no_user);
        listView = (PullToRefreshListView) mContent.findViewById(R.id.list);
        adapter = new UserSearchAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setPullToRefreshEnabled(false);
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreUsers();
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoadMore;
                // With no first page or no keyword, load-more is refused and the helper is reset.
                if (null == userSearchInfo || null == mKey) {
                    canLoadMore = false;
                    loadMoreHelper.reset();
                } else {
                    canLoadMore = userSearchInfo.more > 0;
                }
                return canLoadMore;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
    }

    /**
     * Empties the adapter and hides the no-user view; userSearchInfo is kept, but the null keyword
     * makes canLoadMore refuse.
     */
    public void clearSearch() {
        mKey = null;
        adapter.setData(null, true);
        noUserLayout.setVisibility(View.GONE);
    }

    public void search(String keyword) {
        mKey = keyword;
        // Always requests the first page, at offset 0.
        ProfileApi.getInstance().searchUsers(0, PAGE_SIZE, mKey);
        showLoading();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retry restarts at offset 0 with the current keyword.
        ProfileApi.getInstance().searchUsers(0, PAGE_SIZE, mKey);
    }

    private void loadMoreUsers() {
        // Next offset comes from the last response, or 0 before any response.
        int start = null == userSearchInfo ? 0 : userSearchInfo.start;
        ProfileApi.getInstance().searchUsers(start, PAGE_SIZE, mKey);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 672)
        public void onRecvList(boolean succ, UserSearchInfo info, int start) {
            listView.onRefreshComplete();
            // Hides loading for both success and failure.
            setLoadingVisible(false);
            if (succ) {
                loadMoreHelper.reset();
                if (start > 0) {
                    userSearchInfo.start = info.start;
                    userSearchInfo.more = info.more;
                    adapter.setData(info.users, false);
                } else {
                    userSearchInfo = info;
                    // The no-user view is updated only for a first page.
                    if (StringUtils.isEmptyList(info.users)) {
                        noUserLayout.setVisibility(View.VISIBLE);
                    } else {
                        noUserLayout.setVisibility(View.GONE);
                    }
                    adapter.setData(info.users, true);
                }
                showContent();
            } else {
                // A notice is shown only while the page is visible, using the server's message
                // when present.
                if (userVisible) {
                    String msg = getResources().getString(R.string.loading_failed_please_retry);
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    }
                    ActivityLauncher.showNotice(mActivity, msg);
                }

                // When getState() returns 0 the whole page shows the error; otherwise the
                // load-more footer does.
                if (getState() == 0) {
                    showError();
                } else {
                    loadMoreHelper.showLoadError();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 671)
        public void onRecvCancelFollow(long uid, boolean succ, SimpleBaseInfo info) {
            // A successful unfollow marks the user in the adapter; a failure shows the server
            // message or a default text.
            if (succ) {
                adapter.markUnfollowed(uid);
            } else {
                String msg = mActivity.getString(R.string.unsubscribe_follow_failed);
                if (null != info && StringUtils.isNotEmpty(info.msg)) {
                    msg = info.msg;
                }
                ActivityLauncher.showNotice(mActivity, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 635)
        public void onRecvFollow(long uid, boolean succ, SimpleBaseInfo info) {
            // A successful follow marks the user; a failure shows the server message or a default
            // text.
            if (succ) {
                adapter.markFollowed(uid);
            } else {
                String msg = mActivity.getString(R.string.subscribe_follow_failed);
                if (info != null && !StringUtils.isEmpty(info.msg)) {
                    msg = info.msg;
                }
                ActivityLauncher.showNotice(mActivity, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 637)
        public void onRecvCancelFollowMsg(long uid) {
            adapter.markUnfollowed(uid);
        }

        @EventNotifyCenter.MessageHandler(message = 636)
        public void onRecvFollow(long uid) {
            adapter.markFollowed(uid);
        }
    };
}
