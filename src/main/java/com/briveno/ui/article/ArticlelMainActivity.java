/*
 * Main article screen: a pull-to-refresh list of articles under an ArticleListTop header that
 * offers categories. onCreate fires the category list request (type 1) once and starts the article
 * list with category 0 (type 0). A successful category reply fills the header; picking a category
 * there changes the article request's category and refreshes the list. Article list replies are
 * left to the base table activity's onSuccess.
 */
package com.briveno.ui.article;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.briveno.api.data.article.Article;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.article.ArticleCategoryListRequest;
import com.briveno.api.http.request.article.ArticleListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.ArticleItemAdapter;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class ArticlelMainActivity extends HTBaseTableActivity implements
		ArticleListTop.OnCatSelected {
	private ArticleListTop articleListTop;
	private ArticleCategoryListRequest articleCategoryListRequest = new ArticleCategoryListRequest();
	private ArticleListRequest articleListRequest = new ArticleListRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		titleView.setText(R.string.special_articles);
		articleCategoryListRequest.setRequestType(1);
		articleCategoryListRequest.setOnResponseListener(this);
		articleCategoryListRequest.execute();
		listView = (PullToRefreshListView) findViewById(R.id.listViewData);
		articleListTop = new ArticleListTop(this);
		articleListTop.setOnCatSelected(this);
		// The category header is added before the adapter is bound, so it sits above the article
		// rows.
		listView.addHeaderView(articleListTop);
		articleListRequest.setCat_id(0);
		articleListRequest.setRequestType(0);
		articleListRequest.setOnResponseListener(this);
		super.bindPullListViewControl(R.id.listViewData, new ArticleItemAdapter(this, arrayList));
		listView.manualRefresh();
	}

	@Override
	public void OnItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Article data = (Article) arrayList.get(position);
		UIHelper.startArticlelDetail(this, data);
	}

	@Override
	public void reload() {
		articleListRequest.setStart("0");
		articleListRequest.setCount(20);
		articleListRequest.execute();
	}

	@Override
	public void loadmore() {
		articleListRequest.execute();
	}

	/**
	 * Only a category failure (type 1) shows a toast; this override does not call the base
	 * handler, so other failures end here.
	 */
	@Override
	public void onFailure(BaseResponse response) {
		switch (response.getRequestType()) {
		case 1:
			UIHelper.ToastErrorMessage(this, "加载分类失败\n网络问题");
			break;
		}
	}

	@Override
	public void onSuccess(BaseResponse response) {
		// The base handler runs first for every reply, then type 1 replies with status 1 are
		// handled below.
		super.onSuccess(response);
		if (response.getStatus() == 1) {
			switch (response.getRequestType()) {
			case 1:
				// The reply data is passed on unchecked as a raw ArrayList of categories.
				articleListTop.setCats((ArrayList) response.getData());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSelect(long cat_id) {
		articleListRequest.setCat_id(cat_id);
		listView.manualRefresh();
	}
}
