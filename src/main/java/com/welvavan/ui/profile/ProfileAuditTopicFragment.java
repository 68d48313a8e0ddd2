package com.welvavan.ui.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;

import java.util.ArrayList;

public class ProfileAuditTopicFragment extends BaseLoadingFragment {

    private static final String argUserIdKey = "ARG_USER_ID";
    private static final int PAGE_SIZE = 20;

    private long userId;

    protected LoadMoreScrollListener loadMoreHelper;
    private BbsTopic topicData = new BbsTopic();
    private BaseAdapter adapter;

    private PullToRefreshListView pullListView;
    private View mContent;
    private TextView emptyTipView;

    public static ProfileAuditTopicFragment newInstance(long userId) {
        ProfileAuditTopicFragment fragment = new ProfileAuditTopicFragment();
        Bundle args = new Bundle();
        args.putLong(argUserIdKey, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong(argUserIdKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.include_default_pulllist, container, false);
        pullListView = (PullToRefreshListView) mContent.findViewById(R.id.list);
        emptyTipView = (TextView) mContent.findViewById(R.id.tv_no_resource_tip);
        initEmptyView();
        initListView();
        EventNotifyCenter.add(TopicEvents.class, auditListHandler);
        reload();
        showLoading();
        setTitleBarVisible(false);
        return mContent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(auditListHandler);
    }

    private void initEmptyView() {
        Drawable draw = ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawable_topic_audit_list_empty);
        emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
        emptyTipView.setText(R.string.my_topic_audit_list_empty);
    }

    private void initListView() {
        adapter = TopicAdapterFactory.createTopicAdapter(getActivity(), (ArrayList)topicData.posts);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                ActivityLauncher.openTopicAudit(getActivity(), data.getPostID(), data.getStatus());
            }
        });
        loadMoreHelper = new LoadMoreScrollListener(pullListView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public boolean canLoadMore() {
                if (topicData == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                return topicData.more > 0;
            }
        });
        pullListView.setOnScrollListener(loadMoreHelper);
    }

    private void loadMoreTopics() {
        ProfileApi.getInstance().requestUserTopics(topicData.start, PAGE_SIZE, userId);
    }

    private void reload() {
        ProfileApi.getInstance().requestUserTopics("0", PAGE_SIZE, userId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        if (adapter != null && adapter instanceof GameItemListener) {
            ListViewSkinSetter setter = new ListViewSkinSetter(pullListView.getRefreshableView());
            setter.setListener((GameItemListener) adapter);
            builder.addSkinSetter(setter);
        }
        builder.setTextColor(R.id.tv_no_resource_tip, R.attr.textColorTertiaryNew)
                .setCompoundDrawables(R.id.tv_no_resource_tip, R.attr.drawable_topic_audit_list_empty, 0);
    }

    @Override
    protected void onThemeApplied(int oldSkinId) {
        super.onThemeApplied(oldSkinId);
        adapter.notifyDataSetChanged();
    }

    private CallbackHandler auditListHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 610)
        public void onRecvAuditTopicList(boolean isSucc, String start, BbsTopic info) {
            pullListView.onRefreshComplete();
            if (isSucc && (adapter != null) && (info != null) && info.isSucc()) {
                showContent();
                loadMoreHelper.reset();
                topicData.start = info.start;
                topicData.more = info.more;
                if (start != null && !start.equals("0")) {
                    topicData.posts.addAll(info.posts);
                } else {
                    topicData.posts.clear();
                    topicData.posts.addAll(info.posts);
                }
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            } else {
                if (getState() == 0) {
                    showError();
                } else {
                    loadMoreHelper.showLoadError();
                    String msg = info == null ? getResources().getString(R.string.loading_failed_please_retry) :
                            info.msg;
                    ActivityLauncher.showNotice(getActivity(), msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 619)
        public void onRecTopicDeleteCallback(boolean succ, long tid) {
            if (succ) {
                int position = -1;
                for (int i = 0; i < topicData.posts.size(); ++i) {
                    TopicItem item = topicData.posts.get(i);
                    if (item.getPostID() == tid) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    topicData.posts.remove(position);
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTipView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
}
