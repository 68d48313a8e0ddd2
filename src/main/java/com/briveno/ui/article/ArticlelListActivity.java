/*
 * Shows the articles of one category, passed as the "articleCategory" extra, in a pull-to-refresh
 * list, and opens the detail screen for a tapped row. The list request is filtered by the category
 * id and reports to the base table activity through its response listener. reload restarts from
 * start "0" with a page size of 20, while loadmore sends the request again with whatever start
 * value it already holds.
 */
package com.briveno.ui.article;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.briveno.api.data.article.Article;
import com.briveno.api.data.article.ArticleCategory;
import com.briveno.api.http.request.article.ArticleListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.ArticleItemAdapter;
import com.briveno.utils.UIHelper;

public class ArticlelListActivity extends HTBaseTableActivity {
	private ArticleCategory articleCategory;
	private ArticleListRequest articleListRequest = new ArticleListRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ht_activity_list);
		// The extra must be present; without it the next line throws a NullPointerException.
		articleCategory = (ArticleCategory) getIntent().getSerializableExtra("articleCategory");
		Log.i("ArticlelListActivity", Long.toString(articleCategory.getID()));
		titleView.setText(articleCategory.getTitle());
		articleListRequest.setCat_id(articleCategory.getID());
		articleListRequest.setOnResponseListener(this);
		super.bindPullListViewControl(R.id.listViewData,new ArticleItemAdapter(this, arrayList));
		listView.manualRefresh();
	}

	@Override
	public void OnItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is used directly as an index into arrayList.
		Article data = (Article) arrayList.get(position);
		UIHelper.startArticlelDetail(this, data);
	}

	@Override
	public void reload() {
		// Start and count are reset only here, so a refresh always begins again from the first
		// page.
		articleListRequest.setStart("0");
		articleListRequest.setCount(20);
		articleListRequest.execute();
	}

	@Override
	public void loadmore() {
		articleListRequest.execute();
	}
}
