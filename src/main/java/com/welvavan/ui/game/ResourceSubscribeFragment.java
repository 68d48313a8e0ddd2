/*
 * Shows a paged, pull-to-refresh list of subscribable resources fetched through
 * HomeModule.requestSubscribeList, with an empty view whose button opens the resource subscribe
 * screen. onCreate registers callbackHandler and a RefreshReceiver for the fragment's whole
 * lifetime, while onCreateView builds the list, adapter and load-more listener and requests offset
 * 0. Replies arrive as message 1809 in onReceiveList, which fills the adapter and stores the next
 * offset in mStart for loadNextPage; paging continues while the last reply's more field is
 * positive. Any broadcast to the receiver reloads offset 0, messages 1811 and 1812 flip a row's
 * booked flag, and onDestroy undoes both registrations.
 */
package com.welvavan.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.module.home.HomeModule;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.ResourceSubscribeListAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ResourceSubscribeFragment extends BaseThemeFragment
{
    private Context mContext;

    private BaseLoadingLayout loadingLayout;
    private View mEmptyView;
    private PullToRefreshListView listView;
    private LoadMoreScrollListener scrollListener;
    private ResourceSubscribeListAdapter adapter;

    private ResourceSubscribeList subscribeList;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives as long as the
     * fragment rather than its view.
     */
    private RefreshReceiver refreshReceiver;

    private int mStart;

    public ResourceSubscribeFragment()
    {
        AppMethodBeat.i(31432);
        AppMethodBeat.o(31432);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppMethodBeat.i(31433);
        super.onCreate(savedInstanceState);
        // Registration happens here, before onCreateView issues the first request, so that
        // request's reply is always received.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        refreshReceiver = new RefreshReceiver();
        DownloadService.registerReceiver(refreshReceiver);
        AppMethodBeat.o(31433);
    }

    @Override
    public void onDestroy()
    {
        AppMethodBeat.i(31434);
        // Both registrations from onCreate are undone before super.onDestroy.
        DownloadService.unregisterReceiver(refreshReceiver);
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
        AppMethodBeat.o(31434);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        AppMethodBeat.i(31435);
        // mContext is set only once a view is created; the callbacks use it for toasts and
        // messages.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_resource_subscribe_list, container, false);

        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.loading_layout);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv);
        mEmptyView = view.findViewById(R.id.rly_empty);
        // Sets the empty text's bottom margin to half the screen height the empty view does not
        // fill: for a screen height of 1920 and a view height of 1200 the margin is (1920 - 1200)
        // / 2 = 360. The listener is never removed, so it recomputes on every layout pass.
        mEmptyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AppMethodBeat.i(31422);
                TextView tvEmpty = (TextView) mEmptyView.findViewById(R.id.tv_empty_subscribe);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvEmpty.getLayoutParams();
                params.bottomMargin = (DensityUtils.getScreenHeight(mContext) - mEmptyView.getHeight()) / 2;
                AppMethodBeat.o(31422);
            }
        });
        view.findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(31423);
                ActivityLauncher.openResourceSubscribe(mContext);
                AppMethodBeat.o(31423);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                AppMethodBeat.i(31424);
                loadFirstPage();
                AppMethodBeat.o(31424);
            }
        });
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                AppMethodBeat.i(31425);
                loadFirstPage();
                AppMethodBeat.o(31425);
            }
        });
        // The adapter, load-more listener and first request are rebuilt each time onCreateView
        // runs, so a recreated view fetches offset 0 again.
        adapter = new ResourceSubscribeListAdapter(getActivity());
        listView.setAdapter(adapter);
        scrollListener = new LoadMoreScrollListener((ListView) listView.getRefreshableView());
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                AppMethodBeat.i(31426);
                loadNextPage();
                AppMethodBeat.o(31426);
            }

            @Override
            public boolean hasMore() {
                AppMethodBeat.i(31427);
                // Until a first page succeeds subscribeList is null, so the load-more state is
                // cleared and paging is refused.
                if (subscribeList == null) {
                    scrollListener.finishLoading();
                    AppMethodBeat.o(31427);
                    return false;
                } else {
                    // Paging continues only while the last reply's more value is positive.
                    boolean bvalue = subscribeList.more > 0;
                    AppMethodBeat.o(31427);
                    return bvalue;
                }
            }
        });
        listView.setOnScrollListener(this.scrollListener);
        this.loadingLayout.showLoading();
        loadFirstPage();
        AppMethodBeat.o(31435);
        return view;
    }

    /**
     * Always asks for offset 0; refresh, retry, view creation and the broadcast receiver all go
     * through here, while only scrolling uses loadNextPage with mStart.
     */
    private void loadFirstPage()
    {
        AppMethodBeat.i(31436);
        HomeModule.getInstance().requestSubscribeList(0);
        AppMethodBeat.o(31436);
    }

    private void loadNextPage()
    {
        AppMethodBeat.i(31437);
        HomeModule.getInstance().requestSubscribeList(mStart);
        AppMethodBeat.o(31437);
    }

    /**
     * Any broadcast delivered through DownloadService's registration reloads offset 0; the
     * intent's contents are not read.
     */
    private class RefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppMethodBeat.i(31431);
            loadFirstPage();
            AppMethodBeat.o(31431);
        }
    }

    private CallbackHandler callbackHandler = new CallbackHandler()
    {
        // Message 1809 carries a success flag, the page and its offset start, where 0 marks a
        // first page.
        @EventNotifyCenter.MessageHandler(message = 1809)
        public void onReceiveList(boolean isSuccess, ResourceSubscribeList result, int start)
        {
            AppMethodBeat.i(31428);
            // Both loading indicators stop before branching, so neither outcome leaves a spinner
            // running.
            scrollListener.finishLoading();
            listView.onRefreshComplete();
            if (isSuccess) {
                loadingLayout.showContent();
                subscribeList = result;
                adapter.setSubscribes(subscribeList.appLists, start == 0);
                // Example: a reply whose start is 40 makes the next scroll call
                // requestSubscribeList(40).
                mStart = subscribeList.start;
                // The empty view shows only for an empty first page; an empty later page hides it.
                if (start == 0 && result.appLists.size() == 0)
                {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            } else {
                // With no page loaded the error screen with its retry button is shown; otherwise
                // the current list stays and only a message built from result appears.
                if (subscribeList == null) {
                    loadingLayout.showError();
                } else {
                    ActivityLauncher.showInfoMessage(mContext, result);
                }
            }
            AppMethodBeat.o(31428);
        }

        // Success marks appId's row as booked and shows the server's text, failure shows info as a
        // message; the 1812 handler below mirrors this with false.
        @EventNotifyCenter.MessageHandler(message = 1811)
        public void onResourceSubscribe(boolean isSuccess, SimpleBaseInfo info, long appId)
        {
            AppMethodBeat.i(31429);
            if (isSuccess) {
                adapter.updateBookStatus(appId, true);
                ActivityLauncher.showToast(mContext, info.msg);
            } else {
                ActivityLauncher.showInfoMessage(mContext, info);
            }
            AppMethodBeat.o(31429);
        }

        @EventNotifyCenter.MessageHandler(message = 1812)
        public void onResourceUnsubscribe(boolean isSuccess, SimpleBaseInfo info, long appId)
        {
            AppMethodBeat.i(31430);
            if (isSuccess) {
                adapter.updateBookStatus(appId, false);
                ActivityLauncher.showToast(mContext, info.msg);
            } else {
                ActivityLauncher.showInfoMessage(mContext, info);
            }
            AppMethodBeat.o(31430);
        }
    };
}
