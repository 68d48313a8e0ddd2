/*
 * Shows a paged list of system messages for one message type, with pull-to-refresh and loading
 * more on scroll. Every request goes through AccountModule.requestSysMsgs. Results arrive later in
 * the handler, which is registered in onCreate, removed in onDestroy, and ignores other message
 * types. A start id of null or "0" marks a first page: it replaces the stored list, toggles the
 * empty layout and clears the system unread count, while later pages are appended. lazyLoadData,
 * retry and pull-to-refresh all restart from the first page through reload.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.ThemeDelegate;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.HTApplication;
import com.welvavan.res.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.account.SysMsgs;
import com.welvavan.module.TopicEvents;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.message.SysMsgItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

public class SysMsgFragment extends BaseLoadingFragment {

    private static final String TAG = "SysMsgFragment";
    public static final String ARG_MSG_TYPE_ID = "MSG_TYPE_ID";
    /**
     * Number of messages asked for in each request, for the first page and later ones alike.
     */
    private static final int PAGE_SIZE = 20;

    private int msgTypeId;

    private PullToRefreshListView listView;
    private SysMsgItemAdapter adapter;
    private SysMsgs sysMsgs;
    private RelativeLayout noMessageLayout;
    private LoadMoreScrollListener loadMoreListener;
    /**
     * Used by the handler to reach the host activity, which is cast to MessageHistoryActivity when
     * the session has expired.
     */
    private SysMsgFragment fragmentRef;

    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 645)
        public void onRecvMsg(int msgId, SysMsgs msgs, String startId) {
            if (msgTypeId != msgId)
                return;

            // Stops the pull-to-refresh spinner for every matching result, whether it succeeded or
            // not.
            listView.onRefreshComplete();
            // Treated as a failure when the views were never created, the result is null, or it
            // reports no success; load-more is put into its error state.
            if (null == adapter || msgs == null || !msgs.isSucc()) {
                loadMoreListener.showLoadError();
                if (msgs != null && msgs.code == 103) {// 是登录信息过期，重新登录
                    ((MessageHistoryActivity) fragmentRef.getActivity())
                            .showMessageDialog("登录信息过期，请重新登录");
                    return;
                }

                // State 0 (nothing shown yet) switches to the full error view; otherwise a notice
                // is shown and the list already on screen is kept.
                if (getState() == 0) {
                    showError();
                } else {
                    ActivityLauncher.showNotice(getActivity(),
                            getResources().getString(R.string.loading_failed_please_retry));
                }
                return;
            }

            // Lets the scroll listener trigger the next page again.
            loadMoreListener.reset();
            if (getState() == 0) {
                showContent();
            }

            // A first-page result replaces sysMsgs, so a refresh drops any pages loaded before it.
            if (startId == null || startId.equals("0")) {
                sysMsgs = msgs;
                noMessageLayout.setVisibility(StringUtils.isListEmpty(msgs.datas) ? View.VISIBLE : View.GONE);
                clearSysUnread();
                EventNotifyCenter.notifyEvent(TopicEvents.class, 770);
            } else {
                // Only start, more and datas are merged from a later page; the start taken here is
                // the one the next load-more request sends.
                sysMsgs.start = msgs.start;
                sysMsgs.more = msgs.more;
                sysMsgs.datas.addAll(msgs.datas);
            }
            adapter.setData(sysMsgs.datas);
        }
    };

    public static SysMsgFragment newInstance(int msgTypeId) {
        SysMsgFragment fragment = new SysMsgFragment();
        Bundle data = new Bundle();
        data.putInt(ARG_MSG_TYPE_ID, msgTypeId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgTypeId = getArguments().getInt(ARG_MSG_TYPE_ID, 0);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        fragmentRef = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        if (listView != null && listView.getRefreshableView() != null) {
            listView.scrollTo(0, 0);
            listView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    protected void onThemeApplied(int newTheme) {
        super.onThemeApplied(newTheme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_message_history, container, false);
        listView = (PullToRefreshListView) root.findViewById(R.id.list);
        listView.getRefreshableView().setSelector(R.color.transparent);

        adapter = new SysMsgItemAdapter(getActivity());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        listView.setAdapter(adapter);
        loadMoreListener = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the start id of the last result, or from "0" when nothing has
                // loaded yet.
                String startId = sysMsgs == null ? "0" : sysMsgs.start;
                AccountModule.getInstance().requestSysMsgs(msgTypeId, startId, PAGE_SIZE);
            }

            @Override
            public boolean canLoadMore() {
                boolean more = false;
                if (sysMsgs == null) {
                    loadMoreListener.reset();
                } else {
                    more = sysMsgs.more > 0;
                }
                return more;
            }
        });
        listView.setOnScrollListener(loadMoreListener);
        noMessageLayout = (RelativeLayout) root.findViewById(R.id.rly_show_no_message);
        // The loading view stays until the first result calls showContent or showError.
        showLoading();
        setTitleBarVisible(false);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        if (builder != null) {
            if (adapter != null && listView != null) {
                ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(listView.getRefreshableView());
                listViewSkinSetter.setAdapter(adapter);
                builder.addSetter(listViewSkinSetter);
            }
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    public void reload() {
        AccountModule.getInstance().requestSysMsgs(msgTypeId, "0", PAGE_SIZE);
    }

    /**
     * Clears the system unread count and broadcasts a tip update; does nothing when no counts
     * object exists.
     */
    private void clearSysUnread() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        if (msgCounts != null) {
            msgCounts.setSys(0L);
            PushBroadcasts.sendMsgTipBroadcast();
        }
    }

    /**
     * The first request is made here, not in onCreateView.
     */
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        reload();
    }
}
