/*
 * Lists articles for the category passed under the "category" intent extra. The list is filled by
 * a ToolsListRequest that reports back to this activity, and its items appear through
 * ToolsItemAdapter in the pull-to-refresh list that the base class binds. reload restarts from
 * offset "0" with a page of 20, while loadmore reruns the same request with the paging it already
 * holds.
 */
package com.briveno.ui.Special;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.welvavan.data.category.TopicCategory;
import com.briveno.api.http.request.special.ToolsListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.ToolsItemAdapter;

public class SpecialListActivity extends HTBaseTableActivity {

	private ToolsListRequest toolsListRequest = new ToolsListRequest();
	private ToolsItemAdapter toolsItemAdapter;
	private TopicCategory topicCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ht_activity_list);
		// The launching intent must carry this extra, because the next lines dereference it.
		topicCategory = (TopicCategory) getIntent().getSerializableExtra("category");
		Log.i("TopicListActivity", Long.toString(topicCategory.getCategoryID()) );
		
		titleView.setText(R.string.special_articles);
		toolsListRequest.setCat_id(topicCategory.getCategoryID());
		toolsListRequest.setOnResponseListener(this);

		// arrayList is inherited from the base table activity and handed to the adapter as its
		// data.
		toolsItemAdapter = new ToolsItemAdapter(this, arrayList);
		super.bindPullListViewControl(R.id.listViewData, toolsItemAdapter);
		listView.manualRefresh();
	}

	@Override
	public void reload() {
		// Resets paging to the first page, starting at "0" and asking for 20 items.
		toolsListRequest.setStart("0");
		toolsListRequest.setCount(20);
		toolsListRequest.execute();
	}
	
	@Override
	public void loadmore() {
		// Reuses the request's current cat_id, start and count; this method changes none of them.
		toolsListRequest.execute();
	}
	
	@Override
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
