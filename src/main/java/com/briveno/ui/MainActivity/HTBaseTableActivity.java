/*
 * Base for activities that show a paged list in a pull-to-refresh view and take request callbacks.
 * A subclass calls bindPullListViewControl once its layout is set, then supplies reload, loadmore
 * and OnItemClick. Pull gestures call back into reload and loadmore, and onSuccess merges each
 * page of results into arrayList before notifying the adapter. A pull-down response replaces the
 * rows, while any other response appends to them.
 */
package com.briveno.ui.MainActivity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.briveno.api.data.TableList;
import com.briveno.api.http.BaseResponse;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public abstract class HTBaseTableActivity extends HTBaseActivity {
    /**
     * Rows filled by onSuccess; the bound adapter only shows new data if it reads from this same
     * list.
     */
    protected ArrayList<Object> arrayList = new ArrayList<Object>();
    protected BaseAdapter tableAdapter;
    protected PullToRefreshListView listView;

    // 重载 返回绑定
    protected void bindPullListViewControl(int resid, BaseAdapter _tableAdapter) {
        bindPullListViewControl(resid, _tableAdapter, true);
    }

    // 包装
    protected void bindPullListViewControl(int resid, BaseAdapter _tableAdapter, boolean enableLoadMore) {
        this.tableAdapter = _tableAdapter;
        // Must run after setContentView, because resid is looked up in the activity's current
        // layout.
        this.listView = (PullToRefreshListView) findViewById(resid);
        this.listView.setAdapter(tableAdapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HTBaseTableActivity.this.reload();
            }
        });

        // When enabled, a two-way listener is registered as well, which sends pull-up to loadmore
        // and pull-down to reload.
        if (enableLoadMore) {
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener2() {
                @Override
                public void onPullUpToRefresh() {
                    HTBaseTableActivity.this.loadmore();
                }

                @Override
                public void onPullDownToRefresh() {
                    HTBaseTableActivity.this.reload();
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows first, so taps on headers or rows past the data are
                // dropped and a data index is passed on: with 1 header and 10 rows, positions 1 to
                // 10 become 0 to 9.
                int fristCount = listView.getHeaderViewsCount();
                int dataCount = tableAdapter.getCount();
                if (position < fristCount + dataCount && position >= fristCount) {
                    OnItemClick(parent, view, position - fristCount, id);
                }
            }
        });
    }

    /**
     * 重新加载
     */
    public abstract void reload();

    /**
     * 加载更多数据
     */
    public abstract void loadmore();

    /**
     * 列表点击回调
     */
    public abstract void OnItemClick(AdapterView<?> parent, View view, int position, long id);

    /*
     * (non-Javadoc)
     * @see
     * com.briveno.api.http.OnResponseListener#onStart(com.briveno.api.http.BaseResponse
     * )
     */
    public void onStart(BaseResponse response) {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.briveno.api.http.OnResponseListener#onFailure(com.briveno.api.http.BaseResponse
     * )
     */
    public void onFailure(BaseResponse response) {
        // Only request type 0 is handled; its failure shows a toast and ends the refresh spinner,
        // and other types are ignored.
        if (response.getRequestType() == 0) {
            UIHelper.ToastErrorMessage(this, "访问错误");

            // 刷新完成
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.briveno.api.http.OnResponseListener#onSuccess(com.briveno.api.http.BaseResponse
     * )
     */
    public void onSuccess(BaseResponse response) {
        if (response.getRequestType() == 0) {
            TableList tableList = (TableList) response.getData();

            // 是否已全部加载完成
            boolean hasMore = tableList.getHasMore();

            // A pull from the start is a reload, so the old rows are dropped before this page is
            // added; in any other mode the page is appended after them.
            if (listView.getCurrentMode() == PullToRefreshListView.Mode.PULL_FROM_START) {
                arrayList.clear();

                // 刷新数据完成
                listView.onRefreshComplete();
            }

            // 设置是否能够加载更多
            listView.setHasMore(hasMore);

            // 添加数据
            arrayList.addAll(tableList);

            // 刷新列表
            tableAdapter.notifyDataSetChanged();
        }
    }
}
