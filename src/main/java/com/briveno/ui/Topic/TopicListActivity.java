/*
 * Lists the topics of the TopicCategory passed as the "category" extra, with a TopicListTitle
 * header that shows the category and holds the publish and filter buttons. Pull-to-refresh calls
 * reload, which restarts the list from the beginning, and loadmore, which sends the same request
 * again. Both requests answer to this activity. The base class handles the list data, and this
 * class also refreshes the header when a response carries category data. The filter menu changes
 * the sort order and reloads the list, and any RESULT_OK from a child activity reloads it as well.
 */
package com.briveno.ui.Topic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.R;
import com.briveno.api.data.TableList;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.topic.TopicListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.TopicItemAdapter;
import com.briveno.utils.MenuUtils;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.dialog.MenuDialog;
import com.welvavan.widget.dialog.MenuItem2;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

public class TopicListActivity extends HTBaseTableActivity implements View.OnClickListener {

	private TopicListRequest topicListRequest = new TopicListRequest();
	private TopicListTitle topicListTitle;
	private TopicItemAdapter topicItemAdapter = null;
	private MenuDialog dialogMenu = null;
	/**
	 * The current filter. Its ordinal is sent as sort_by, and the default value hides the
	 * tv_filter label.
	 */
	private MenuUtils.MENU_TOPIC_LIST listType = MenuUtils.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME;

	private TopicCategory topicCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ht_activity_list);

		this.initNavBar();

		// The "category" extra is required, because the next line dereferences it.
		topicCategory = (TopicCategory) this.getIntent().getSerializableExtra("category");
		Log.i("TopicListActivity", Long.toString(topicCategory.getCategoryID()));
		this.titleView.setText(topicCategory.getTitle());

		listView = (PullToRefreshListView) this.findViewById(R.id.listViewData);
		topicListTitle = new TopicListTitle(this);
		topicListTitle.setTopicCategory(topicCategory);
		listView.addHeaderView(topicListTitle);

		topicItemAdapter = new TopicItemAdapter(TopicListActivity.this, arrayList);
		this.bindPullListViewControl(R.id.listViewData, topicItemAdapter);

		// The category id is set once here, and the first load starts through the list's manual
		// refresh.
		topicListRequest.setCat_id(topicCategory.getCategoryID());
		topicListRequest.setOnResponseListener(this);
		listView.manualRefresh();

		RelativeLayout btn_publish = (RelativeLayout) this.topicListTitle.findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.startPublishTopic(TopicListActivity.this, topicCategory.getCategoryID());

			}
		});

		Button btn_filter = (Button)this.topicListTitle.findViewById (R.id.btn_filter);
		btn_filter.setOnClickListener(this);

	}

	private void initNavBar() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child that reports RESULT_OK reloads the list,
		// such as PublishTopicActivity after a successful post.
		if (resultCode == RESULT_OK) {
			listView.manualRefresh();
		}
	}

	@Override
	public void OnItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The category title is copied onto the item before the detail screen opens.
		TopicItem data = (TopicItem) arrayList.get(position);
		data.setCategoryName(topicCategory.getTitle());
		UIHelper.startTopicDetail(TopicListActivity.this, data);
	}

	@Override
	public void reload() {
		// Reload always starts at "0" and asks for 20 items. loadmore sends whatever start and
		// count the request holds at that point.
		topicListRequest.setStart("0");
		topicListRequest.setCount(20);
		topicListRequest.execute();

	}

	@Override
	public void loadmore() {
		topicListRequest.execute();

	}

	@Override
	public void onSuccess(BaseResponse response) {

		super.onSuccess(response);

		if (response.getRequestType() == 0) {
			TableList table = (TableList) response.getData();
			if (table.getExtData() != null) {
				// Category data returned with the list replaces the header's counts, moderators
				// and description.
				topicListTitle.setTopicCategory((TopicCategory) table.getExtData());
			}

		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_filter) {
			// A new dialog is built on each tap from the current listType.
			dialogMenu = MenuUtils.getFilterMenu(this, listType);
			dialogMenu.show();

			dialogMenu.setMenuItemClickListener(new MenuDialog.MenuItemClickListener() {

				@Override
				public void onMenuItemClick(MenuItem2 m) {
					listType = (MenuUtils.MENU_TOPIC_LIST) m.getTag();
					TextView tv_filter = (TextView)TopicListActivity.this.findViewById (R.id.tv_filter);
					tv_filter.setText(m.getTitle());

					// The label appears only for filters other than the default.
					if(listType != MenuUtils.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME)
					{
						tv_filter.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_filter.setVisibility(View.GONE);
					}
					
					dialogMenu.dismiss();
					
					// The new sort order is kept on the request, so later reloads and loadmore
					// calls also use it.
					topicListRequest.setSort_by(listType.ordinal());
					listView.manualRefresh();
				}

			});

		}

	}

}
