package com.welvavan.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.account.SysMsgs;
import com.welvavan.res.R;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.message.SysMsgItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

/**
 * One kind of message to the user (topic replies, game comment replies, game comment praise), from
 * the same message list as the system messages (645), 20 a page from a cursor. Loaded when its
 * page is first shown.
 */
public class UserMsgFragment extends BaseLoadingFragment {
    private static final String ARG_MSG_TYPE_ID = "MSG_TYPE_ID";
    private static final int PAGE_SIZE = 20;

    private int msgTypeId;
    private SysMsgs msgs;
    private PullToRefreshListView listView;
    private SysMsgItemAdapter adapter;
    private View noMessageLayout;
    private LoadMoreScrollListener loadMoreListener;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 645)
        public void onRecvMsg(int msgId, SysMsgs result, String startId) {
            if (msgId != msgTypeId || adapter == null) {
                return;
            }
            listView.onRefreshComplete();
            if (result == null || !result.isSucc()) {
                loadMoreListener.showLoadError();
                if (getState() == STATE_LOADING) {
                    showError();
                } else {
                    ActivityLauncher.showNotice(getActivity(), getString(R.string.loading_failed_please_retry));
                }
                return;
            }
            loadMoreListener.reset();
            showContent();
            if (startId == null || "0".equals(startId)) {
                msgs = result;
                noMessageLayout.setVisibility(StringUtils.isListEmpty(result.datas) ? View.VISIBLE : View.GONE);
            } else {
                msgs.start = result.start;
                msgs.more = result.more;
                msgs.datas.addAll(result.datas);
            }
            adapter.setData(msgs.datas);
        }
    };

    public static PagerFragment newInstance(int msgTypeId) {
        UserMsgFragment fragment = new UserMsgFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MSG_TYPE_ID, msgTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgTypeId = getArguments() == null ? 0 : getArguments().getInt(ARG_MSG_TYPE_ID, 0);
        EventNotifyCenter.add(TopicEvents.class, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_message_history, container, false);
        listView = (PullToRefreshListView) root.findViewById(R.id.list);
        adapter = new SysMsgItemAdapter(getActivity());
        listView.setAdapter(adapter);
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
                AccountModule.getInstance().requestSysMsgs(msgTypeId, msgs == null ? "0" : msgs.start, PAGE_SIZE);
            }

            @Override
            public boolean canLoadMore() {
                if (msgs == null) {
                    loadMoreListener.reset();
                    return false;
                }
                return msgs.more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreListener);
        noMessageLayout = root.findViewById(R.id.rly_show_no_message);
        showLoading();
        setTitleBarVisible(false);
        return root;
    }

    private void reload() {
        AccountModule.getInstance().requestSysMsgs(msgTypeId, "0", PAGE_SIZE);
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        reload();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        if (adapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.setAdapter(adapter);
            builder.addSetter(setter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
