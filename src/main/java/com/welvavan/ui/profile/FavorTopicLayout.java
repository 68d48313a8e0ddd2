/*
 * Shows one user's favourite topics in a pull-to-refresh list that also loads more rows as the
 * user scrolls. init binds the adapter to one shared TableList. It sends pull-to-refresh to reload
 * and the scroll helper to loadNextPage, and points one FavorRequest, set to this user, back at
 * this layout as its callback. Every response lands in onSuccess or onError, which merge rows into
 * the shared TableList and settle both the refresh indicator and the scroll helper. Whether the
 * list is still refreshing when a response arrives decides if old rows are replaced or kept.
 */
package com.welvavan.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.briveno.api.data.TableList;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.profile.FavorRequest;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.LoadMoreHelper;

/**
 * Pull-to-refresh list of one user's favourite topics. It is the LoadingCallback for both full
 * reloads and next-page loads, which share a single FavorRequest.
 */
public class FavorTopicLayout extends LinearLayout implements LoadingCallback {

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private TableList dataList;
    protected LoadMoreHelper scrollHelper;

    private FavorRequest favorRequest;
    private long userid = 0;

    public FavorTopicLayout(Context context, long userid) {
        super(context);
        favorRequest = new FavorRequest();
        LayoutInflater.from(context).inflate(R.layout.include_default_pulllist, this,
                true);

        // Assigned before init runs, because init copies it into the request; reversing these two
        // lines would send user id 0.
        this.userid = userid;
        init();
    }

    private void init() {
        dataList = new TableList();
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = TopicAdapterFactory.createAdapter(getContext(), dataList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        // The scroll helper asks hasMore before it calls onLoadMore, and hasMore reads the flag
        // copied from the last successful response.
        scrollHelper = new LoadMoreHelper(listView.getRefreshableView());
        scrollHelper.setCallback(new LoadMoreHelper.Callback() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public boolean hasMore() {
                if (dataList == null) {
                    scrollHelper.finishLoading();
                    return false;
                }
                return dataList.isHasMore();
            }
        });
        listView.setOnScrollListener(scrollHelper);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                // When the topic carries a category, its title is copied into categoryName before
                // the detail screen opens.
                if (data.getCategory() != null) {
                    data.setCategoryName(data.getCategory().getTitle());
                }

                ActivityLauncher.startTopicDetail(getContext(), data, 0L);
            }
        });

        favorRequest = new FavorRequest();
        favorRequest.setUserId(userid);
        favorRequest.setCallback(this);
        // The list starts in the refreshing state, so the first response counts as a reload and
        // replaces the empty list instead of appending to it.
        listView.setRefreshing(true);
    }

    private void reload() {
        // A reload always restarts at offset "0" with a page size of 20. loadNextPage continues
        // from the start the last response reported.
        favorRequest.setStart("0");
        favorRequest.setCount(20);
        favorRequest.execute();
    }

    public void loadNextPage() {
        // Continues from the start value onSuccess copied from the last response; the page size
        // set by the last reload is kept.
        favorRequest.setStart(String.valueOf(dataList.getStart()));
        favorRequest.execute();
    }

    @Override
    public void onStart(ResponseData response) {}

    @Override
    public void onError(ResponseData response) {
        // Failed reloads and failed page loads both end here, so the pull indicator is closed and
        // the scroll helper is told the load failed.
        ActivityLauncher.showErrorToast(getContext(), "访问错误");
        if (listView != null) {
            listView.onRefreshComplete();
        }

        scrollHelper.onLoadFailed();
    }

    @Override
    public void onSuccess(ResponseData response) {
        // Status 0 is the only status treated as success; any other status leaves the rows
        // untouched but still closes the refresh indicator below.
        if (response.getStatus() == 0) {
            scrollHelper.finishLoading();

            TableList tableList = (TableList) response.getData();
            // A null payload ends the load without touching the rows or the paging state.
            if (tableList == null) {
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                return;
            }

            if (dataList == null) {
                dataList = new TableList();
            }
            // Paging fields are overwritten by each response, so the next loadNextPage continues
            // from this response's start and hasMore reflects the latest page.
            dataList.setStart(tableList.getStart());
            dataList.setHasMore(tableList.getHasMore());
            dataList.setExtData(tableList.getExtData());
            // A refreshing list means this response answers a reload, so old rows are dropped
            // first; a page load appends instead. For example, with 20 rows shown, a next page of
            // 20 gives 40, while a pull-refresh gives 20 again.
            if (listView != null && listView.isRefreshing()) {
                dataList.clear();
            }
            dataList.addAll(tableList);
            adapter.notifyDataSetChanged();
        }

        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }
}
