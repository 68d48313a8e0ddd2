/*
 * Runs a topic search screen. The title-bar field submits a keyword, TopicRequestManager is asked
 * for a page of results tagged with mTag, and eventHandler takes the replies, merges them into
 * currentTopics and the adapter, and swaps header views for a results, empty or category-search
 * state. The LOCAL_TOPIC_SEARCH extra selects one of two modes; in that mode the keyword and
 * category come from the intent and the first page is requested at startup. Further pages go
 * through LoadMoreScrollListener using the start and more values kept in currentTopics, and the
 * loadingMore flag lets only the pending load-more reply be appended. A history panel backed by
 * SearchHistoryManager replaces the list while the field is empty.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.TopicCategoryInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.SearchHistoryAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;

import java.util.List;

/**
 * All search state lives in fields shared by the listeners and eventHandler, so every callback
 * works against the same keyword, category, tag and page cursor.
 */
public class TopicSearchActivity extends HTBaseThemeActivity {
    /**
     * Page size sent unchanged with every search request, whether for the first page or a later
     * one.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Intent extra keys read once in onCreate. A missing CAT_ID gives category 0 and a missing
     * LOCAL_TOPIC_SEARCH gives false. A missing SEARCH_WORD leaves mKey null until setupListView
     * (local mode) or a search replaces it.
     */
    public static final String CAT_ID = "cat_id";
    public static final String SEARCH_WORD = "search_word";
    public static final String LOCAL_TOPIC_SEARCH = "local_topic_search";
    protected PullToRefreshListView listView;
    protected LoadMoreScrollListener loadMoreHelper;
    private BaseLoadingLayout loadingLayout;
    /**
     * Chosen by TopicAdapterFactory. Every keyword, data and clear call below goes through a
     * TopicSearchWifiAdapter or TopicSearch2GAdapter cast, so an adapter of another type receives
     * none of them.
     */
    private BaseAdapter adapter = null;
    /**
     * Cursor and rows of the current search. start and more come from the latest accepted reply,
     * and posts holds every row accepted so far. The field is only mutated here, never reassigned.
     */
    private BbsTopic currentTopics = new BbsTopic();
    /**
     * Single list header. Search states are shown by adding or removing specificSearchHeader,
     * specificHeaderView and emptyResultView inside it, so the ListView's own header count stays
     * fixed.
     */
    private LinearLayout headerContainer;
    private LinearLayout specificHeaderView;
    private View specificSearchHeader;
    private TextView specificCatSearchText;
    private View emptyResultView;
    private TextView emptyTipText;
    private long catId;
    private TextView currentCatText;

    private ListView historyList;
    private SearchHistoryAdapter searchHistoryAdapter;
    private TextView clearHistoryButton;
    private View historyLayout;

    private TopicCategoryInfo categoryInfo;
    private TopicSearchActivity activity;
    /**
     * Keyword of the active search. An empty value means no active search, and then canLoadMore
     * and onLoadMore refuse further pages.
     */
    private String mKey;
    /**
     * Per-instance tag sent with each request and compared in eventHandler, so replies carrying
     * another tag are ignored.
     */
    private String mTag;
    private boolean isLocalSearch = false;
    /**
     * True only between a load-more request and the reply that consumes it. submitSearch clears it
     * so that a late page for an older keyword is dropped.
     */
    private boolean loadingMore;

    private ThemeTitleBar titleBar;
    private ImageButton searchButton;
    private ImageButton backButton;
    private EditText searchEdit;
    private ImageView clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);

        activity = this;
        // Registered before loadInitialTopics sends its first request; onDestroy removes it again.
        EventNotifyCenter.add(TopicEvents.class, eventHandler);

        mTag = String.valueOf(System.currentTimeMillis());
        catId = getIntent().getLongExtra(CAT_ID, 0);
        isLocalSearch = getIntent().getBooleanExtra(LOCAL_TOPIC_SEARCH, false);
        mKey = getIntent().getStringExtra(SEARCH_WORD);

        // Order matters. initTitleBar must create titleBar, the buttons, searchEdit and
        // clearButton before setupListView calls refreshThemeViews and before bindListeners wires
        // the history click to them. The initial request goes last, once every view and listener
        // exists.
        initViews();
        initTitleBar();
        setupListView();
        bindListeners();
        loadInitialTopics();
    }

    /**
     * Finds or inflates views and creates the adapters but attaches nothing. The three header
     * layouts are inflated without a parent so they can later be moved in and out of
     * headerContainer.
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = TopicAdapterFactory.createSearchAdapter(activity);
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);

        headerContainer = new LinearLayout(activity);
        specificHeaderView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.header_view_specific_topic_search, null);
        specificSearchHeader = LayoutInflater.from(activity).inflate(R.layout.header_view_specific_topic_search2, null);
        specificCatSearchText = (TextView) specificSearchHeader.findViewById(R.id.tv_specific_cat_search);
        emptyResultView = LayoutInflater.from(activity).inflate(R.layout.header_resource_search_empty, null);
        emptyTipText = (TextView) emptyResultView.findViewById(R.id.tv_empty_tip);
        currentCatText = (TextView) findViewById(R.id.tv_current_cat_search);
        clearHistoryButton = (TextView) findViewById(R.id.tv_search_history_clear);
        historyLayout = findViewById(R.id.ll_search_history);

        historyList = (ListView) findViewById(R.id.lv_search_history);
        searchHistoryAdapter = new SearchHistoryAdapter(activity);
    }

    private void setupListView() {
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // Pull-to-refresh is turned off; the widget only hosts the list.
        listView.setPullToRefreshEnabled(false);
        // The header is added before setAdapter. The list then wraps the adapter, so item-click
        // positions include this header row.
        listView.getRefreshableView().addHeaderView(headerContainer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(loadMoreHelper);

        // Outside local mode the category-search prompt is shown from the start. In local mode the
        // intent keyword is passed to the adapter as its keyword instead.
        if (!isLocalSearch) {
            headerContainer.addView(specificSearchHeader);
        } else {
            // A null keyword becomes "" so the mKey.length() check further down cannot throw.
            mKey = mKey == null ? "" : mKey;
            if (adapter instanceof TopicSearchWifiAdapter) {
                ((TopicSearchWifiAdapter) adapter).setKeyword(mKey);
            } else if (adapter instanceof TopicSearch2GAdapter) {
                ((TopicSearch2GAdapter) adapter).setKeyword(mKey);
            }
        }

        emptyResultView.setBackgroundColor(ThemeUtils.getColor(activity, R.attr.backgroundDefault));
        emptyTipText.setText("没搜到你想要的？\n在版块中发个帖，许个愿吧！");

        historyList.setAdapter(searchHistoryAdapter);

        // In local mode, history replaces the list only when there is history and the intent
        // keyword is too short to search. A keyword "a" shows history, while "ab" keeps the list
        // because loadInitialTopics will search it.
        if (isLocalSearch) {
            currentCatText.setVisibility(View.GONE);
            List<String> topicSearchHistoryList = SearchHistoryManager.getInstance().getTopicHistory();
            if (!StringUtils.isEmptyList(topicSearchHistoryList) && mKey.length() < 2) {
                showHistoryPage(true);
                searchHistoryAdapter.updateItems(topicSearchHistoryList, true);
            } else {
                showHistoryPage(false);
            }
        } else {
            currentCatText.setVisibility(View.VISIBLE);
        }

        // Needs titleBar and both buttons, which is why initTitleBar runs before this method.
        refreshThemeViews();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i counts the header row, so the item is read from the list's wrapping
                // adapter rather than from adapter. Header rows give no TopicItem and are skipped
                // by the instanceof check.
                Object object = adapterView.getAdapter().getItem(i);
                if (object != null && object instanceof TopicItem) {
                    TopicItem topicData = (TopicItem) object;
                    boolean isVideoTopic = false;
                    // A non-empty voice value is what marks the topic as video when its detail
                    // page is opened.
                    if (!StringUtils.isEmpty(topicData.getVoice())) {
                        isVideoTopic = true;
                    }
                    ActivityLauncher.openTopicDetail(activity, topicData.getPostID(), isVideoTopic);
                    
                    if (isLocalSearch) {
                        StatisticsManager.getInstance().logEvent("enter_topic_detail_in_specific_page");
                    }

                    StatisticsManager.getInstance().logEvent("click_topic_search_result_item");
                }
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page from the start value of the last accepted reply, falling
                // back to "0". For example, a reply carrying start "20" makes this request ask
                // from "20". loadingMore is set so eventHandler treats the reply as an append.
                if (!StringUtils.isEmpty(mKey)) {
                    String start = "0";
                    if (currentTopics != null && currentTopics.start != null) {
                        start = currentTopics.start;
                    }
                    loadingMore = true;
                    TopicRequestManager.getInstance().searchLocalTopics(mTag, isLocalSearch, catId, mKey, start, PAGE_SIZE);
                }
            }

            @Override
            public boolean canLoadMore() {
                // Load-more is allowed only with an active keyword and a positive more value from
                // the last accepted reply; in the other cases the helper is reset and false is
                // returned.
                if (StringUtils.isEmpty(mKey)) {
                    loadMoreHelper.reset();
                    return false;
                }
                if (currentTopics == null) {
                    loadMoreHelper.reset();
                    return false;
                } else {
                    return currentTopics.more > 0 ? true : false;
                }
            }
        });

        // Handed to loadMoreHelper, which is itself installed as the list's scroll listener.
        loadMoreHelper.setOnScrollListener(scrollListener);

        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry resends page "0" only for a keyword of at least two characters, the same
                // minimum submitSearch enforces; otherwise the error view is shown again.
                if (!StringUtils.isEmpty(mKey) && mKey.length() >= 2) {
                    TopicRequestManager.getInstance().searchLocalTopics(mTag, isLocalSearch, catId, mKey, "0", PAGE_SIZE);
                } else {
                    loadingLayout.showError();
                }
            }
        });

        specificCatSearchText.setOnClickListener(specificSearchClickListener);
        specificHeaderView.findViewById(R.id.tv_header_view_specific_cat_search).setOnClickListener(specificSearchClickListener);
        // Setting even a null listener makes the view clickable, so taps on the empty-result
        // header are taken by it instead of reaching the list.
        emptyResultView.setOnClickListener(null);

        searchHistoryAdapter.setHistoryListener(new SearchHistoryAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(String cusKey) {
                // Fills the field from the tapped entry, puts the cursor at its end and runs the
                // same path as the search button, so the entry is recorded in history again.
                searchEdit.setText(cusKey);
                searchEdit.setSelection(cusKey.length());
                clearButton.setVisibility(View.VISIBLE);
                submitSearch();
            }
        });

        searchHistoryAdapter.setDeleteListener(new SearchHistoryAdapter.ItemDeleteListener() {
            @Override
            public void onItemDeleted(int index) {
                // The adapter position is used directly as the manager's index. This relies on the
                // adapter being filled from getTopicHistory in the same order.
                SearchHistoryManager.getInstance().removeTopicHistoryAt(index);
            }
        });

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a two-button confirm dialog on demand, hiding the default message view in
                // favour of the centred one.
                final Dialog dialog = new Dialog(activity, ThemeUtils.getDialogTheme());
                View layout = LayoutInflater.from(activity).inflate(R.layout.include_dialog_two, null);
                layout.findViewById(R.id.tv_msg).setVisibility(View.GONE);
                TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg_gravity_center);
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText(activity.getString(R.string.clear_search_history_tip));
                dialog.setContentView(layout);
                // Not shown while the activity is finishing, since adding a dialog window for a
                // finishing activity can fail.
                if (!activity.isFinishing()) {
                    dialog.show();
                }

                layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirm clears both the stored history and the adapter, then shows the
                        // list directly instead of going through showHistoryPage.
                        dialog.dismiss();
                        SearchHistoryManager.getInstance().clearTopicHistory();
                        searchHistoryAdapter.clearHistory();
                        historyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        currentCatText.setOnClickListener(specificSearchClickListener);
    }

    private void loadInitialTopics() {
        // Only local mode with a keyword of two or more characters searches at startup. Like
        // submitSearch, it shows loading and records the keyword in history, but it leaves the
        // field and keyboard alone.
        if (isLocalSearch && !StringUtils.isEmpty(mKey) && mKey.length() > 1) {
            TopicRequestManager.getInstance().searchLocalTopics(mTag, isLocalSearch, catId, mKey, "0", PAGE_SIZE);
            loadingLayout.showLoading();

            SearchHistoryManager.getInstance().addTopicHistory(mKey);
            List<String> list = SearchHistoryManager.getInstance().getTopicHistory();
            searchHistoryAdapter.updateItems(list, true);
        }

        // the answer for category 64 is kept in categoryInfo
        TopicRequestManager.getInstance().requestCheckCategorySwitch(64);
    }
    
    @Override
    protected void onResume() {
        // Each return to the screen recomputes which panel shows. Non-local mode shows history
        // while no results are listed and focuses an empty field with the keyboard. Local mode
        // only raises the keyboard when it started without a keyword.
        super.onResume();

        if (!isLocalSearch) {
            List<String> topicSearchHistoryList = SearchHistoryManager.getInstance().getTopicHistory();
            // A count of zero means no rows are listed, so coming back after a search that showed
            // results keeps the list.
            if (!StringUtils.isEmptyList(topicSearchHistoryList) && adapter.getCount() <= 0) {
                showHistoryPage(true);
                searchHistoryAdapter.updateItems(topicSearchHistoryList, true);
            } else {
                showHistoryPage(false);
            }

            if (StringUtils.isEmpty(searchEdit.getText())) {
                searchEdit.requestFocus();
                DensityUtils.showKeyboard(searchEdit, 500);
            }
        } else {
            if (StringUtils.isEmpty(mKey) && isLocalSearch) {
                searchEdit.requestFocus();
                DensityUtils.showKeyboard(searchEdit, 500);
            }
        }
    }

    /**
     * Switches between the history panel and the result list. A request to show history is ignored
     * when stored history is empty, so an empty history never hides the list. Hiding the list also
     * makes eventHandler drop replies until it is visible again.
     */
    private void showHistoryPage(boolean isShowRecordPage) {
        if (isShowRecordPage) {
            if (!StringUtils.isEmptyList(SearchHistoryManager.getInstance().getTopicHistory())) {
                listView.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                // Forces the loading layout to content so a spinner or error state does not stay
                // over the history panel.
                loadingLayout.showContent();
            }
        } else {
            historyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so replies arriving after destruction no longer reach this
        // screen's views.
        EventNotifyCenter.remove(eventHandler);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler eventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 624)
        public void onRecvTopicList(String tag, long cat_id, boolean isSucc, String startStr, BbsTopic topicItem) {
            if (tag.equals(mTag)) {
                // Runs for every reply with this screen's tag, before the visibility and category
                // checks, so the list's refresh state is reset even when the reply is then
                // dropped.
                listView.onRefreshComplete();
                
                // Replies are dropped while the history panel hides the list, and also when they
                // are for a category other than catId.
                if (listView.getVisibility() == View.VISIBLE) {
                    if (catId != cat_id)
                        return;
                    // A later page counts only while this search's load-more is pending.
                    if (startStr != null && !startStr.equals("0")) {
                        if (!loadingMore) {
                            return;
                        }
                        // Cleared before the success check, so a failed page also ends the pending
                        // load-more and a later scroll can request it again.
                        loadingMore = false;
                    }

                    // Any failed, null or unsuccessful reply falls to the error branch below.
                    if (isSucc && adapter != null && topicItem != null && topicItem.isSucc()) {
                        if (loadingLayout.getState() != 3) {
                            loadingLayout.showContent();
                        }
                        
                        loadMoreHelper.reset();
                        // These values drive the next onLoadMore request and the next canLoadMore
                        // answer.
                        currentTopics.start = topicItem.start;
                        currentTopics.more = topicItem.more;
                        // A start other than "0" is an appended page: rows are added to
                        // currentTopics and passed to the adapter with false. A "0" or null start
                        // replaces the rows, passes true and scrolls back to the top.
                        if (startStr != null && !startStr.equals("0")) {
                            currentTopics.posts.addAll(topicItem.posts);
                            if (adapter instanceof TopicSearchWifiAdapter) {
                                ((TopicSearchWifiAdapter) adapter).refreshData(topicItem.posts, false);
                            } else if (adapter instanceof TopicSearch2GAdapter) {
                                ((TopicSearch2GAdapter) adapter).addData(topicItem.posts, false);
                            }
                        } else {
                            currentTopics.posts.clear();
                            currentTopics.posts.addAll(topicItem.posts);

                            if (adapter instanceof TopicSearchWifiAdapter) {
                                ((TopicSearchWifiAdapter) adapter).refreshData(topicItem.posts, true);
                            } else if (adapter instanceof TopicSearch2GAdapter) {
                                ((TopicSearch2GAdapter) adapter).addData(topicItem.posts, true);
                            }
                            listView.getRefreshableView().setSelection(0);
                        }

                        // Empty means no rows across all pages accepted for this search. Outside
                        // local mode both category headers are removed so only the empty-result
                        // view shows. Each addView is guarded by indexOfChild because adding a
                        // view that already has a parent throws.
                        if (StringUtils.isEmptyList(currentTopics.posts)) {
                            if (!isLocalSearch) {
                                if (headerContainer.indexOfChild(specificSearchHeader) >= 0) {
                                    headerContainer.removeView(specificSearchHeader);
                                }
                                if (headerContainer.indexOfChild(specificHeaderView) >= 0) {
                                    headerContainer.removeView(specificHeaderView);
                                }
                            }
                            if (headerContainer.indexOfChild(emptyResultView) < 0) {
                                headerContainer.addView(emptyResultView);
                            }

                            if (isLocalSearch) {
                                StatisticsManager.getInstance().logEvent("search_empty_result_specific_page");
                            }

                            StatisticsManager.getInstance().logEvent("click_topic_search_no_result");
                        } else {
                            // With rows, non-local mode swaps the plain category prompt for
                            // specificHeaderView, and any empty-result view is removed.
                            if (!isLocalSearch) {
                                if (headerContainer.indexOfChild(specificSearchHeader) >= 0) {
                                    headerContainer.removeView(specificSearchHeader);
                                }
                                if (headerContainer.indexOfChild(specificHeaderView) < 0) {
                                    headerContainer.addView(specificHeaderView);
                                }
                            }
                            if (headerContainer.indexOfChild(emptyResultView) >= 0) {
                                headerContainer.removeView(emptyResultView);
                            }
                        }
                    } else {
                        // Uses the reply's message, mapped by ErrorMessageUtils with its code,
                        // when there is one; otherwise it uses the generic retry string.
                        String msg = getString(R.string.loading_failed_please_retry);
                        if (topicItem != null && StringUtils.isNotEmpty(topicItem.msg)) {
                            msg = ErrorMessageUtils.getErrorMessage(topicItem.code, topicItem.msg);
                            
                            StatisticsManager.getInstance().logEvent("click_topic_search_to_fast");
                        }

                        ActivityLauncher.showErrorTip(TopicSearchActivity.this, msg);
                        // Only a failed first page turns the whole loading layout into its error
                        // view, whose retry resends page "0". A failed later page, or a reply with
                        // a null start, only reports a load error through loadMoreHelper.
                        if ("0".equals(startStr)) {
                            loadingLayout.showError();
                        } else {
                            loadMoreHelper.showLoadError();
                        }
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 621)
        public void onRecvCheckCatagorySwitch(int areaId, TopicCategoryInfo topicCategoryInfo) {
            // Keeps only the answer for the area requested in loadInitialTopics; answers for other
            // areas are ignored.
            if (64 == areaId) {
                categoryInfo = topicCategoryInfo;
            }
        }
    };

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by the back, clear and search buttons and told apart by view id. Back hides
            // the keyboard before finishing.
            int id = view.getId();

            if (id == R.id.ImageButtonLeft) {
                DensityUtils.hideKeyboard(searchEdit);
                finish();
            } else if (id == R.id.imgClear) {
                clear();
            } else if (id == R.id.imgSearch) {
                submitSearch();

                // Both submit events are logged even when submitSearch rejects a blank or
                // one-character keyword.
                if (isLocalSearch) {
                    StatisticsManager.getInstance().logEvent("click_topic_search_submit_specific_page");
                }
                
                StatisticsManager.getInstance().logEvent("click_topic_search_submit");
            }
        }
    };

    private View.OnClickListener specificSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the category-specific search with the current category, mode and field text.
            // The first event logged depends on which header was tapped; other sources such as
            // currentCatText log only the entry event.
            int id = view.getId();

            if (id == specificCatSearchText.getId()) {
                StatisticsManager.getInstance().logEvent("click_specific_topic_search_empty_result");
            } else if (id == R.id.tv_header_view_specific_cat_search) {
                StatisticsManager.getInstance().logEvent("click_specific_topic_search_have_result");
            }

            DensityUtils.hideKeyboard(searchEdit);
            // Passes the raw field text, not mKey, so text typed but not yet submitted is carried
            // over.
            ActivityLauncher.openSpecificTopicSearch(activity, catId, isLocalSearch, searchEdit.getText().toString());
            StatisticsManager.getInstance().logEvent("enter_specific_topic_search_page");
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // Hides the keyboard as soon as the user starts dragging the list; other scroll states
            // and onScroll do nothing.
            switch (i) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    DensityUtils.hideKeyboard(getWindow().getDecorView());
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };

    private void initTitleBar() {
        // Fills the title bar with the back button and search field layouts, hides its title and
        // wires the controls to toolbarClickListener and the text listeners.
        titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setRightLayoutRes(R.layout.home_searchbar2);

        titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        searchButton = (ImageButton) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(toolbarClickListener);

        backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
        backButton.setOnClickListener(toolbarClickListener);

        clearButton = (ImageView) findViewById(R.id.imgClear);
        clearButton.setOnClickListener(toolbarClickListener);

        searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEdit.setHint("输入帖子名称/关键字");
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only a field that is empty after trimming acts here. It resets mKey, clears the
                // rows, restores the starting headers and shows history if there is any; typing
                // alone never starts a search.
                String key = editable.toString().trim();
                if (key.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // An empty mKey makes canLoadMore and onLoadMore refuse further pages for the
                    // cleared search.
                    mKey = "";
                    if (adapter instanceof TopicSearchWifiAdapter) {
                        ((TopicSearchWifiAdapter) adapter).clear();
                    } else if (adapter instanceof TopicSearch2GAdapter) {
                        ((TopicSearch2GAdapter) adapter).clear();
                    }

                    if (!isLocalSearch) {
                        if (headerContainer.indexOfChild(specificSearchHeader) < 0) {
                            headerContainer.addView(specificSearchHeader);
                        }
                        if (headerContainer.indexOfChild(specificHeaderView) >= 0) {
                            headerContainer.removeView(specificHeaderView);
                        }
                    }
                    if (headerContainer.indexOfChild(emptyResultView) >= 0) {
                        headerContainer.removeView(emptyResultView);
                    }

                    List<String> list = SearchHistoryManager.getInstance().getTopicHistory();
                    // With no history this passes false, leaving the cleared list visible.
                    showHistoryPage(!StringUtils.isEmptyList(list));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's search action submits. Other actions return false so their
                // default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        // In local mode the intent keyword is shown in the field with the cursor at its end. The
        // resulting afterTextChanged call only shows the clear button for a non-blank keyword.
        if (!StringUtils.isEmpty(mKey) && isLocalSearch) {
            searchEdit.setText(mKey);
            searchEdit.setSelection(mKey.length());
        }
    }

    public void clear() {
        // Empties the text and its spans and sets an empty string. Each change passes through
        // afterTextChanged, which resets the search state; focus and the keyboard then return to
        // the field.
        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");
        searchEdit.requestFocus();
        DensityUtils.showKeyboard(searchEdit, 500);
    }

    private void submitSearch() {

        // The text is trimmed first, so " ab " becomes "ab" and passes the two-character minimum.
        // Blank text is ignored silently, while a single character only shows a tip.
        String key = searchEdit.getText().toString().trim();
        if (StringUtils.isEmpty(key)) {
            return;
        } else {
            if (key.length() < 2) {
                ActivityLauncher.showTip(this, "搜索条件必须大于两个字符");
                StatisticsManager.getInstance().logEvent("click_topic_search_word_less_tip");
                return;
            }
        }

        // The new keyword replaces the old, and loadingMore is reset so a load-more page still
        // pending for the previous keyword is discarded.
        mKey = key;
        loadingMore = false;
        if (adapter instanceof TopicSearchWifiAdapter) {
            ((TopicSearchWifiAdapter) adapter).setKeyword(key);
        } else if (adapter instanceof TopicSearch2GAdapter) {
            ((TopicSearch2GAdapter) adapter).setKeyword(key);
        }

        DensityUtils.hideKeyboard(searchEdit);
        // Uses the same mTag as every other request so eventHandler accepts the reply, starting
        // again from page "0".
        TopicRequestManager.getInstance().searchLocalTopics(mTag, isLocalSearch, catId, mKey, "0", PAGE_SIZE);
        loadingLayout.showLoading();

        // The list must be visible again because eventHandler drops replies while the history
        // panel hides it.
        showHistoryPage(false);

        // The keyword is recorded before any reply, so searches that fail stay in history too. The
        // adapter is refreshed from the manager's list rather than edited directly.
        SearchHistoryManager.getInstance().addTopicHistory(mKey);
        List<String> list = SearchHistoryManager.getInstance().getTopicHistory();
        searchHistoryAdapter.updateItems(list, true);
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        // Declares which views take which theme attributes. The skin setter for list rows is added
        // only when the adapter implements GameItemListener.
        super.configureTheme(builder);

        if (adapter != null && adapter instanceof GameItemListener) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.setItemListener((GameItemListener) adapter);
            builder.addSetter(setter);
        }

        builder.backgroundColorById(android.R.id.content, R.attr.backgroundDefault)
                .imageSrc(searchButton, R.attr.drawableTitleSearch)
                .imageSrc(backButton, R.attr.drawableTitleBack)
                .background(searchButton, R.attr.backgroundTitleBarButton)
                .background(backButton, R.attr.backgroundTitleBarButton)
                .backgroundById(R.id.title_bar, R.attr.backgroundTitleBar)
                .backgroundById(R.id.search_back, R.attr.drawableTitleBack)
                .background(searchEdit, R.attr.backgroundSearchView)
                .backgroundColor(emptyResultView, R.attr.backgroundDefault)
                .imageSrc((ImageView) emptyResultView.findViewById(R.id.iv_icon),
                        R.attr.drawableSearchEmpty)
                .textColor((TextView) emptyResultView.findViewById(R.id.tv_empty_tip),
                        R.attr.resource_search_empty_text_color)
                .textColor((TextView) emptyResultView.findViewById(R.id.tv_wish),
                        R.attr.textColorGreen)
                .background(emptyResultView.findViewById(R.id.tv_wish), R.attr.bgJumpWishWell)
                .backgroundColorById(R.id.ll_search_history, R.attr.normalBackgroundTertiary)
                .textColorById(R.id.tv_search_history, R.attr.textColorEighthNew)
                .textColorById(R.id.tv_search_history_clear, R.attr.textColorSearchGreen)
                .compoundDrawableById(R.id.tv_search_history_clear, R.attr.drawableSearchHistoryClear, 1)
                .backgroundColorById(R.id.base_loading_layout, R.attr.backgroundDefault)
                .backgroundColorById(R.id.rly_history_header, R.attr.normalBackgroundNew)
                .backgroundColorById(R.id.tv_header_view_specific_cat_search, R.attr.normalBackgroundNew)
                .compoundDrawableById(R.id.tv_header_view_specific_cat_search, R.attr.drawableSearchCurrent, 2)
                .backgroundColorById(R.id.view_divider, R.attr.splitColorDimNew);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        // After a theme switch the adapter re-binds its rows, and refreshThemeViews repaints the
        // title bar.
        super.onThemeApplied(themeId);
        adapter.notifyDataSetChanged();
        refreshThemeViews();
    }

    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
        // Repaints the title bar only when a dress-up theme is supplied.
        super.applyDressUp(builder, theme);
        if (theme != null) {
            refreshThemeViews();
        }
    }

    private void refreshThemeViews() {
        // With dress-up enabled, the title bar takes the theme's background image and themed icons
        // over a fixed button selector. Otherwise the bar, both icons and both button backgrounds
        // are reset from the current theme attributes.
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme theme = ThemeDressUp.getCurrentHlxTheme();
            applyThemeBackground(theme);
            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, backButton, R.drawable.ic_nav_back);
            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, searchButton, R.drawable.ic_main_search);
        } else {
            titleBar.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBar));
            backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
            backButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));
        }
    }

    private void applyThemeBackground(HlxTheme theme) {
        // Loads the theme's background image into the title bar only when the file exists, with
        // the regular title bar background as the error fallback.
        String path = ThemeDressUp.findBackgroundImage(theme);
        if (FileUtils.fileExists(path)) {
            Config config = Config.defaultConfig();
            config.errorHolder = ThemeUtils.getResourceId(this, R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onFinalImage(Drawable drawable) {
                    // Once the final image is set, a brightness filter is applied to the bar's
                    // background drawable.
                    ThemeDressUp.applyBrightnessFilter(TopicSearchActivity.this, titleBar.getBackground());
                }
            });
        }
    }
}
