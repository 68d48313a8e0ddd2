/*
 * Shows a pull-to-refresh list of category forums that arrives in one response, with no further
 * pages. onCreate binds an adapter over the base class's data list, sets this activity as the
 * request's callback, shows the loading state and fires the first request. reload re-executes that
 * same request object. Tapping a row opens the topic list for that forum's id, and the title bar's
 * right button opens the category vote screen.
 */
package com.welvavan.ui.bbs;

import com.skin.theme.ThemeDelegate;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.category.CategoryForum;
import com.welvavan.http.bbs.category.CategoryForumRequest;
import com.welvavan.ui.base.HTBaseTableActivity;
import com.welvavan.ui.itemadapter.category.CategoryForumItemAdapter;
import com.skin.theme.setter.ListViewSkinSetter;

public class CategoryForumListActivity extends HTBaseTableActivity {
    private CategoryForumItemAdapter forumAdapter = null;
    /**
     * A single request instance is reused by every reload, so its type and callback only need
     * setting once in onCreate.
     */
    private CategoryForumRequest forumRequest = new CategoryForumRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_default_pulllist);

        initTitleBar();
        // listView is assigned here because applyTheme reads its refreshable view once the
        // adapter exists.
        listView = (PullToRefreshListView) findViewById(R.id.list);
        forumAdapter = new CategoryForumItemAdapter(this, getDataList());
        bindAdapter(R.id.list, forumAdapter, false);
        forumRequest.setRequestType(0);
        // Must be set before reload runs, so that the first response reaches this activity.
        forumRequest.setCallback(this);

        showLoading();
        reload();
    }

    private void initTitleBar() {
        setTitleText("添加版块");
        rightImageButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("投票");
        // The body view stays hidden for this screen.
        bodyView.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.openCategoryVote(CategoryForumListActivity.this);
            }
        });
    }

    @Override
    public void reload() {
        forumRequest.execute();
    }

    @Override
    public void loadMore() {
        // The whole list comes with the first request, so there is no further page.
    }

    public void onDataEmpty() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the clicked view's own adapter, so it matches the position that
        // was reported. A null item leaves the screen unchanged.
        CategoryForum forum = (CategoryForum) parent.getAdapter().getItem(position);
        if (forum != null) {
            ActivityLauncher.openTopicListDrawer(this, forum.getId());
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // configureTheme can run before onCreate has built the adapter; until then, only the
        // container background is themed.
        if (forumAdapter != null) {
            ListViewSkinSetter listViewThemeSetter = new ListViewSkinSetter(listView.getRefreshableView());
            listViewThemeSetter.bindAdapter(forumAdapter);
            builder.add(listViewThemeSetter);
        }
        builder.background(R.id.container, R.attr.backgroundDefault);
    }
}
