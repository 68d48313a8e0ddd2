/*
 * Shows a paged, pull-to-refresh list of subscriptions fetched through
 * HomeModule.requestMySubscribeList. onCreate registers callbackHandler with EventNotifyCenter,
 * wires the list, adapter and load-more listener, then requests offset 0. Replies arrive
 * asynchronously as message 1813 in onReceiveList, which fills the adapter and stores the next
 * offset in mStart; scrolling to the end calls loadNextPage with that offset while the last
 * reply's more field is positive. Messages 1811 and 1812 flip a row's booked flag in the adapter,
 * and onDestroy unregisters the handler.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.module.home.HomeModule;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.game.ResourceSubscribeListAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ResourceSubscribeActivity extends HTBaseActivity
{

    private Context mContext;

    private BaseLoadingLayout loadingLayout;
    private View emptyView;
    private PullToRefreshListView listView;
    private LoadMoreScrollListener scrollListener;
    private ResourceSubscribeListAdapter adapter;

    /**
     * Latest successful reply; it stays null until a first page succeeds, and that null is what
     * hasMore and the failure branch of onReceiveList use to tell that nothing has loaded yet.
     */
    private ResourceSubscribeList subscribeList;

    /**
     * Offset for the next page, copied from each successful reply's start field; loadFirstPage
     * ignores it and always asks for 0.
     */
    private int mStart;

    public ResourceSubscribeActivity()
    {
        AppMethodBeat.i(31414);
        AppMethodBeat.o(31414);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppMethodBeat.i(31415);
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered before loadFirstPage runs at the end of onCreate, so the list reply cannot
        // arrive before the handler is listening.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        initTitle();
        setContentView(R.layout.activity_resource_subscribe);
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.loading_layout);
        emptyView = findViewById(R.id.rly_empty);
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        // Pull-to-refresh and the loading layout's retry button both restart from offset 0 through
        // loadFirstPage.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                AppMethodBeat.i(31407);
                loadFirstPage();
                AppMethodBeat.o(31407);
            }
        });
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener()
        {
            @Override
            public void onRetryClick(View v)
            {
                AppMethodBeat.i(31408);
                loadFirstPage();
                AppMethodBeat.o(31408);
            }
        });
        adapter = new ResourceSubscribeListAdapter(mContext);
        listView.setAdapter(adapter);
        // The load-more listener watches the inner ListView from getRefreshableView, not the
        // pull-to-refresh wrapper.
        scrollListener = new LoadMoreScrollListener((ListView) listView.getRefreshableView());
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                AppMethodBeat.i(31409);
                loadNextPage();
                AppMethodBeat.o(31409);
            }

            @Override
            public boolean hasMore()
            {
                AppMethodBeat.i(31410);
                // With no page received yet there is no more flag to read, so the pending
                // load-more state is cleared and no next-page request is made.
                if (subscribeList == null) {
                    scrollListener.finishLoading();
                    AppMethodBeat.o(31410);
                    return false;
                } else {
                    // Any positive more value allows another page; zero or negative ends paging.
                    boolean bvalue = subscribeList.more > 0;
                    AppMethodBeat.o(31410);
                    return bvalue;
                }
            }
        });
        listView.setOnScrollListener(this.scrollListener);
        // The spinner stays until onReceiveList switches to content or to the error screen.
        this.loadingLayout.showLoading();
        loadFirstPage();
        AppMethodBeat.o(31415);
    }

    public CallbackHandler callbackHandler = new CallbackHandler()
    {
        // Message 1813 carries a success flag, the page and its offset start, where 0 marks a
        // first page.
        @EventNotifyCenter.MessageHandler(message = 1813)
        public void onReceiveList(boolean isSuccess, ResourceSubscribeList result, int start)
        {
            AppMethodBeat.i(31411);
            // Both loading indicators stop before branching, so neither success nor failure leaves
            // a spinner running.
            scrollListener.finishLoading();
            listView.onRefreshComplete();
            if (isSuccess) {
                loadingLayout.showContent();
                subscribeList = result;
                adapter.setSubscribes(subscribeList.appLists, start == 0);
                // Example: a reply whose start is 20 makes the next scroll call
                // requestMySubscribeList(20).
                mStart = subscribeList.start;
                // The empty view shows only for an empty first page; an empty later page hides it.
                if (start == 0 && result.appLists.size() == 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                // With nothing loaded the whole screen switches to the error state with its retry
                // button; once a page exists the list stays and only a message built from result
                // is shown.
                if (subscribeList == null) {
                    loadingLayout.showError();
                } else {
                    ActivityLauncher.showInfoMessage(mContext, result);
                }
            }
            AppMethodBeat.o(31411);
        }

        @EventNotifyCenter.MessageHandler(message = 1811)
        public void onResourceSubscribe(boolean isSuccess, SimpleBaseInfo info, long appId)
        {
            AppMethodBeat.i(31412);
            if (isSuccess) {
                // Success marks the row for appId as booked and shows the server's text; the 1812
                // handler below does the same with false.
                adapter.updateBookStatus(appId, true);
                ActivityLauncher.showToast(mContext, info.msg);
            } else {
                ActivityLauncher.showInfoMessage(mContext, info);
            }
            AppMethodBeat.o(31412);
        }

        @EventNotifyCenter.MessageHandler(message = 1812)
        public void onResourceUnsubscribe(boolean isSuccess, SimpleBaseInfo info, long appId)
        {
            AppMethodBeat.i(31413);
            if (isSuccess) {
                adapter.updateBookStatus(appId, false);
                ActivityLauncher.showToast(mContext, info.msg);
            } else {
                ActivityLauncher.showInfoMessage(mContext, info);
            }
            AppMethodBeat.o(31413);
        }
    };

    private void loadNextPage()
    {
        AppMethodBeat.i(31416);
        HomeModule.getInstance().requestMySubscribeList(mStart);
        AppMethodBeat.o(31416);
    }

    private void loadFirstPage()
    {
        AppMethodBeat.i(31417);
        HomeModule.getInstance().requestMySubscribeList(0);
        AppMethodBeat.o(31417);
    }

    @Override
    protected void onDestroy()
    {
        AppMethodBeat.i(31418);
        // Unregistering before super.onDestroy stops further callbacks from reaching this
        // activity's views.
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
        AppMethodBeat.o(31418);
    }

    private void initTitle()
    {
        AppMethodBeat.i(31419);
        setTitleText("我的预约");
        bodyView.setVisibility(View.GONE);
        AppMethodBeat.o(31419);
    }
}
