/*
 * A home-page panel that inflates its own list layout, loads home items in pages through one
 * HomePageRequest and opens topic details on tap. init wires pull-down to reload and pull-up to
 * loadmore, then triggers a first refresh. The request reports back to this view as its listener,
 * and onSuccess replaces or extends arrayList, which was handed to the adapter in init.
 */
package com.briveno.ui.MainActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.briveno.R;
import com.briveno.api.data.TableList;
import com.briveno.api.data.index.HomePageItem;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.api.http.request.index.HomePageRequest;
import com.briveno.ui.itemadapter.HomeItemAdapter;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class HomePageLayout extends RelativeLayout implements OnResponseListener {
    private PullToRefreshListView listView;

    private HomeItemAdapter homeItemAdapter;
    private ArrayList<Object> arrayList = new ArrayList<Object>();

    private HomePageRequest homePageRequest;

    public HomePageLayout(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children here, so init has to run
        // afterwards for findViewById to find the list.
        inflater.inflate(R.layout.include_main_class_page, this);

        init();
    }

    private void init() {
        homeItemAdapter = new HomeItemAdapter(this.getContext());
        // The adapter is handed arrayList, the list that onSuccess clears and fills before calling
        // notifyDataSetChanged.
        homeItemAdapter.setList(arrayList);

        listView = (PullToRefreshListView) findViewById(R.id.listViewData);
        listView.setAdapter(homeItemAdapter);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh() {
                loadmore();
            }

            @Override
            public void onPullDownToRefresh() {
                reload();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header rows or past the last data row fall outside the range and are
                // dropped; with 1 header, position 1 becomes data index 0.
                int fristCount = listView.getHeaderViewsCount();
                int dataCount = homeItemAdapter.getCount();
                if (position < fristCount + dataCount && position >= fristCount) {
                    OnItemClick(parent, view, position - fristCount, id);
                }
            }
        });

        // The request is created before manualRefresh below, so a refresh that reaches reload
        // finds it set.
        homePageRequest = new HomePageRequest();
        homePageRequest.setOnResponseListener(this);

        // 手动刷新
        listView.manualRefresh();
    }

    private void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is already header-adjusted, so it indexes arrayList directly; only items of
        // type 1 open a topic, and other types do nothing.
        HomePageItem data = (HomePageItem) arrayList.get(position);

        // 类型 1 为话题
        if (data.getType() == 1) {
            UIHelper.startTopicDetail(this.getContext(), data.getTopicItem());
        }
    }

    /**
     * 重新加载
     */
    private void reload() {
        // A reload asks for the first page: start "0" with 8 items.
        homePageRequest.setStart("0");
        homePageRequest.setCount(8);
        homePageRequest.execute();
    }

    /**
     * 加载更多数据
     */
    private void loadmore() {
        // Runs the same request again with whatever start and count were last set on it.
        homePageRequest.execute();
    }

    /*
     * (non-Javadoc)
     * @see com.briveno.api.http.OnResponseListener#onStart(com.briveno.api.http.BaseResponse)
     */
    public void onStart(BaseResponse response) {

    }

    /*
     * (non-Javadoc)
     * @see com.briveno.api.http.OnResponseListener#onFailure(com.briveno.api.http.BaseResponse)
     */
    public void onFailure(BaseResponse response) {
        // Unlike onSuccess, every failure is handled here, whatever its request type.
        UIHelper.ToastErrorMessage(getContext(), "访问错误");

        // 刷新完成
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.briveno.api.http.OnResponseListener#onSuccess(com.briveno.api.http.BaseResponse)
     */
    public void onSuccess(BaseResponse response) {
        if (response.getRequestType() == 0) {
            TableList tableList = (TableList) response.getData();

            // 是否已全部加载完成
            boolean hasMore = tableList.getHasMore();

            // A pull-down result replaces the rows and ends the spinner; any other result is
            // appended after the existing rows.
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
            homeItemAdapter.notifyDataSetChanged();
        }
    }
}
