/*
 * Shows a paged, pull-to-refresh list of recommended videos for one post list, filtered by an
 * optional row of category radio buttons. Requests go through TopicRequestManager tagged with TAG,
 * and responses arrive through callbackHandler, which is registered on EventNotifyCenter between
 * onCreate and onDestroy. A first-page response replaces topicInfo and builds the categories once,
 * while load-more pages are appended. A load-more page is dropped when the category selected now
 * differs from the one it was requested for. Each response also passes the server's post list id
 * to the adapter, and the adapter receives the subarea name and game id when it is bound.
 */
package com.welvavan.ui.game.subarea;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.GameItemListener;
import com.google.android.flexbox.FlexboxLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.app.R;
import com.welvavan.data.game.subarea.RecommendTopicInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.game.subarea.adapter.RecommendVideoListAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.radio.RadioFlexboxLayout;

import java.util.List;

public class RecommendVideoListActivity extends HTBaseLoadingActivity {
    private static final String TAG = "RecommendVideoListActivity";

    /**
     * These keys serve both as intent extras and as saved-state entries.
     */
    public static final String subareaNameKey = "EXTRA_SUBAREA_NAME";
    public static final String gameIdKey = "EXTRA_GAME_ID";
    public static final String backTitleKey = "EXTRA_BACK_TITLE";
    public static final String postListIdKey = "EXTRA_POST_LIST_ID";

    /**
     * Every request asks for 30 items.
     */
    private final int PAGE_SIZE = 30;

    private Context mContext;
    private long postListId;
    /**
     * Sent with every request; it stays 0 until setupCategories picks the first category.
     */
    private int categoryId = 0;
    /**
     * The category that was selected when the last load-more request went out.
     */
    private int loadMoreCategoryId = 0;

    private PullToRefreshListView listView;
    private RadioFlexboxLayout categoryLayout;
    private RecommendVideoListAdapter adapter;
    private LoadMoreScrollListener scrollListener;

    private String subareaName;
    private String gameId;

    /**
     * Stays null until a first page succeeds, and afterwards carries the accumulated posts and the
     * start and more values.
     */
    private RecommendTopicInfo topicInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_video_list);
        // The handler is registered before the first request is sent, so its asynchronous response
        // is delivered.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        mContext = this;

        // Saved values take precedence over intent extras on recreation; postListId defaults to 0
        // when absent.
        if (savedInstanceState != null) {
            postListId = savedInstanceState.getLong(postListIdKey, 0);
            subareaName = savedInstanceState.getString(subareaNameKey);
            gameId = savedInstanceState.getString(gameIdKey);
        } else {
            postListId = getIntent().getLongExtra(postListIdKey, 0);
            subareaName = getIntent().getStringExtra(subareaNameKey);
            gameId = getIntent().getStringExtra(gameIdKey);
        }

        // The back title is not saved and is always read from the intent.
        String backTitle = getIntent().getStringExtra(backTitleKey);
        initBackTitle(backTitle);
        findListViews();
        initListeners();
        bindAdapter();
        reload();
        showLoading();
    }

    private void initBackTitle(String backTitle) {
        downloadLayout.setVisibility(View.GONE);
        setTitleText(backTitle ==null ? "" : backTitle);
    }

    private void findListViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        categoryLayout = (RadioFlexboxLayout) findViewById(R.id.rfl_category_list);
        adapter = new RecommendVideoListAdapter(mContext);
        // The load-more listener is attached to the inner ListView of the pull-to-refresh wrapper.
        scrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts from the first page in the current category.
                reload();
            }
        });
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreVideos();
            }

            @Override
            public boolean canLoadMore() {
                // More pages are requested only after a first page has arrived and the server has
                // reported more greater than 0.
                return topicInfo != null && topicInfo.more > 0;
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    private void bindAdapter() {
        listView.setAdapter(adapter);
        // The subarea name and game id were read in onCreate before this call, so the adapter gets
        // the restored values.
        adapter.setSubareaInfo(subareaName, gameId);
    }

    private void reload() {
        // Start "0" requests the first page, which the callback treats as a full replacement.
        TopicRequestManager.getInstance().requestRecommendTopicList(TAG, postListId, categoryId, "0", PAGE_SIZE);
    }

    private void loadMoreVideos() {
        // Records the category of this page. The offset is the start from the last response: a
        // stored start of 30 sends "30".
        loadMoreCategoryId = categoryId;
        TopicRequestManager.getInstance().requestRecommendTopicList(TAG, postListId, categoryId, String.valueOf(topicInfo.start), PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // topicInfo and the selected category are not saved; they are rebuilt from a fresh first
        // page.
        super.onSaveInstanceState(outState);
        outState.putLong(postListIdKey, postListId);
        outState.putString(subareaNameKey, subareaName);
        outState.putString(gameIdKey, gameId);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // A skin setter for the list rows is added only when the adapter implements
        // GameItemListener.
        if (adapter != null && adapter instanceof GameItemListener) {
            ListViewSkinSetter lvss = new ListViewSkinSetter(listView.getRefreshableView());
            lvss.addItemListener(adapter);
            builder.addSetter(lvss);
        }
        builder.setBackgroundAttr(R.id.container, R.attr.normalBgPrimary);
    }

    /**
     * A null or empty list hides the row. An existing row is only made visible again, so the
     * radios and the current selection survive refreshes.
     */
    private void setupCategories(List<RecommendTopicInfo.Category> categoryList) {
        if (StringUtils.isEmptyList(categoryList)) {
            categoryLayout.setVisibility(View.GONE);
            return;
        }
        categoryLayout.setVisibility(View.VISIBLE);
        if (categoryLayout.getChildCount() != 0) {
            return;
        }
        // Sizes are converted from dp to pixels: 12 dp top margin, 10 dp right margin, 30 dp
        // height.
        int marginTop = DensityUtils.dipToPx(mContext, 12);
        int marginRight = DensityUtils.dipToPx(mContext, 10);
        int height = DensityUtils.dipToPx(mContext, 30);
        for (RecommendTopicInfo.Category category : categoryList) {
            RadioButton radio = (RadioButton) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_recommend_topic_list_category, null);
            // The radio's view id equals the category id, so the checked callback hands back a
            // category id directly.
            radio.setId(category.id);
            radio.setText(category.name);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            lp.setMargins(0, marginTop, marginRight, 0);
            categoryLayout.addView(radio, lp);
        }
        categoryId = categoryList.get(0).id;
        // The first category is checked before the listener is attached, so this initial selection
        // starts no refresh.
        categoryLayout.check(categoryId);
        categoryLayout.setOnCheckedListener(new RadioFlexboxLayout.OnCheckedListener() {
            @Override
            public void onCheckedChanged(RadioFlexboxLayout layout, int id) {
                categoryId = id;
                // The refresh indicator makes the pull-to-refresh view call onRefresh, which
                // reloads the first page for the new category.
                listView.setRefreshing(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the handler stops responses from reaching this destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 668)
        public void onRecvRecommendTopicListInfo(String tag, boolean isSuccess, RecommendTopicInfo data, String lastStart) {
            // The indicator and the load-more state are reset for every response, whatever its
            // tag.
            listView.onRefreshComplete();
            scrollListener.reset();
            if (TAG.equals(tag)) {
                if (isSuccess) {
                    // a start of "0" marks the first page
                    if (!lastStart.equals("0")) {
                        // A page requested for a category that is no longer selected is dropped.
                        if (loadMoreCategoryId != categoryId) {
                            return;
                        }
                        // The new page is appended, and the start and more values for the next
                        // request are taken from it.
                        topicInfo.posts.addAll(data.posts);
                        topicInfo.start = data.start;
                        topicInfo.more = data.more;
                    } else {
                        // A first page replaces all state, including the categories and the paging
                        // cursor.
                        topicInfo = data;
                        setupCategories(topicInfo.categoryList);
                    }

                    // The adapter gets the post list id from every successful response, both first
                    // and appended pages.
                    adapter.setPostListId(data.postListId);
                    adapter.setData(topicInfo.posts, true);
                    // The view leaves the loading state only once; later refreshes just update the
                    // rows.
                    if (getState() == STATE_LOADING) {
                        showContent();
                    }
                } else {
                    // The error view appears only during the first load. Later failures keep the
                    // list and show a notice, using the server message or else the built-in retry
                    // text.
                    if (getState() == STATE_LOADING) {
                        showError();
                    }
                    String msg = "";
                    if (data != null) {
                        msg = data.msg;
                    }
                    if (StringUtils.isEmpty(msg)) {
                        msg = "加载失败，请重试！";
                    }
                    ActivityLauncher.showNotice(mContext, msg);
                }
            }
        }
    };
}
