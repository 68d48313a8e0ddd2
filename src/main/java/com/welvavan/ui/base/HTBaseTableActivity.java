/*
 * Base for paged list screens backed by a pull-to-refresh list. bindAdapter wires the list,
 * adapter, refresh and optional scroll-to-load callbacks to the subclass's reload and loadMore.
 * Responses come back through onSuccess and onError, and only request type 0 changes the data.
 * Each page's paging metadata and items are merged into the shared dataList that the adapter
 * displays. A refresh replaces the list and a load-more appends to it. After any success or error
 * callback the refresh indicator is finished, and a success callback also resets the loader.
 */
package com.welvavan.ui.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.briveno.api.data.TableList;
import com.welvavan.http.response.ResponseData;
import com.welvavan.res.R;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;

import java.util.ArrayList;

/**
 * 数据列表页面基类
 */
public abstract class HTBaseTableActivity extends HTBaseLoadingActivity
        implements AdapterView.OnItemClickListener {

    public static final int PAGE_SIZE = 20;

    protected PullToRefreshListView listView;
    protected BaseAdapter adapter;
    protected LoadMoreScrollListener scrollLoader;
    protected TableList dataList;

    /**
     * Overload that always enables load-more.
     */
    protected void bindAdapter(int listViewId, BaseAdapter adapter) {
        bindAdapter(listViewId, adapter, true);
    }

    protected void bindAdapter(int listViewId, BaseAdapter adapter, boolean enableLoadMore) {
        this.adapter = adapter;
        listView = (PullToRefreshListView) findViewById(listViewId);
        listView.getRefreshableView().setSelector(R.color.transparent);
        listView.setAdapter(this.adapter);
        // Pull-to-refresh restarts loading through the subclass's reload.
        listView.setOnRefreshListener(
                    new PullToRefreshBase.OnRefreshListener<ListView>()
                    {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            reload();
                        }
                    }
            );

        // Without load-more, scrollLoader stays null, which is why the response handlers
        // null-check it.
        if (enableLoadMore) {
            scrollLoader = new LoadMoreScrollListener(listView.getRefreshableView());
            scrollLoader.setOnLoadMoreListener(
                    new LoadMoreScrollListener.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadMore();
                        }

                        @Override
                        public boolean canLoadMore() {
                            boolean canLoad;
                            // Before the first page arrives there is nothing to page past, so the
                            // loader is reset and loading is refused. After that, hasMore from the
                            // last page decides.
                            if (dataList == null) {
                                canLoad = false;
                                scrollLoader.reset();
                            } else {
                                canLoad = dataList.isHasMore();
                            }
                            return canLoad;
                        }
                    }
            );

            listView.setOnScrollListener(scrollLoader);
        }
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onStart(ResponseData sender) {
        // ignore
    }

    @Override
    public void onError(ResponseData sender) {
        setLoadingVisible(false);
        if (listView != null) {
            listView.onRefreshComplete();
        }

        // handling loading failure：
        // 1. full-screen error in the initial state
        // 2. inline error notice otherwise
        int reqeustType = sender.getRequestType();
        // Only request type 0 is handled. State 0 gets a full-screen error, while any other state
        // keeps its content and shows an inline load error plus a notice.
        if (0 == reqeustType) {
            if (getState() == 0) {
                showError();
            } else {
                if (scrollLoader != null) {
                    scrollLoader.showLoadError();
                }

                ActivityLauncher.showNotice(this, getResources().getString(R.string.load_failed_please_retry));
            }
        }
    }

    @Override
    public void onSuccess(ResponseData sender) {
        setLoadingVisible(false);

        int reqeustType = sender.getRequestType();
        if (0 == reqeustType) {
            // Status 1 is success. Any other status shows a full-screen error in state 0, or
            // otherwise a notice built from the error code and message.
            if (sender.getStatus() == 1) {
                showContent();

                TableList data = (TableList) sender.getData();
                // A null payload merges nothing, but still finishes the refresh and resets the
                // loader before returning.
                if (data == null) {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    if (scrollLoader != null) {
                        scrollLoader.reset();
                    }
                    return;
                }

                if (null == dataList)
                    dataList = new TableList();

                // Paging metadata is overwritten by each page, so hasMore and start always
                // describe the most recent response.
                dataList.setStart(data.getStart());
                dataList.setHasMore(data.getHasMore());
                dataList.setExtData(data.getExtData());

                // isRefreshing must be checked before onRefreshComplete runs at the end of this
                // method, or a refresh would be treated as a load-more. Example: with 20 items
                // shown, a load-more page of 20 gives 40, while a refresh page of 20 gives 20.
                if (listView != null && listView.isRefreshing()) {
                    dataList.clear();
                }

                dataList.addAll(data);
                // Needs bindAdapter to have set adapter.
                adapter.notifyDataSetChanged();
            } else if (getState() == 0) {
                showError();
            } else {
                ActivityLauncher.showNotice(this,
                        ErrorMessageUtils.getErrorMessage(sender.getErrorCode(), sender.getErrorMsg()));
            }
        }

        if (listView != null) {
            listView.onRefreshComplete();
        }
        if (scrollLoader != null) {
            scrollLoader.reset();
        }
    }

    /**
     * Created lazily so an adapter can hold this list before any data arrives. Later pages are
     * merged into the same instance.
     */
    protected ArrayList<Object> getDataList() {
        if (dataList == null) {
            dataList = new TableList();
        }
        return dataList;
    }

    protected void clearData() {
        // A list that was never created is left alone. Otherwise items and paging state go back to
        // empty with start 0.
        if (dataList != null) {
            dataList.clear();
            dataList.setHasMore(false);
            dataList.setStart(0L);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // The retry action reuses the same reload path as pull-to-refresh.
        reload();
    }

    public abstract void reload();

    public abstract void loadMore();

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
