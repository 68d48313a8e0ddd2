/*
 * Shows article categories in a pull-to-refresh list and opens the article list for a tapped
 * category. onCreate binds the adapter over arrayList, registers this activity on its
 * ArticleCategoryListRequest and asks for a first refresh. reload rewinds the request to start "0"
 * with count 20, and loadmore executes it with its current paging values.
 */
package com.briveno.ui.article;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.briveno.api.data.article.ArticleCategory;
import com.briveno.api.http.request.article.ArticleCategoryListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.ArticleCategoryItemAdapter;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

public class ArticleCategoryActivity extends HTBaseTableActivity {
    private ArticleCategoryListRequest articleCategoryListRequest = new ArticleCategoryListRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_list);
        titleView.setText(R.string.special_articles);
        listView = (PullToRefreshListView) findViewById(R.id.listViewData);
        super.bindPullListViewControl(R.id.listViewData, new ArticleCategoryItemAdapter(this, arrayList));
        articleCategoryListRequest.setOnResponseListener(this);
        listView.manualRefresh();
    }


    @Override
    public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires every item in arrayList to be an ArticleCategory, and position must
        // index directly into that list.
        ArticleCategory data = (ArticleCategory) arrayList.get(position);
        UIHelper.startArticleList(this, data);
    }

    @Override
    public void reload() {
        articleCategoryListRequest.setStart("0");
        articleCategoryListRequest.setCount(20);
        articleCategoryListRequest.execute();
    }

    @Override
    public void loadmore() {
        articleCategoryListRequest.execute();
    }

}
