/*
 * Shows a paged, pull-to-refresh list of the resource topics a given user has favorited. Requests
 * go out through ResourceRequester tagged with this fragment's requestTag, and replies come back
 * as TopicEvents to favoriteListCallback, which drops other tags. The callback merges each page
 * into topicPackage, and then feeds the adapter and the empty tip. Refresh and retry reload from
 * offset 0, while scrolling to the end loads from topicPackage.start as long as more is above 0.
 * The callback is registered in onCreateView and removed in onDestroyView.
 */
package com.welvavan.ui.profile.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicType;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.module.topic.ResourceTopicPackage;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.ResourceTopicAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

public class ResourceTopicFavoriteFragment extends BaseLoadingFragment {

    public static final String ARG_USER_ID = "PARAM_USER_ID";

    private PullToRefreshListView listView;
    private ResourceTopicAdapter adapter;
    private LoadMoreScrollListener loadMoreHelper;
    private TextView emptyTipView;

    /**
     * The creation time makes the tag per instance, so replies meant for another fragment instance
     * are ignored in the callback.
     */
    private String requestTag = String.valueOf(System.currentTimeMillis());
    private long userId;
    private static final int PAGE_SIZE = 20;
    private ResourceTopicPackage topicPackage;

    public static ResourceTopicFavoriteFragment newInstance(long userId) {
        ResourceTopicFavoriteFragment fragment = new ResourceTopicFavoriteFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userId is read only from the arguments, so the fragment expects to be built through
        // newInstance.
        userId = getArguments().getLong(ARG_USER_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_topic_favorite, container, false);
        // The callback is registered with each view and removed in onDestroyView.
        EventNotifyCenter.add(TopicEvents.class, favoriteListCallback);
        emptyTipView = (TextView) view.findViewById(R.id.tv_no_favorite_tip);
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
        adapter = new ResourceTopicAdapter(getActivity());
        adapter.setOnTopicClickListener(new ResourceTopicAdapter.TopicClickListener() {
            @Override
            public void onTopicClick(ResourceTopicDetail topicDetail) {
                // The topic's tool flag decides whether the detail screen opens as a tool or a
                // game topic.
                TopicType type = topicDetail.isToolTopic() ? TopicType.TOOL : TopicType.GAME;
                String refernce = "空间-我的收藏-专题";
                ActivityLauncher.openResourceTopicDetail(getContext(), topicDetail.topicid, topicDetail.topictitle, type, refernce);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFavorites(0);
            }
        });
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.transparent));
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the start value from the last reply, or at 0 when
                // nothing has loaded yet.
                int start = topicPackage == null ? 0 : topicPackage.start;
                loadFavorites(start);
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoad = false;
                // Before any data has arrived, loading more is refused and the helper is reset,
                // because the first page comes from the initial load. Afterwards, a more value
                // above 0 means further pages exist.
                if (topicPackage == null) {
                    loadMoreHelper.reset();
                } else if (topicPackage.more > 0) {
                    canLoad = true;
                }
                return canLoad;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
        // The first request goes out, and the loading state stays until the callback shows content
        // or an error.
        loadFavorites(0);
        showLoading();
        setTitleBarVisible(false);
        return view;
    }

    private void loadFavorites(int start) {
        ResourceRequester.getInstance().requestResourceTopicFavoriteList(requestTag, userId, start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadFavorites(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(favoriteListCallback);
    }


    private CallbackHandler favoriteListCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 4628)
        public void onRecvFavoriteList(String tag, int start, ResourceTopicPackage info) {
            if (!requestTag.equals(tag))
                return;

            listView.onRefreshComplete();
            // Refresh and load-more indicators are cleared for both success and failure, so
            // another request can start.
            loadMoreHelper.reset();
            if (info == null || !info.isSucc()) {
                loadMoreHelper.showLoadError();
                // In state 0 a failure replaces the screen with the full error view; in any other
                // state a toast shows the server's msg, or a default text when msg is missing or
                // blank.
                if (getState() == 0) {
                    showError();
                } else {
                    ToastUtil.showShortToast(info == null || StringUtils.isBlank(info.msg) ? "数据请求失败,请重试" : info.msg);
                }
            } else {
                showContent();
                // A non-zero start appends the page and copies over its paging fields. Start 0
                // replaces the whole package, so a refresh drops every page appended before.
                if (start != 0) {
                    topicPackage.start = info.start;
                    topicPackage.more = info.more;
                    topicPackage.topiclist.addAll(info.topiclist);
                } else {
                    topicPackage = info;
                }
                adapter.setTopics(topicPackage.topiclist);
                updateEmptyTip(StringUtils.isListEmpty(topicPackage.topiclist));
            }
        }
    };

    private void updateEmptyTip(boolean isEmpty) {
        // The wording depends on whether the listed user is the logged-in user; the tip is visible
        // only when the list is empty.
        emptyTipView.setText(userId == UserManager.getInstance().getUserid() ? "你还没有收藏任何专题" : "TA还没有收藏任何专题");
        emptyTipView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

}
