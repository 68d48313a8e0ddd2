package com.briveno.ui.Profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.briveno.api.data.Session;
import com.briveno.api.data.article.Article;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.profile.ProfileFavorArticleListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.ArticleItemAdapter;
import com.briveno.utils.UIHelper;

/**
 * The articles a user ("userid") has favorited; a tap opens the article.
 */
public class ProfileFavoriteArticleActivity extends HTBaseTableActivity {

	private ProfileFavorArticleListRequest favorArticleListRequest = new ProfileFavorArticleListRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ht_activity_list);
		long userid = getIntent().getLongExtra("userid", 0);
		titleView.setText(userid == Session.sharedSession().getUserid() ? R.string.my_favorite_article
				: R.string.his_favorite_article);
		favorArticleListRequest.setUser_id(userid);
		favorArticleListRequest.setOnResponseListener(this);
		super.bindPullListViewControl(R.id.listViewData, new ArticleItemAdapter(this, arrayList));
		listView.manualRefresh();
	}

	@Override
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
		UIHelper.startArticlelDetail(this, (Article) arrayList.get(position));
	}

	@Override
	public void reload() {
		favorArticleListRequest.setStart("0");
		favorArticleListRequest.setCount(20);
		favorArticleListRequest.execute();
	}

	@Override
	public void loadmore() {
		favorArticleListRequest.execute();
	}

	/** A reply without rows (status other than 1) is a failure. */
	@Override
	public void onSuccess(BaseResponse response) {
		if (response.getData() == null) {
			onFailure(response);
		} else {
			super.onSuccess(response);
		}
	}
}
