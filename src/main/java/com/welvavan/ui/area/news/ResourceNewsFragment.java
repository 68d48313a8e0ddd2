/*
 * Shows a pull-to-refresh list of news for one news type, with more items loaded on scroll. Types
 * 1 and 2 also get a header of recommended apps. Requests go through NewsRequest, and results
 * arrive at newsListHandler via EventNotifyCenter; they are filtered by news type because every
 * instance is registered for the same messages. newsResult accumulates pages, and its start and
 * more fields drive the next load-more request. onRetry repeats the initial requests after an
 * error.
 */
package com.welvavan.ui.area.news;

import java.util.ArrayList;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.news.NewsRecommendApp;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.module.news.NewsResult;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.news.NewsWifiItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

import java.util.Properties;

public class ResourceNewsFragment extends BaseLoadingFragment {

    /**
     * Not sent with requests. It serves only as the threshold for telling appended pages from
     * first pages in onRecvNewsList.
     */
    private static final int PAGE_SIZE = 20;
    private static final String KEY_NEWS_TYPE = "KEY_NEWS_TYPE";

    private Activity activity;
    private PullToRefreshListView pullListView;
    private LoadMoreScrollListener loadMoreHelper;
    private NewsWifiItemAdapter newsAdapter;

    private LinearLayout headerContainer;
    private NewsListHeader recommendHeader;

    /**
     * Overwritten in onCreate. getInt yields 0 when the key is absent.
     */
    private int newsType = 1;

    /**
     * Starts as a fresh object rather than null, so before the first response canLoadMore and
     * onLoadMore read its fields instead of taking their null branches.
     */
    private NewsResult newsResult = new NewsResult();

    public static ResourceNewsFragment newInstance(int type) {
        ResourceNewsFragment fragment = new ResourceNewsFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_NEWS_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before onCreateView sends the first requests. onDestroy removes it.
        EventNotifyCenter.add(TopicEvents.class, newsListHandler);
        activity = getActivity();

        if (savedInstanceState == null) {
            newsType = getArguments().getInt(KEY_NEWS_TYPE);
        } else {
            // Restoring from the saved state keeps the type even if the arguments are unavailable.
            newsType = savedInstanceState.getInt(KEY_NEWS_TYPE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View veiw = inflater.inflate(R.layout.include_resource_game_recommend, container, false);
        initViews(veiw);
        // Hides the tv_load view of the shared layout.
        veiw.findViewById(R.id.tv_load).setVisibility(View.GONE);

        setTitleBarVisible(false);
        showLoading();
        // The first list request always uses offset 0, so its response replaces newsResult.
        NewsRequest.getInstance().requestNewsList(0, newsType);
        return veiw;
    }

    @Override
    public void onSelected(int position) {
        super.onSelected(position);

        // Maps the page position to a statistics tab name. Positions above 3 leave tab empty.
        String tab = "";
        switch (position) {
            case 0:
                tab = "news_filmTv_tab";
                break;
            case 1:
                tab = "news_game_tab";
                break;
            case 2:
                tab = "news_cartoon_tab";
                break;
            case 3:
                tab = "news_funny_tab";
                break;
        }

        Properties properties = StatisticsManager.createProperties(tab);
        StatisticsManager.getInstance().sendProperties(properties);
    }

    private void initViews(View root) {
        pullListView = (PullToRefreshListView) root.findViewById(R.id.game_listview);
        // Only types 1 and 2 get a header container and a recommended-apps request.
        // headerContainer stays null for the other types.
        if (newsType == 1 || newsType == 2) {
            headerContainer = new LinearLayout(getActivity());
            pullListView.getRefreshableView().addHeaderView(headerContainer);
            NewsRequest.getInstance().requestRecommendApps(newsType);
        }

        newsAdapter = new NewsWifiItemAdapter(activity);
        pullListView.setAdapter(newsAdapter);
        // A transparent selector removes the list's default press highlight.
        pullListView.getRefreshableView().setSelector(getResources().getDrawable(R.color.transparent));
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull re-requests from offset 0, which the handler treats as a replacing first
                // page.
                int start = 0;
                NewsRequest.getInstance().requestNewsList(start, newsType);
            }
        });

        loadMoreHelper = new LoadMoreScrollListener(pullListView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the offset reported by the last response.
                int start = newsResult == null ? 0 : newsResult.start;
                NewsRequest.getInstance().requestNewsList(start, newsType);
            }

            @Override
            public boolean canLoadMore() {
                // The list cannot page without a result, so the helper is reset to allow later
                // attempts.
                if (newsResult == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                return newsResult.more > 0;
            }
        });
        pullListView.setOnScrollListener(loadMoreHelper);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Repeats both initial requests, mirroring onCreateView and initViews.
        NewsRequest.getInstance().requestNewsList(0, newsType);
        if (newsType == 1 || newsType == 2) {
            NewsRequest.getInstance().requestRecommendApps(newsType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NEWS_TYPE, newsType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(newsListHandler);
    }

    private CallbackHandler newsListHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1024)
        public void onRecvNewsList(boolean success, int newsType, NewsResult result) {
            // The parameter shadows the field, so the field is reached through the outer instance
            // to compare the types.
            if (ResourceNewsFragment.this.newsType != newsType)
                return;

            // Stops the refresh spinner for both success and failure.
            pullListView.onRefreshComplete();

            // A success that arrives before the adapter exists falls through to the error branch.
            if (success && newsAdapter != null) {
                showContent();
                loadMoreHelper.reset();
                // For example, a response with start 40 is appended to newsResult, while one with
                // start 20 or less replaces it.
                if (result.start > PAGE_SIZE) {    // load more
                    ResourceNewsFragment.this.newsResult.start = result.start;
                    ResourceNewsFragment.this.newsResult.more = result.more;
                    ResourceNewsFragment.this.newsResult.list.addAll(result.list);
                } else {
                    ResourceNewsFragment.this.newsResult = result;
                }
                // A new ArrayList copy is passed, so later addAll calls on newsResult.list do not
                // change the list the adapter holds.
                newsAdapter.updateData(new ArrayList<>(ResourceNewsFragment.this.newsResult.list), true);
            } else {
                // Switches the load-more footer to its error state before deciding between the
                // error screen and a notice.
                loadMoreHelper.showLoadError();
                // While getState() returns 0 the error view is shown. Otherwise a notice
                // asks the user to pull to refresh.
                if(getState() == 0){
                    showError();
                }else{
                    // result may be null on failure, so a fixed message is used instead, followed
                    // by a prompt to pull to refresh.
                    String notice = result != null?result.msg:"数据请求失败";
                    ActivityLauncher.showNotice(getActivity(), notice+",请下拉刷新重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1032)
        public void onRecvNewsRecommendApp(boolean success, int newsType, NewsRecommendApp result) {
            // Recommendations for other news types are ignored.
            if (newsType != ResourceNewsFragment.this.newsType) {
                return;
            }

            // The header is shown only when the response carries a non-empty app list. Otherwise
            // any earlier header is removed.
            if (success && result != null && !StringUtils.isEmpty(result.gameapps)) {
                // Created once and reused on later responses. Type 1 gets the "影视" title; any
                // other type gets "游戏".
                if (recommendHeader == null) {
                    String title = ResourceNewsFragment.this.newsType == 1 ? "影视"
                            : "游戏";
                    recommendHeader = new NewsListHeader(activity, title);
                }
                recommendHeader.bindData(activity, result.gameapps);
                // A view can have only one parent, so the header is detached before being added
                // again. This also prevents it from appearing twice in headerContainer.
                if (recommendHeader.getParent() != null) {
                    ((ViewGroup) recommendHeader.getParent()).removeView(recommendHeader);
                }
                headerContainer.addView(recommendHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                headerContainer.removeAllViews();
            }
        }
    };

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        if (newsAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(pullListView.getRefreshableView());
            setter.setSkinAdapter(newsAdapter);
            builder.addSetter(setter);
        }
    }

}
