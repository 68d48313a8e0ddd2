/*
 * Shows topic search results for one category id, filled in asynchronously. A host calls search
 * with a keyword, which asks TopicRequestManager for the first page, tagged with this instance's
 * mTag, and shows loading. Responses arrive through callbackHandler, which is registered in
 * onCreateView and removed in onDestroyView. The handler filters responses by tag and category,
 * keeps the page cursor and the posts gathered so far in topicData, feeds whichever of two adapter
 * types the factory built, and swaps views inside one list header between a prompt, a results
 * header and an empty-result view. LoadMoreScrollListener asks canLoadMore and calls onLoadMore,
 * which requests the next page from topicData.start.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.res.R;
import com.welvavan.data.topic.TopicCategoryInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.ActivityLauncher;

/**
 * 帖子的搜索页面
 */
public class TopicSearchFragment extends BaseLoadingFragment {
    /**
     * Bundle keys: CAT_ID_ARG is read from both the fragment arguments and saved state, while
     * SEARCH_WORD_ARG is only ever written to saved state.
     */
    public static final String CAT_ID_ARG = "cat_id";
    public static final String SEARCH_WORD_ARG = "search_word";
    /**
     * Page size passed with the first-page request and with every load-more request.
     */
    private static final int PAGE_SIZE = 20;

    protected PullToRefreshListView listView;
    protected LoadMoreScrollListener loadMoreHelper;
    /**
     * Built by TopicAdapterFactory; keyword, data and clear calls below reach it only if it is a
     * TopicSearchWifiAdapter or a TopicSearch2GAdapter.
     */
    private BaseAdapter adapter = null;
    /**
     * Created up front and never reassigned, so the null checks on it in the load-more listener
     * pass; the response handler updates only its start, more and posts fields.
     */
    private BbsTopic topicData = new BbsTopic();

    private View mContent;
    private Activity mActivity;

    private long catId;
    /**
     * Mirrors setUserVisibleHint; failure notices are shown only while this is true.
     */
    private boolean userVisible;
    /**
     * Timestamp string set in each onCreate and sent with every search request; the handler drops
     * responses whose tag differs, so results requested by another instance are ignored.
     */
    private String mTag;
    private String mKey;
    /**
     * Set when a load-more request is sent and cleared by search and by an accepted later page; a
     * later-page response that arrives while this is false is dropped, so a page for an old
     * keyword is not appended after a new search.
     */
    private boolean loadingMore;

    /**
     * Single container added as the list header; the prompt, results header and empty-result view
     * are swapped inside it instead of adding or removing ListView headers.
     */
    private LinearLayout headerContainer;
    private View headerDivider;
    private LinearLayout specificHeaderView;
    private View specificSearchHeaderView;
    private TextView specificCatSearchText;

    private View emptyResultView;
    private TextView emptyTipText;

    private TopicCategoryInfo categoryInfo;
    /**
     * Host activity when it implements SearchKeyProvider, otherwise null.
     */
    private SearchKeyProvider searchKeyProvider;

    /**
     * Only catId goes into the arguments; the keyword arrives later through search.
     */
    public static TopicSearchFragment newInstance(long catId) {
        TopicSearchFragment fragment = new TopicSearchFragment();
        Bundle args = new Bundle();
        args.putLong(CAT_ID_ARG, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        // A fresh start reads catId from the arguments (0 if absent); a recreation restores catId
        // and the keyword written in onSaveInstanceState.
        if (savedInstanceState == null) {
            catId = this.getArguments().getLong(CAT_ID_ARG, 0L);
        } else {
            catId = savedInstanceState.getLong(CAT_ID_ARG);
            mKey = savedInstanceState.getString(SEARCH_WORD_ARG);
        }

        mTag = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A host that does not implement the interface leaves searchKeyProvider null, and the
        // header click then falls back to mKey.
        try {
            searchKeyProvider = (SearchKeyProvider) activity;
        } catch (ClassCastException cce) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.fragment_topic_search, container, false);
        // The handler touches listView and the header views, which exist from this point until
        // onDestroyView removes the registration.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        // initViews creates the views and adapter, and setupViews then wires them together, so
        // this order is needed.
        initViews();
        showContent();
        setupViews();

        setTitleBarVisible(false);
        // The reply is handled by onRecvCheckCategorySwitch, which keeps the info only when its
        // category id is also 64.
        TopicRequestManager.getInstance().requestCheckCategorySwitch(64);

        return mContent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_WORD_ARG, mKey);
        outState.putLong(CAT_ID_ARG, catId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void initViews() {
        listView = (PullToRefreshListView) mContent.findViewById(R.id.list);
        adapter = TopicAdapterFactory.createSearchAdapter(mActivity);
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());

        headerContainer = new LinearLayout(mActivity);

        // Header views are inflated with no parent so they can be added to headerContainer later.
        specificHeaderView =
                (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.header_view_specific_topic_search, null);
        specificSearchHeaderView =
                LayoutInflater.from(mActivity).inflate(R.layout.header_view_specific_topic_search2, null);
        specificCatSearchText = (TextView) specificSearchHeaderView.findViewById(R.id.tv_specific_cat_search);

        emptyResultView = LayoutInflater.from(mActivity).inflate(R.layout.header_resource_search_empty, null);
        emptyTipText = (TextView) emptyResultView.findViewById(R.id.tv_empty_tip);

        headerDivider = specificHeaderView.findViewById(R.id.tv_header_view_specific_divider);
    }

    private void setupViews() {
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        listView.setPullToRefreshEnabled(false);
        // Adding the header before setAdapter matters on older ListView versions, which rejected
        // addHeaderView once an adapter was set.
        listView.getRefreshableView().addHeaderView(headerContainer);
        listView.setAdapter(adapter);
        // loadMoreHelper takes the list's scroll listener slot, so the keyboard-hiding
        // scrollListener is handed to loadMoreHelper further down instead of being set on the
        // list.
        listView.setOnScrollListener(loadMoreHelper);

        // The initial header shows only the prompt view until the first results arrive.
        headerContainer.addView(specificSearchHeaderView);

        emptyResultView.setBackgroundColor(ThemeUtils.getColor(mActivity, R.attr.backgroundDefault));
        emptyTipText.setText("没搜到你想要的？\n在版块中发个帖，许个愿吧！");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the parent's adapter rather than the field: with a header added, ListView
                // wraps the adapter, so position counts the header, and the header row yields no
                // TopicItem.
                final Object data = parent.getAdapter().getItem(position);
                if (data instanceof TopicItem) {
                    TopicItem topicData = (TopicItem) data;
                    boolean isVideoTopic = false;
                    // A non-empty voice field marks the topic as a video topic for the detail
                    // page.
                    if (!StringUtils.isEmpty(topicData.getVoice())) {
                        isVideoTopic = true;
                    }
                    ActivityLauncher.openTopicDetail(mActivity, topicData.getPostID(), isVideoTopic);
                    StatisticsManager.getInstance().sendEvent("click_topic_search_result_item");
                }
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Runs only with a keyword and a cursor; loadingMore is set before the request so
                // that the handler accepts the later page.
                if (!StringUtils.isEmpty(mKey) && topicData != null && topicData.start != null) {
                    loadingMore = true;
                    TopicRequestManager.getInstance()
                            .searchLocalTopics(mTag, false, catId, mKey, topicData.start, PAGE_SIZE);
                }
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoadMore;
                // With no keyword, load-more is refused and the helper's state is reset.
                if (StringUtils.isEmpty(mKey) || topicData == null) {
                    canLoadMore = false;
                    loadMoreHelper.reset();
                } else {
                    // A positive more value from the last response allows the next page.
                    canLoadMore = topicData.more > 0;
                }
                return canLoadMore;
            }
        });
        loadMoreHelper.setOnScrollListener(scrollListener);

        specificCatSearchText.setOnClickListener(specificSearchClickListener);
        specificHeaderView.findViewById(R.id.tv_header_view_specific_cat_search)
                .setOnClickListener(specificSearchClickListener);
        // In Android, setting even a null listener marks the view clickable, so taps on the
        // empty-result view are consumed by it.
        emptyResultView.setOnClickListener(null);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retries only for a keyword of at least two characters, restarting at cursor "0";
        // otherwise the error state is shown again.
        if (!StringUtils.isEmpty(mKey) && mKey.length() >= 2) {
            TopicRequestManager.getInstance().searchLocalTopics(mTag, false, catId, mKey, "0", PAGE_SIZE);
        } else {
            showError();
        }
    }

    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);

        // The list skin setter is added only when the adapter implements GameItemListener.
        if (adapter instanceof GameItemListener) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.setItemListener((GameItemListener) adapter);
            builder.addSetter(setter);
        }
        builder.viewBackground(R.id.list, R.attr.normalBackgroundNew)
                .imageResource((ImageView) emptyResultView.findViewById(R.id.iv_icon), R.attr.drawableSearchEmpty)
                .textColor((TextView) emptyResultView.findViewById(R.id.tv_empty_tip), R.attr.resource_search_empty_text_color)
                .textColor((TextView) emptyResultView.findViewById(R.id.tv_wish), R.attr.textColorGreen)
                .backgroundDrawable(emptyResultView.findViewById(R.id.tv_wish), R.attr.bgJumpWishWell)
                .backgroundColor(headerDivider, R.attr.normalBgPrimary)
                .textColor(specificCatSearchText, R.attr.textColorTertiaryNew)
                .backgroundColor(specificCatSearchText, R.attr.topic_search_specific_cat_bg)
                .compoundDrawable(specificCatSearchText, R.attr.topic_search_specific_cat_logo, 2);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);

        // Redraws rows so that they pick up the new theme colours.
        adapter.notifyDataSetChanged();
    }

    /**
     * For example, search("ab") sends (mTag, false, catId, "ab", "0", 20) and shows loading;
     * clearing loadingMore first makes any pending load-more response be dropped.
     */
    public void search(String keyword) {
        mKey = keyword;
        loadingMore = false;
        if (adapter instanceof TopicSearchWifiAdapter) {
            ((TopicSearchWifiAdapter) adapter).setKeyword(keyword);
        } else if (adapter instanceof TopicSearch2GAdapter) {
            ((TopicSearch2GAdapter) adapter).setKeyword(keyword);
        }
        TopicRequestManager.getInstance().searchLocalTopics(mTag, false, catId, mKey, "0", PAGE_SIZE);
        showLoading();
    }

    /**
     * Returns the header to the prompt alone; topicData keeps its cursor, but with mKey null
     * canLoadMore refuses further pages.
     */
    public void clearSearch() {
        mKey = null;
        if (adapter instanceof TopicSearchWifiAdapter) {
            ((TopicSearchWifiAdapter) adapter).clear();
        } else if (adapter instanceof TopicSearch2GAdapter) {
            ((TopicSearch2GAdapter) adapter).clear();
        }
        // Each indexOfChild check keeps a view in the container at most once.
        if (headerContainer.indexOfChild(specificSearchHeaderView) < 0) {
            headerContainer.addView(specificSearchHeaderView);
        }
        if (headerContainer.indexOfChild(specificHeaderView) >= 0) {
            headerContainer.removeView(specificHeaderView);
        }
        if (headerContainer.indexOfChild(emptyResultView) >= 0) {
            headerContainer.removeView(emptyResultView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Any touch-driven scroll hides the soft keyboard.
                    DensityUtils.hideKeyboard(mActivity.getWindow().getDecorView());
                    break;
            }
        }
    };

    /**
     * Shared by the prompt text and the results header button; each sends its own statistics
     * event, then both open a category-specific search.
     */
    private View.OnClickListener specificSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == specificCatSearchText.getId()) {
                StatisticsManager.getInstance().sendEvent("click_specific_topic_search_empty_result");
            } else if (id == R.id.tv_header_view_specific_cat_search) {
                StatisticsManager.getInstance().sendEvent("click_specific_topic_search_have_result");
            }
            // The host's current search key wins over mKey when a provider is attached.
            String key = mKey;
            if (searchKeyProvider != null) {
                key = searchKeyProvider.getSearchKey();
            }

            ActivityLauncher.openTopicSearch(mActivity, catId, true, key);
            StatisticsManager.getInstance().sendEvent("enter_specific_topic_search_page");
        }
    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 624)
        public void onRecvTopicList(String tag, long catID, boolean succ, String start, BbsTopic info) {
            // Called for every response, before the tag check, so the list's refresh state ends
            // even for ignored responses.
            listView.onRefreshComplete();
            // Only responses for this instance's tag and category are handled.
            if (tag.equals(mTag) && catId == catID) {
                // A later page counts only while this search's load-more is pending.
                if (start != null && !start.equals("0")) {
                    if (!loadingMore) {
                        return;
                    }
                    loadingMore = false;
                }
                if (succ && adapter != null) {
                    showContent();
                    // On success the load-more state is reset, and the cursor and more flag are
                    // replaced by the response's values.
                    loadMoreHelper.reset();
                    topicData.start = info.start;
                    topicData.more = info.more;
                    // A start other than "0" means a later page, which is appended; "0" is a first
                    // page, which replaces the posts and scrolls to the top.
                    if (start != null && !start.equals("0")) {
                        topicData.posts.addAll(info.posts);
                        if (adapter instanceof TopicSearchWifiAdapter) {
                            ((TopicSearchWifiAdapter) adapter).refreshData(info.posts, false);
                        } else if (adapter instanceof TopicSearch2GAdapter) {
                            ((TopicSearch2GAdapter) adapter).addData(info.posts, false);
                        }

                    } else {
                        topicData.posts.clear();
                        topicData.posts.addAll(info.posts);
                        if (adapter instanceof TopicSearchWifiAdapter) {
                            ((TopicSearchWifiAdapter) adapter).refreshData(info.posts, true);
                        } else if (adapter instanceof TopicSearch2GAdapter) {
                            ((TopicSearch2GAdapter) adapter).addData(info.posts, true);
                        }
                        listView.getRefreshableView().setSelection(0);
                    }

                    // The check looks at all posts shown so far, for first and later pages alike.
                    if (StringUtils.isEmptyList(topicData.posts)) {
                        // No posts at all: the prompt gives way to the empty-result view and a
                        // no-result event is sent.
                        if (headerContainer.indexOfChild(specificSearchHeaderView) >= 0) {
                            headerContainer.removeView(specificSearchHeaderView);
                        }

                        if (headerContainer.indexOfChild(emptyResultView) < 0) {
                            headerContainer.addView(emptyResultView);
                        }
                        StatisticsManager.getInstance().sendEvent("click_topic_search_no_result");
                    } else {
                        // With posts: the prompt and empty-result view are removed and the results
                        // header is shown.
                        if (headerContainer.indexOfChild(specificSearchHeaderView) >= 0) {
                            headerContainer.removeView(specificSearchHeaderView);
                        }
                        if (headerContainer.indexOfChild(specificHeaderView) < 0) {
                            headerContainer.addView(specificHeaderView);
                        }

                        if (headerContainer.indexOfChild(emptyResultView) >= 0) {
                            headerContainer.removeView(emptyResultView);
                        }
                    }

                } else {
                    // The default text is replaced by a message built from the response's code and
                    // msg when the response carries one.
                    if (userVisible) {
                        String msg = getResources().getString(R.string.loading_failed_please_retry);
                        if (info != null && StringUtils.isNotEmpty(info.msg)) {
                            msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                            StatisticsManager.getInstance().sendEvent("click_topic_search_to_fast");
                        }
                        ActivityLauncher.showNotice(mActivity, msg);
                    }

                    // When getState() returns 0 the whole page shows the error; otherwise only the
                    // load-more footer does.
                    if (getState() == 0) {
                        showError();
                    } else {
                        loadMoreHelper.showLoadError();
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 621)
        public void onRecvCheckCategorySwitch(int categoryId, TopicCategoryInfo info) {
            if (64 == categoryId) {
                // The info is stored only for category 64, the id requested in onCreateView.
                categoryInfo = info;
            }
        }
    };

    /**
     * Implemented by a host activity; getSearchKey is read at click time, not cached.
     */
    public interface SearchKeyProvider {
        String getSearchKey();
    }
}
