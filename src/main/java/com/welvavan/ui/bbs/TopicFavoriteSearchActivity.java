/*
 * Searches one user's topics by keyword and shows the matches in a paged list. performSearch sends
 * a first-page request for a trimmed keyword of at least two characters. The response arrives
 * later through topicCallback, which is registered with EventNotifyCenter in onCreate and removed
 * in onDestroy; it either replaces or appends to topicListInfo and hands the posts to whichever
 * adapter type the factory created. The load-more listener asks for the next page from
 * topicListInfo.start while more is positive, and loadingMore marks that an append is expected.
 * Emptying the text field clears the adapter and removes the empty-result tip.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicListInfo;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.widget.ThemeTitleBar;

/**
 * 搜索收藏帖
 */
public class TopicFavoriteSearchActivity extends HTBaseThemeActivity {

    /**
     * Key for both the launching intent extra and the saved instance state, so userId survives
     * recreation.
     */
    public static final String USER_ID_KEY = "user_id";

    /**
     * Sent as the count with every request, and also used to tell pages apart: a response with
     * start 20 or less replaces the list, while one with start 40 is appended.
     */
    private final static int PAGE_SIZE = 20;

    protected PullToRefreshListView listView;
    /**
     * Installed as the list's own scroll listener; it is reset after every response so that a
     * later scroll can trigger another load.
     */
    protected LoadMoreScrollListener loadMoreHelper;
    private ThemeTitleBar titleBar;
    private ImageButton searchButton;
    private ImageButton leftButton;
    private EditText searchEdit;

    private ImageView clearButton;

    private LinearLayout headerContainer;
    private View emptyTipView;

    //调整适配器以适配不同类型的帖子
    private BaseAdapter adapter = null;
    /**
     * Same object as the activity, kept for the listeners and callbacks that need a Context.
     */
    private Context mContext;

    //帖子列表
    private TopicListInfo topicListInfo;
    /**
     * Falls back to 0 when neither the intent nor the saved state holds a value.
     */
    private long userId;
    /**
     * Keyword of the last accepted search, reused by load-more so later pages match the first; it
     * is set to empty when the field is cleared.
     */
    private String mKey;
    /**
     * True only between a load-more request and its response; later-page responses that arrive
     * while this is false are dropped.
     */
    private boolean loadingMore;

    //帖子列表数据
    private CallbackHandler topicCallback = new CallbackHandler(){

        // Runs for every response to the registered message, whatever user it is for, which is why
        // the refresh and load-more state is cleared before the user check.
        @EventNotifyCenter.MessageHandler(message = 9985)
        public void onRecvTopicList(long user, boolean succ, TopicListInfo info){
            listView.onRefreshComplete();
            loadMoreHelper.reset();
            // Responses for a different user id leave the list untouched.
            if (userId == user){
                if (succ && info != null && info.isSucc()){

                    if (info.start > PAGE_SIZE){
                        // A later page not asked for by load-more is discarded, for example a page
                        // still arriving after a new search reset the flag, so old results are not
                        // appended to new ones.
                        if (!loadingMore) {
                            return;
                        }
                        loadingMore = false;
                        // The existing object is updated in place so the next load-more starts
                        // from the new offset and stops when more reaches zero.
                        topicListInfo.start = info.start;
                        topicListInfo.more = info.more;
                        topicListInfo.posts.addAll(info.posts);
                    } else {
                        // A first page replaces the whole state, dropping posts from any earlier
                        // keyword.
                        topicListInfo = info;
                    }

                    // Exactly which adapter class is in use is decided by the factory, so data is
                    // pushed through a cast; any other adapter type gets no data.
                    if (adapter instanceof TopicSearchWifiAdapter){
                        ((TopicSearchWifiAdapter)adapter).refreshData(topicListInfo.posts,true);
                    }else if (adapter instanceof TopicSearch2GAdapter){
                        ((TopicSearch2GAdapter)adapter).addData(topicListInfo.posts,true);
                    }

                    // The accumulated list is tested, not just this response's posts. The
                    // indexOfChild guards keep the tip added at most once, because adding a view
                    // that already has a parent throws.
                    if (StringUtils.isEmptyList(topicListInfo.posts)){
                        if (headerContainer.indexOfChild(emptyTipView) < 0) {
                            headerContainer.addView(emptyTipView);
                        }
                        // Logged on every empty response, including repeated searches that return
                        // nothing.
                        StatisticsManager.getInstance().trackEvent("search_empty_result_topic_favorite_search_page");
                    } else{
                        if (headerContainer.indexOfChild(emptyTipView) >= 0){
                            headerContainer.removeView(emptyTipView);
                        }
                    }
                } else {
                    // With an info object the notice uses its code and message; with none, a fixed
                    // text is shown.
                    if (info != null){
                        ActivityLauncher.showNotice(mContext, ErrorMessageUtils.getErrorMessage(info.code, info.msg));
                    } else {
                        ActivityLauncher.showNotice(mContext, "数据请求失败，请重试");
                    }
                }
            }
        }
    };

    /**
     * Handles the back, clear and search buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            int id = v.getId();
            if (id == R.id.ImageButtonLeft){
                // The keyboard is hidden before finishing so it does not stay on screen after the
                // activity closes.
                DensityUtils.hideKeyboard(searchEdit);
                TopicFavoriteSearchActivity.this.finish();
            }else if (id == R.id.imgClear){
                clear();
            }else if (id == R.id.imgSearch){
                performSearch();
            }
        }
    };

    /**
     * Set as the inner listener of loadMoreHelper (see setupListeners), not on the list itself,
     * because the helper already fills the list's single scroll-listener slot.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    // scrolling means we want to hide the keyboard
                    DensityUtils.hideKeyboard(getWindow().getDecorView());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        mContext = this;
        // Registered before any request can be sent, so no response is missed; onDestroy removes
        // it.
        EventNotifyCenter.add(TopicEvents.class, topicCallback);
        // On recreation the saved value is used instead of the intent extra.
        if (savedInstanceState == null){
            userId = getIntent().getLongExtra(USER_ID_KEY, 0);
        }else {
            userId = savedInstanceState.getLong(USER_ID_KEY,0);
        }
        // The order matters: initViews creates the list, adapter, helper and header; setupTitleBar
        // creates the buttons that refreshThemeViews in setupList uses; setupListeners needs the
        // helper.
        initViews();
        setupTitleBar();
        setupList();
        setupListeners();
    }

    private void initViews(){
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = TopicAdapterFactory.createSearchAdapter(mContext);

        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());

        // Fixed header that holds the empty-result tip, which is added or removed as results
        // change.
        headerContainer = new LinearLayout(mContext);
        // Inflated once with no parent so the same view can be added and removed again and again.
        emptyTipView = LayoutInflater.from(mContext).inflate(R.layout.header_view_search_empty_tip, null);
    }

    private void setupList() {
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // Pull-to-refresh is off, but onRefreshComplete is still called on each response.
        listView.setPullToRefreshEnabled(false);
        // The header is added before setAdapter, the order that older ListView versions require.
        listView.getRefreshableView().addHeaderView(headerContainer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(loadMoreHelper);
        refreshThemeViews();
    }

    private void setupListeners(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The item is read through the parent's adapter, which accounts for the header
                // row, so the position maps to the right post.
                Object data = parent.getAdapter().getItem(position);
                if (data != null && data instanceof TopicItem){
                    TopicItem topicData = (TopicItem)data;
                    boolean isVideoTopic = false;
                    // A topic with a non-empty voice value is opened as a video topic.
                    if (!StringUtils.isEmpty(topicData.getVoice())){
                        isVideoTopic = true;
                    }
                    ActivityLauncher.openTopicDetail(mContext, topicData.getPostID(), isVideoTopic);
                    StatisticsManager.getInstance().trackEvent("enter_topic_detail_topic_favorite_search_page");
                }
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the stored offset with the last accepted keyword; nothing is sent
                // before the first result arrives.
                if (topicListInfo != null) {
                    loadingMore = true;
                    TopicRequestManager.getInstance().searchUserTopics(userId,mKey, topicListInfo.start, PAGE_SIZE);
                }
            }

            @Override
            public boolean canLoadMore() {
                // Before any result exists the helper is reset so it does not stay in a pending
                // state.
                if (topicListInfo == null) {
                    loadMoreHelper.reset();
                    return false;
                }
                return topicListInfo.more > 0;
            }
        });

        loadMoreHelper.setOnScrollListener(scrollListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_ID_KEY, userId);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregistered so the callback no longer receives events after the activity is destroyed.
        EventNotifyCenter.remove(topicCallback);
    }

    private void setupTitleBar(){
        titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setCenterLayoutRes(R.layout.home_searchbar2);

        View header = titleBar.findViewById(R.id.header_title);
        // Hides the plain title so the search bar takes its place.
        header.setVisibility(View.GONE);

        searchButton = (ImageButton) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(clickListener);

        leftButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageDrawable(ThemeUtils.getAttrDrawable(TopicFavoriteSearchActivity.this, R.attr.drawableTitleBack));
        leftButton.setOnClickListener(clickListener);

        // Looked up on the activity rather than on the title bar.
        clearButton = (ImageView) findViewById(R.id.imgClear);
        clearButton.setOnClickListener(clickListener);

        searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEdit.setHint("输入帖子名称/关键字");
        {
            searchEdit.addTextChangedListener(new TextWatcher(){
                @Override
                public void afterTextChanged(Editable s){
                    // Text that is only whitespace counts as empty: it hides the clear button and
                    // wipes the results.
                    String key = s.toString().trim();
                    if (key.length() > 0){
                        clearButton.setVisibility(View.VISIBLE);
                    }else {
                        clearButton.setVisibility(View.INVISIBLE);
                        mKey = "";

                        if (adapter instanceof TopicSearchWifiAdapter){
                            ((TopicSearchWifiAdapter)adapter).clear();
                        }else if (adapter instanceof TopicSearch2GAdapter){
                            ((TopicSearch2GAdapter) adapter).clear();
                        }
                        if (headerContainer.indexOfChild(emptyTipView) >= 0){
                            headerContainer.removeView(emptyTipView);
                        }
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3){}
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                    // Only the keyboard's search action is consumed; other actions keep their
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH){
                        performSearch();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void clear(){
        // Emptying the editable fires afterTextChanged with empty text, which clears the adapter
        // and the empty tip.
        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");
    }

    private void performSearch(){
        String key = searchEdit.getText().toString().trim();
        // Empty input does nothing; a single character such as "a" shows a message; "  ab " is
        // trimmed to "ab" and searched.
        if (!StringUtils.isEmpty(key)){
            if (key.length() < 2){
                ActivityLauncher.showMessage(TopicFavoriteSearchActivity.this, "搜索条件必须大于两个字符");
            }else{
                mKey = key;
                // Cleared so that later-page responses still pending for a previous keyword are
                // dropped.
                loadingMore = false;
                if (adapter instanceof TopicSearchWifiAdapter){
                    ((TopicSearchWifiAdapter)adapter).setKeyword(key);
                }else if (adapter instanceof TopicSearch2GAdapter){
                    ((TopicSearch2GAdapter)adapter).setKeyword(key);
                }
                DensityUtils.hideKeyboard(searchEdit);
                // Start 0 asks for the first page; its response replaces topicListInfo.
                TopicRequestManager.getInstance().searchUserTopics(userId,mKey, 0, PAGE_SIZE);
                StatisticsManager.getInstance().trackEvent("click_search_topic_favorite_search_page");
            }
        }

    }

    /**
     * 注册换肤时需要刷新的视图与属性
     * @param builder
     */
    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder){
        super.configureTheme(builder);
        // A list skin setter is added only when the adapter implements GameItemListener, so its
        // rows are reskinned too.
        if (adapter != null && adapter instanceof GameItemListener){
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.bindAdapter((GameItemListener) adapter);
            builder.addSetter(setter);
        }
        builder.setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .setImageDrawable(searchButton, R.attr.drawableTitleSearch)
                .setImageDrawable(leftButton, R.attr.drawableTitleBack)
                .setViewBackground(searchButton, R.attr.backgroundTitleBarButton)
                .setViewBackground(leftButton, R.attr.backgroundTitleBarButton)
                .setBackgroundDrawable(R.id.title_bar, R.attr.backgroundTitleBar)
                .setBackgroundDrawable(R.id.search_back, R.attr.drawableTitleBack)
                .setViewBackground(searchEdit, R.attr.backgroundSearchView);
    }

    @Override
    protected void onThemeApplied(int themeId){
        super.onThemeApplied(themeId);
        // Rows are rebound so they pick up the new theme.
        adapter.notifyDataSetChanged();
        refreshThemeViews();
    }

    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
        super.applyDressUp(builder, theme);
        // The title bar is refreshed only when a theme object is actually passed in.
        if (theme != null){
            refreshThemeViews();
        }
    }

    private void refreshThemeViews(){
        // With dress-up on, the title bar uses the theme's background image and themed icons;
        // otherwise all resources come from theme attributes.
        if (ThemeDressUp.isThemeEnabled()){
            HlxTheme theme = ThemeDressUp.getCurrentHlxTheme();
            loadTitleBarBackground(theme);
            {
                leftButton.setBackgroundResource(R.drawable.sl_title_bar_button);
                ThemeDressUp.applyThemeDrawable(this, leftButton, R.drawable.ic_nav_back);
            }
            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, searchButton, R.drawable.ic_main_search);
        }else {
            titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar));
            leftButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
            leftButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
        }
    }

    private void loadTitleBarBackground(HlxTheme theme){
        String path = ThemeDressUp.findBackgroundImage0(theme);
        // Nothing is loaded when the image file does not exist, so the title bar keeps its current
        // background.
        if (FileUtils.exists(path)) {
            Config config = Config.defaultConfig();
            // If loading fails, the attribute-based title bar background is shown instead.
            config.errorHolder = ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onFinalImage(Drawable drawable) {
                    // The brightness filter is applied only after the final image has been set as
                    // the background.
                    ThemeDressUp.applyBrightnessFilter(TopicFavoriteSearchActivity.this, titleBar.getBackground());
                }
                @Override
                public void onFailure() {
                }
                @Override
                public void onProgress(float progress) {
                }
            });
        }
    }
}
