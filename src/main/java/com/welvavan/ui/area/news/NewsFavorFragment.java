/*
 * Shows the news items a given user has marked as favourite, as a pull-to-refresh list that pages
 * in more items as the user scrolls. The user id comes from the fragment arguments and also
 * decides whether the page counts as the viewer's own. Each load goes through NewsRequest, and
 * results arrive later on favorCallback. The callback is registered when the view is created and
 * removed when it is destroyed. favorResult holds the merged pages and the paging offset that the
 * next load-more request sends back.
 */
package com.welvavan.ui.area.news;

import java.util.ArrayList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.news.NewsDetailParameter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.news.News;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.module.news.NewsResult;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.news.NewsDefaultItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class NewsFavorFragment extends BaseLoadingFragment {

    private static final int PAGE_SIZE = 20;

    private static final String USER_ID_KEY = "ARG_USER_ID";
    private PullToRefreshListView listView;
    private TextView emptyTipView;
    private NewsDefaultItemAdapter favorAdapter;
    private LoadMoreScrollListener loadMoreListener;
    /**
     * Starts as an empty result so the adapter has a list before the first response arrives; a
     * first-page response replaces the whole object.
     */
    private NewsResult favorResult = new NewsResult();

    private long userId;
    private String pageTitle;
    private View mContent;

    public static NewsFavorFragment newInstance(long userId) {
        NewsFavorFragment fragment = new NewsFavorFragment();

        Bundle args = new Bundle();
        args.putLong(USER_ID_KEY, userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong(USER_ID_KEY);
        }

        // If no arguments were supplied, userId stays 0 and the comparison runs with that value.
        // The resulting label is given to the adapter and sent as the statistics page path when an
        // item is opened.
        pageTitle = userId == UserManager.getInstance().getUserid() ? "个人收藏页" : "Ta收藏页";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.include_default_pulllist, container, false);
        // The callback reads views created here, so it is registered only once they exist and is
        // removed in onDestroyView.
        EventNotifyCenter.add(TopicEvents.class, favorCallback);

        emptyTipView = (TextView) mContent.findViewById(R.id.tv_no_resource_tip);
        initListView();

        showLoading();
        reload();

        setTitleBarVisible(false);

        return mContent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(favorCallback);
    }


    private void initListView() {
        listView = (PullToRefreshListView) mContent.findViewById(R.id.list);

        // The adapter starts on the initial empty list; after that, the callback passes it copies
        // through updateData.
        favorAdapter = new NewsDefaultItemAdapter(getActivity(), favorResult.list, pageTitle);
        listView.setAdapter(favorAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the item through the parent's adapter keeps positions in line with any
                // header rows the list adds; a null item is ignored.
                News news = (News) parent.getAdapter().getItem(position);
                if (news != null) {
                    NewsDetailParameter.Builder builder = NewsDetailParameter.Builder.create()
                            .setNewsId(news.infoId)
                            .setDownloadStatisticPage("page_news_detail")
                            .setDownloadStatisticPagepath(pageTitle)
                            ;
                    ActivityLauncher.openNewsDetail(getActivity(), builder.build());

                    StatisticsManager.getInstance().sendEvent("click_personal_favor_tab_news_item");
                }

            }
        });


        loadMoreListener = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            // The listener asks this before loading more; more must be positive in the last
            // response.
            @Override
            public boolean canLoadMore() {
                if (favorResult == null)
                    loadMoreListener.reset();
                return (favorResult != null && favorResult.more > 0);
            }
        });

        listView.setOnScrollListener(loadMoreListener);

    }

    private void loadMore() {
        // Sends back the start value taken from the last response, so the next page continues from
        // where the merged list ends.
        NewsRequest.getInstance().requestFavoriteNews(favorResult.start, userId);
    }

    private void reload() {
        // Restarts from offset 0; the callback then treats the response as a first page and
        // replaces the list.
        NewsRequest.getInstance().requestFavoriteNews(0, userId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themer) {
        super.configureThemer(themer);
        // The themer can be configured before initListView runs, so a null adapter is skipped. The
        // list skin setter is attached only when the adapter implements GameItemListener.
        if (favorAdapter != null && favorAdapter instanceof GameItemListener) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.setAdapter(favorAdapter);
            themer.addSetter(setter);
        }

        themer.setTextColorAttr(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
                .setCompoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_favor_info, 0);
    }


    /**
     * Receives every favourite-list response posted to the notify center, not only responses to
     * this fragment's own requests.
     */
    private CallbackHandler favorCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1031)
        public void onRecvFavorTopicList(boolean succ, long userId, NewsResult info) {
            // Another fragment for a different user may have requested its own list, so only
            // responses for this fragment's user are handled.
            if (userId != NewsFavorFragment.this.userId) {
                return;
            }
            // Stops the pull indicator on both success and failure; otherwise it would keep
            // spinning.
            listView.onRefreshComplete();
            if (!succ || favorAdapter == null) {
                loadMoreListener.showLoadError();
                // When getState() returns 0, the full error view with retry is shown. In any other
                // state the content stays and only a notice appears, using the server message if
                // there is one.
                if (getState() == 0) {
                    showError();
                } else {
                    String msg = info == null ? "数据请求失败" : info.msg;
                    ActivityLauncher.showNotice(getActivity(), msg + ",请下拉刷新重试");
                }
                return;
            }

            showContent();
            loadMoreListener.reset();
            // Chooses between appending and replacing by the returned offset. If start is the next
            // offset, a first page of 20 items gives start 20, which is not above PAGE_SIZE, so
            // the list is replaced; the next page gives 40, so its items are appended.
            if (info.start > PAGE_SIZE) {
                favorResult.start = info.start;
                favorResult.more = info.more;
                favorResult.list.addAll(info.list);
            } else {
                // Only a first-page result decides the empty tip, so the tip cannot appear after
                // later pages are appended.
                favorResult = info;
                if (StringUtils.isEmpty(favorResult.list)) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    Drawable drawable = ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawable_no_favor_info);
                    emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    if (NewsFavorFragment.this.userId == UserManager.getInstance().getUserid()) {
                        emptyTipView.setText(R.string.my_news_favor_list_empty);
                    } else {
                        emptyTipView.setText(R.string.ta_news_favor_list_empty);
                    }
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            }

            // Hands the adapter a copy, because favorResult.list keeps growing through addAll on
            // later pages.
            favorAdapter.updateData(new ArrayList<>(favorResult.list), true);
            favorAdapter.notifyDataSetChanged();

        }

    };

}
