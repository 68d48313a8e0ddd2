/*
 * Shows a paged, pull-to-refresh list of recommended topics for one post list, with an optional
 * row of category radio buttons that filters it. Requests go out through TopicRequestManager
 * tagged with TAG, and results come back asynchronously through callbackHandler, which is
 * registered on EventNotifyCenter in onCreate and removed in onDestroy. A first-page response
 * replaces topicInfo and builds the category row once. Later pages are appended to
 * topicInfo.posts, and a version counter drops pages that were requested under an earlier
 * category. Tapping a row opens the topic detail screen and, when a subarea name is known, reports
 * the click.
 */
package com.welvavan.ui.game.subarea;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.game.subarea.adapter.RecommendTopicListAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.radio.RadioFlexboxLayout;

import java.util.List;

public class RecommendTopicListActivity extends HTBaseLoadingActivity {

    private static final String TAG = "RecommendTopicListActivity";

    /**
     * The same keys are used for the launching intent's extras and for the saved-state bundle, so
     * restored values line up with the original ones.
     */
    public static final String subareaNameKey = "EXTRA_SUBAREA_NAME";
    public static final String gameIdKey = "EXTRA_GAME_ID";
    public static final String backTitleKey = "EXTRA_BACK_TITLE";
    public static final String postListIdKey = "EXTRA_POST_LIST_ID";

    /**
     * Number of items asked for in each request, both for the first page and for every load-more
     * page.
     */
    private final int PAGE_SIZE = 20;

    private Context mContext;
    private long postListId;
    /**
     * Stays 0 until setupCategories selects the first category, and is sent with every request.
     */
    private int categoryId;

    private PullToRefreshListView listView;
    private RadioFlexboxLayout categoryLayout;
    private RecommendTopicListAdapter adapter;
    private LoadMoreScrollListener scrollListener;

    private String subareaName;
    private String gameId;

    /**
     * Stays null until the first successful first-page response. It then holds the accumulated
     * posts and the start and more cursor used for paging.
     */
    private RecommendTopicInfo topicInfo;

    /**
     * Incremented on each category change. loadMoreVersion copies it when a load-more request is
     * sent, and the callback compares the two before appending.
     */
    private int categoryVersion;
    private int loadMoreVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_topic_list);
        // The handler is registered before reload() sends the first request, so it is already in
        // place when the asynchronous response arrives.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        mContext = this;

        // On recreation the saved values are used instead of the intent extras; postListId falls
        // back to 0 when absent.
        if (savedInstanceState != null) {
            postListId = savedInstanceState.getLong(postListIdKey, 0);
            subareaName = savedInstanceState.getString(subareaNameKey);
            gameId = savedInstanceState.getString(gameIdKey);
        } else {
            postListId = getIntent().getLongExtra(postListIdKey, 0);
            subareaName = getIntent().getStringExtra(subareaNameKey);
            gameId = getIntent().getStringExtra(gameIdKey);
        }

        // The back title is not saved in onSaveInstanceState, so it is always read from the
        // intent.
        String backTitle = getIntent().getStringExtra(backTitleKey);
        initBackTitle(backTitle);
        findListViews();
        initListeners();
        bindAdapter();
        reload();
        showLoading();
    }

    private void initBackTitle(String backTitle) {
        // Hides the inherited download area; a null title becomes an empty string.
        downloadLayout.setVisibility(View.GONE);
        setTitleText(backTitle ==null ? "" : backTitle);
    }

    private void findListViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        categoryLayout = (RadioFlexboxLayout) findViewById(R.id.rfl_category_list);
        adapter = new RecommendTopicListAdapter(mContext);
        // The load-more listener watches the inner ListView that the pull-to-refresh wrapper
        // holds.
        scrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always restarts from the first page in the current categoryId.
                reload();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                // Rows with no item or with a negative post id do nothing.
                if (data == null || data.getPostID() < 0) {
                    return;
                }

                // A non-empty voice field makes the detail screen open in video mode.
                boolean isVideo = false;
                String voiceUrl = data.getVoice();
                if (!StringUtils.isEmpty(voiceUrl)) {
                    isVideo = true;
                }

                // The post list id comes from the last response in topicInfo, not from the
                // postListId field.
                ActivityLauncher.openTopicDetailInSubarea(mContext, data.getPostID(),
                        Long.valueOf(topicInfo.postListId).longValue(), isVideo,
                        subareaName, gameId);

                if (!StringUtils.isEmpty(subareaName)) {
                    StatisticsManager.getInstance().reportSubareaTopicClick(subareaName, String.valueOf(data.getPostID()), gameId);
                }
            }
        });
        scrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public boolean canLoadMore() {
                // Paging is allowed only after a first page has loaded and the server has reported
                // more greater than 0.
                return topicInfo != null && topicInfo.more > 0;
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    private void bindAdapter() {
        listView.setAdapter(adapter);
    }

    private void reload() {
        // Start "0" asks for the first page, and the callback treats that value as a replace
        // rather than an append.
        TopicRequestManager.getInstance().requestRecommendTopicList(TAG, postListId, categoryId, "0", PAGE_SIZE);
    }

    private void loadMoreTopics() {
        // Records which category version this page belongs to. The offset is the start value from
        // the last response: if that response set start to 20, this request sends "20".
        // canLoadMore has already ensured that topicInfo is non-null.
        loadMoreVersion = categoryVersion;
        TopicRequestManager.getInstance().requestRecommendTopicList(TAG, postListId, categoryId, String.valueOf(topicInfo.start), PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(postListIdKey, postListId);
        outState.putString(subareaNameKey, subareaName);
        outState.putString(gameIdKey, gameId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After removal, responses no longer reach the views of this destroyed activity.
        EventNotifyCenter.remove(callbackHandler);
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
        // The list gets a skin setter only when the adapter implements GameItemListener; the
        // container background is themed in every case.
        if (adapter != null && adapter instanceof GameItemListener) {
            ListViewSkinSetter lvss = new ListViewSkinSetter(listView.getRefreshableView());
            lvss.addItemListener(adapter);
            builder.addSetter(lvss);
        }
        builder.setBackgroundAttr(R.id.container, R.attr.normalBgPrimary);
    }

    /**
     * A null or empty list hides the category row. Radios are built only once: when children
     * already exist, a refresh just shows the row again and keeps the current selection.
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
        // The margins and height are converted from dp to pixels: 12 dp above each radio, 10 dp to
        // its right, and 30 dp tall.
        int marginTop = DensityUtils.dipToPx(mContext, 12);
        int marginRight = DensityUtils.dipToPx(mContext, 10);
        int height = DensityUtils.dipToPx(mContext, 30);
        for (RecommendTopicInfo.Category category : categoryList) {
            RadioButton radio = (RadioButton) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_recommend_topic_list_category, null);
            // Each radio's view id is its category id, so the id reported by the layout's checked
            // callback is the category id itself.
            radio.setId(category.id);
            radio.setText(category.name);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            lp.setMargins(0, marginTop, marginRight, 0);
            categoryLayout.addView(radio, lp);
        }
        categoryId = categoryList.get(0).id;
        // The first category is checked before the listener is attached, so this initial selection
        // does not start a refresh.
        categoryLayout.check(categoryId);
        categoryLayout.setOnCheckedListener(new RadioFlexboxLayout.OnCheckedListener() {
            @Override
            public void onCheckedChanged(RadioFlexboxLayout layout, int id) {
                categoryId = id;
                categoryVersion++;
                // Starting the refresh indicator makes the pull-to-refresh library invoke
                // onRefresh, which reloads the first page for the new category.
                listView.setRefreshing(true);
            }
        });
    }

    /**
     * The field is initialised when the activity is constructed, so it already exists when
     * onCreate registers it.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 668)
        public void onRecvRecommendTopicListInfo(String tag, boolean isSuccess, RecommendTopicInfo data, String lastStart) {
            // The indicator and the load-more state are reset for every response, including
            // responses tagged for other screens.
            listView.onRefreshComplete();
            scrollListener.reset();
            if (TAG.equals(tag)) {
                if (isSuccess) {
                    // a start of "0" marks the first page
                    if (!lastStart.equals("0")) {
                        // A page requested before the category changed belongs to the old list.
                        if (loadMoreVersion != categoryVersion) {
                            return;
                        }
                        // Appends the new page and advances the start and more cursor used by the
                        // next load-more request.
                        topicInfo.posts.addAll(data.posts);
                        topicInfo.start = data.start;
                        topicInfo.more = data.more;
                    } else {
                        // A first page replaces everything, including the category list and the
                        // paging cursor.
                        topicInfo = data;
                        setupCategories(topicInfo.categoryList);
                    }
                    adapter.setData(topicInfo.posts, true);
                    // The view is switched only from the initial loading state; a refresh of a
                    // list already on screen just updates the rows.
                    if (getState() == STATE_LOADING) {
                        showContent();
                    }
                } else {
                    // After the first load, a failure keeps the current list and only shows a
                    // notice. The notice uses the server message when there is one, otherwise the
                    // built-in retry text.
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
