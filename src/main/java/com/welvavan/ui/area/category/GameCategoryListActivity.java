package com.welvavan.ui.area.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.detail.GameCategoryDetaiListInfo;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of one category of a game zone, 20 a page; an article opens in the browser.
 */
public class GameCategoryListActivity extends HTBaseLoadingActivity {
    public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final int PAGE_SIZE = 20;

    private final List<GameCategoryDetaiListInfo.GameCategoryDetaiListItemInfo> articles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int categoryId;
    private int start;
    private boolean more = true;
    private boolean loading;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 525)
        public void onArticles(GameCategoryDetaiListInfo info) {
            loading = false;
            if (info == null || !info.isSucc()) {
                if (articles.isEmpty()) {
                    showError();
                }
                return;
            }
            for (GameCategoryDetaiListInfo.GameCategoryDetaiListItemInfo item : info.articlelist) {
                articles.add(item);
                adapter.add(item.title);
            }
            start = info.start;
            more = info.more > 0;
            if (articles.isEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
        setContentView(R.layout.activity_choose_profile_topic_page);
        setTitleText(getIntent().getStringExtra(EXTRA_TITLE));
        ListView list = (ListView) findViewById(R.id.lv_choose_profile_topic);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameCategoryDetaiListInfo.GameCategoryDetaiListItemInfo item = articles.get(position);
                ActivityLauncher.openBrowser(GameCategoryListActivity.this, item.articleUrl, item.title);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (more && !loading && total > 0 && first + visible >= total) {
                    load();
                }
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        load();
    }

    private void load() {
        loading = true;
        GameDetailModule.getInstance().requestCategoryDetailList(categoryId, start, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
