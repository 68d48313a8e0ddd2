/*
 * Shows the user's booked apps in a pull-to-refresh list that loads more pages as the user
 * scrolls. Each request goes out through ResourceRequester, and its result comes back later as an
 * EventNotifyCenter message to bookedListHandler. That handler either replaces bookedList (start
 * 0) or appends a page to it, then gives the items to the adapter and broadcasts the total count.
 * Cancel results remove a game from the adapter, lower the count and broadcast it again, while
 * order, task and connectivity messages only redraw the adapter. The handlers are registered in
 * onCreateView and removed in onDestroy, and the empty tip follows bookedList.count rather than
 * the list size.
 */
package com.welvavan.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resources.R;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.game.book.AppBookedList;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.AppBookAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ToastUtil;

public class AppBookFragment extends BaseLoadingFragment {
    /**
     * Number of items asked for in each page request.
     */
    public static final int PAGE_SIZE = 20;

    private Context mContext;

    private PullToRefreshListView listView;
    private AppBookAdapter adapter;
    private LoadMoreScrollListener loadMoreHelper;
    private TextView emptyTipView;

    /**
     * Accumulated result; null until the first successful load. start is the cursor for the next
     * page, more > 0 means more pages exist, and count is the total shown in the empty check.
     */
    private AppBookedList bookedList;

    public static AppBookFragment newInstance() {
        AppBookFragment fragment = new AppBookFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_default_pulllist, null);

        setTitleBarVisible(false);

        bindViews(view);
        initAdapter();
        initListeners();
        registerHandlers();

        // The first page starts at 0. showLoading puts the view in STATE_LOADING, which the
        // response handler checks to pick between content and error.
        loadBookedList(0);
        showLoading();

        return view;
    }

    private void registerHandlers() {
        // Each of these three handlers is removed in onDestroy; until then messages keep reaching
        // this fragment.
        EventNotifyCenter.add(TopicEvents.class, bookedListHandler);
        EventNotifyCenter.add(OrderController.class, orderHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadNoticeHandler);

    }

    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        emptyTipView = (TextView) view.findViewById(R.id.tv_no_resource_tip);

        // Wraps the inner ListView; it is also set as the scroll listener in initListeners.
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
    }

    private void initAdapter() {
        adapter = new AppBookAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh asks for page 0 again, so its response replaces bookedList
                // instead of appending to it.
                loadBookedList(0);
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The cursor returned by the last response is passed back as start. For example, a
                // first page that returns start=20 makes the next scroll request start=20.
                int postId = bookedList == null ? 0 : bookedList.start;
                loadBookedList(postId);
            }

            @Override
            public boolean canLoadMore() {
                if (bookedList == null) {
                    // haven't loaded successfully yet
                    loadMoreHelper.reset();
                    return false;
                }
                return bookedList.more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadBookedList(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so rows show any state that changed while the fragment was not
        // visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(bookedListHandler);
        EventNotifyCenter.remove(orderHandler);
        EventNotifyCenter.remove(downloadNoticeHandler);

    }

    private void loadBookedList(int start) {
        // Fire-and-forget request; the result arrives as message 4364 with start passed back to
        // onRecvBookedList.
        ResourceRequester.getInstance().requestAppBookList(start, PAGE_SIZE);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler bookedListHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 4364)
        public void onRecvBookedList(int start, AppBookedList resp) {
            // Both indicators are reset first on every response, success or failure, so neither
            // stays stuck.
            listView.onRefreshComplete();
            loadMoreHelper.reset();

            if (resp != null && resp.isSucc()) {
                // Later pages copy the cursor, more and count into the existing list and append
                // items, so 20 items plus a second page of 20 gives 40 rows. Page 0 replaces the
                // whole object.
                if (start > 0) {
                    AppBookFragment.this.bookedList.start = resp.start;
                    AppBookFragment.this.bookedList.more = resp.more;
                    AppBookFragment.this.bookedList.count = resp.count;
                    AppBookFragment.this.bookedList.appBookList.addAll(resp.appBookList);
                } else {
                    AppBookFragment.this.bookedList = resp;
                }
                updateEmptyState();
                adapter.setBookList(AppBookFragment.this.bookedList.appBookList, true);
                // Broadcasts the new total to other TopicEvents subscribers.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4366, resp.count);
                if (getState() == STATE_LOADING) {
                    showContent();
                }
            } else {
                // A failure during the first load shows the error view. Later failures keep the
                // current list and toast the server message, or a fixed default text when it is
                // empty.
                if (getState() == STATE_LOADING) {
                    showError();
                } else {
                    String msg = "加载失败，请重试！";
                    if (resp != null && StringUtils.isNotEmpty(resp.msg))
                        msg = resp.msg;

                    ToastUtil.showShortToastIn(mContext, msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4365)
        public void onRecvCancelAppBook(long gameId, SimpleBaseInfo resp) {
            if (resp != null && resp.isSucc()) {
                // removeGame returns the removed game's info, or null when the id is not in the
                // adapter.
                GameInfo gameInfo = adapter.removeGame(gameId);

                // A further event with gameId and 0 is sent only when the removed game's appBook
                // reports canAppBook().
                if (gameInfo != null && gameInfo.appBook != null && gameInfo.appBook.canAppBook()) {
                    EventNotifyCenter.notifyEventUiThread(
                            TopicEvents.class,
                            4363,
                            gameId, 0);
                }

                // Each successful cancel lowers count by one. Going from 1 to 0 makes
                // updateEmptyState hide the list and show the tip.
                bookedList.count--;
                updateEmptyState();
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4366, bookedList.count);
            } else {
                String msg = "取消预约失败，请重试！";
                if (resp != null && StringUtils.isNotEmpty(resp.msg))
                    msg = resp.msg;
                ToastUtil.showShortToastIn(mContext, msg);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadNoticeHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean currentState) {
            adapter.notifyDataSetChanged();
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler orderHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String orderId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String taskId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String orderId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String taskId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String taskId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String taskId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String taskId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String taskId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String taskId) {
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String taskId) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Chooses by bookedList.count, not adapter size. When count is 0 the tip's text, size, themed
     * color and icon are set again on every call, so they also follow a theme change.
     */
    private void updateEmptyState() {
        if (bookedList.count > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.VISIBLE);
            emptyTipView.setText("无预约记录");
            emptyTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            emptyTipView.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorTertiaryNew));
            emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, ThemeUtils.getDrawable(mContext, R.attr.icon_normal_subscribe_tip),
                    null, null);
        }
    }

}
