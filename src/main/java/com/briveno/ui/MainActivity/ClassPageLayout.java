/*
 * Topic category page built on a pull-to-refresh list whose adapter shares arrayList with this
 * view. A refresh calls reload, which runs TopicCategoryListRequest. onSuccess replaces the list
 * contents with the returned TableList and notifies the adapter. A tapped row opens its category
 * through UIHelper, and failures show an error toast and end the refresh.
 */
package com.briveno.ui.MainActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.briveno.R;
import com.briveno.api.data.TableList;
import com.welvavan.data.category.TopicCategory;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.api.http.request.category.TopicCategoryListRequest;
import com.briveno.ui.itemadapter.ClassItemAdapter;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 *分类页面
 */
public class ClassPageLayout extends RelativeLayout implements
		OnResponseListener {
	private PullToRefreshListView listView;
	private ClassItemAdapter classItemAdapter;
	private TopicCategoryListRequest topicCategoryListRequest;
	/**
	 * The list is shared with ClassItemAdapter by reference, so it must be changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<Object> arrayList = new ArrayList<Object>();

	public ClassPageLayout(Context context) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.include_main_class_page, this);
		init();
	}

	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.listViewData);
		classItemAdapter = new ClassItemAdapter(getContext(), arrayList);
		listView.setAdapter(classItemAdapter);
		listView.setMode(PullToRefreshListView.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int fristCount = listView.getHeaderViewsCount();
				int dataCount = classItemAdapter.getCount();
				// List positions count header views first. For example, with 1 header and 5
				// categories, positions 1 to 5 map to indexes 0 to 4, while position 0 and
				// positions from 6 on are ignored.
				if ((position < (fristCount + dataCount)) && (position >= fristCount)) {
					OnItemClick(parent, view, (position - fristCount), id);
				}
			}
		});
		// One request object is created here and reused for every reload.
		topicCategoryListRequest = new TopicCategoryListRequest();
		topicCategoryListRequest.setOnResponseListener(this);
		
		// This call comes after the request and listeners are set up, so a refresh it starts can
		// reach reload.
		listView.manualRefresh();
	}

	private void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicCategory data = (TopicCategory) arrayList.get(position);
		UIHelper.startTopicCategory(getContext(), data);
	}

	private void reload() {
		topicCategoryListRequest.execute();
	}

	@Override
	public void onStart(BaseResponse caller) {

	}

	@Override
	public void onFailure(BaseResponse caller) {
		UIHelper.ToastErrorMessage(getContext(), "访问错误");
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onSuccess(BaseResponse caller) {
		// Only request type 0 is handled. Its data is used as a TableList whose items OnItemClick
		// casts back to TopicCategory.
		if (caller.getRequestType() == 0) {
			TableList tableList = (TableList) caller.getData();
			// The list is cleared and then refilled, so a refresh replaces the rows instead of
			// appending to them.
			arrayList.clear();
			listView.onRefreshComplete();
			arrayList.addAll(tableList);
			classItemAdapter.notifyDataSetChanged();
		}
	}
}
