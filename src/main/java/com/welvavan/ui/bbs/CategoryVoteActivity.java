/*
 * Shows a pull-to-refresh vote list under a VoteTitle header. onCreate registers a login broadcast
 * receiver, adds the header, binds CategoryVoteItemAdapter to the base activity's data list, sets
 * this activity as the CategoryVoteRequest callback, and loads the first page. reload resets start
 * to "0" and count to 20 before executing, while loadMore executes the request as it stands. The
 * receiver is unregistered in onDestroy.
 */
package com.welvavan.ui.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.http.bbs.category.CategoryVoteRequest;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseTableActivity;
import com.welvavan.ui.itemadapter.category.CategoryVoteItemAdapter;
import com.skin.theme.ThemeDelegate;

public class CategoryVoteActivity extends HTBaseTableActivity {
    private CategoryVoteItemAdapter voteAdapter = null;
    private CategoryVoteRequest voteRequest = new CategoryVoteRequest();

    private VoteTitle voteTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_default_pulllist);

        // On a login broadcast the list is set refreshing; the receiver is unregistered and nulled
        // in onDestroy.
        PushBroadcasts.registerLoginReceiver(refreshReceiver);

        initTitle();

        voteTitleView = new VoteTitle(this);

        listView = (PullToRefreshListView) findViewById(R.id.list);
        // The header is added before the adapter is bound, which older ListView versions require.
        listView.getRefreshableView().addHeaderView(voteTitleView);

        voteAdapter = new CategoryVoteItemAdapter(this, getDataList());
        super.bindAdapter(R.id.list, voteAdapter, true);

        voteRequest.setType(0);
        voteRequest.setCallback(this);

        showLoading();
        reload();
    }

    private void initTitle() {
        String title = getResources().getString(R.string.vote_cate);
        setTitleText(title);
        downloadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the loading indicator with a fixed progress message.
     */
    public void showVoteProgress(boolean isShow) {
        setProgressText("正在投票,请稍候");
        setLoadingVisible(isShow);
    }

    @Override
    public void reload() {
        // Resets the request to the first page on every reload; loadMore executes it without
        // changing start or count.
        voteRequest.setStart("0");
        voteRequest.setCount(20);
        voteRequest.setType(0);
        voteRequest.execute();
    }

    @Override
    public void loadMore() {
        voteRequest.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.backgroundColor(R.id.container, R.attr.backgroundDefault)
                .viewBackgroundDrawable(voteTitleView.findViewById(R.id.topic_top), R.attr.listSelector)
                .viewBackgroundColor(voteTitleView.findViewById(R.id.title), R.attr.backgroundDim)
                .viewBackgroundColor(voteTitleView.findViewById(R.id.split_title), R.attr.splitColorDim)
                .viewTextColor((TextView) voteTitleView.findViewById(R.id.title), android.R.attr.textColorSecondary);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        if (voteAdapter != null) {
            voteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A statistics event is sent each time the page is destroyed.
        StatisticsManager.getInstance().sendEvent("click_new_board_vote_page_back");

        // The null check and the reset after unregistering keep the receiver from being
        // unregistered twice.
        if (refreshReceiver != null) {
            PushBroadcasts.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listView != null) {
                listView.setRefreshing();
            }
        }
    };
}
