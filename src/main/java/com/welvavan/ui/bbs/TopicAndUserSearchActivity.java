/*
 * Runs a search screen: a search field in the title bar, a two-page pager for topic and user
 * results, and a list of past topic searches shown while no search is active. Searches start from
 * the search button, the keyboard's search action or a history entry, and all of them pass through
 * doSearch, which checks the key, records it in the topic history and sends it to the fragment of
 * the selected tab. Emptying the field clears both fragments and brings the history back. The
 * category id and the last accepted key are saved with the instance state, and the text watcher is
 * attached only after any saved view state has been restored.
 */
package com.welvavan.ui.bbs;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.SearchHistoryAdapter;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.List;

/**
 * 该类为搜索页面
 */
public class TopicAndUserSearchActivity extends HTBaseThemeActivity implements TopicSearchFragment.SearchKeyProvider {

    /**
     * Used both as the launching intent extra and as the saved-state key for the category id.
     */
    public static final String EXTRA_CAT_ID = "cat_id";
    /**
     * Only used as a saved-state key for mKey; onCreate does not read it from the intent.
     */
    public static final String EXTRA_SEARCH_WORD = "search_word";

    /**
     * Pager positions, so they double as adapter indexes in getItem, getPageTitle and currentTab.
     */
    public static final int TAB_TOPIC = 0;
    public static final int TAB_USER = 1;

    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;

    private ThemeTitleBar titleBar;
    private ImageButton backButton;
    private EditText searchEditText;
    private ImageView clearIcon;
    private ImageButton searchButton;

    /**
     * Falls back to 0 when the launching intent carries no category id.
     */
    private long catId;

    private TextView specificSearchView;

    private ListView historyListView;
    private SearchHistoryAdapter historyAdapter;

    private View historyLayout;
    private TextView clearHistoryView;

    /**
     * Last key accepted by doSearch (two or more characters after trimming); null until the first
     * accepted search, and while null onResume may show the history list.
     */
    private String mKey;
    /**
     * Holds this activity for the anonymous listeners, which need it as a Context and for
     * launching.
     */
    private TopicAndUserSearchActivity activity;

    private TopicSearchFragment topicFragment;
    private UserSearchFragment userFragment;
    /**
     * Kept in step by the tab strip's page listener and read only by doSearch; switching tabs
     * alone does not repeat a search on the new page.
     */
    private int currentTab = TAB_TOPIC;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so a field holding only spaces counts as empty and takes the clearing
            // branch.
            String key = s.toString().trim();
            if (key.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the search bar, so the text
                // does not shift when it toggles.
                clearIcon.setVisibility(View.INVISIBLE);

                topicFragment.clearSearch();
                userFragment.clearSearch();
                // showHistoryPage checks the history again, so passing true here still leaves the
                // list hidden when no topic history exists.
                showHistoryPage(!StringUtils.isEmptyList(SearchHistoryManager.getInstance().getTopicHistory()));
            }
        }
    };

    private View.OnClickListener specificSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == specificSearchView.getId()) {
                StatisticsManager.getInstance().trackEvent("click_specific_topic_search_empty_result");
            } else if (id == R.id.tv_header_view_specific_cat_search) {
                StatisticsManager.getInstance().trackEvent("click_specific_topic_search_have_result");
            }

            DensityUtils.hideKeyboard(searchEditText);
            String key = searchEditText.getText().toString().trim();
            // Opens a separate topic search limited to catId, carrying over whatever is typed,
            // including an empty or one-character key that doSearch would reject.
            ActivityLauncher.startTopicSearch(activity, catId, true, key);
            StatisticsManager.getInstance().trackEvent("enter_specific_topic_search_page");
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.ImageButtonLeft) {
                DensityUtils.hideKeyboard(searchEditText);
                finish();
            } else if (vId == R.id.imgClear) {
                clear();
            } else if (vId == R.id.imgSearch) {
                doSearch();
                // The submit event is tracked even when doSearch returned early or showed the
                // too-short toast.
                StatisticsManager.getInstance().trackEvent("click_topic_search_submit");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_user_search);
        activity = this;

        // A restored bundle wins over the intent; a fresh start reads only the category id,
        // leaving mKey null.
        if (savedInstanceState != null) {
            catId = savedInstanceState.getLong(EXTRA_CAT_ID);
            mKey = savedInstanceState.getString(EXTRA_SEARCH_WORD);
        } else {
            catId = getIntent().getLongExtra(EXTRA_CAT_ID, 0);
        }

        // Order matters: initTitleBar binds clearIcon and the title bar buttons, and initViews
        // creates historyAdapter, both of which initHistoryList and applyTheme use before
        // bindListeners wires everything.
        initTitleBar();
        initViews();
        initHistoryList();
        bindListeners();
        // On a restore the watcher is attached in onRestoreInstanceState instead, after the
        // EditText has got its saved text back.
        if (savedInstanceState == null) {
            addTextWatcher();
        }
    }

    private void initViews() {
        specificSearchView = (TextView) findViewById(R.id.tv_header_view_specific_cat_search);

        clearHistoryView = (TextView) findViewById(R.id.tv_search_history_clear);
        historyLayout = findViewById(R.id.ll_search_history);
        historyListView = (ListView) findViewById(R.id.lv_search_history);
        historyAdapter = new SearchHistoryAdapter(activity);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        viewPager = (SelectedViewPager) findViewById(R.id.view_pager);
    }

    private void initHistoryList() {
        historyListView.setAdapter(historyAdapter);
        // Covers a restore where an accepted key existed, so the clear icon matches the restored
        // text without the watcher having run.
        if (StringUtils.isNotEmpty(mKey)) {
            clearIcon.setVisibility(View.VISIBLE);
        }
        applyTheme();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // super has already put the saved text back into the EditText, so attaching the watcher
        // only now keeps that restore from triggering afterTextChanged.
        addTextWatcher();

        if (StringUtils.isNotEmpty(mKey)) {
            // Repeats the search, but doSearch reads the restored field text rather than mKey.
            doSearch();
        }
    }

    private void addTextWatcher() {
        searchEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public String getSearchKey() {
        // Returns an empty string before initTitleBar has bound the field, never null.
        String key = "";
        if (searchEditText != null) {
            key = searchEditText.getText().toString().trim();
        }
        return key;
    }

    private void bindListeners() {
        specificSearchView.setOnClickListener(specificSearchClickListener);

        historyAdapter.setHistoryListener(new SearchHistoryAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(String cusKey) {
                // setText also fires the text watcher once it is attached; a non-empty entry only
                // makes it show the clear icon again.
                searchEditText.setText(cusKey);
                searchEditText.setSelection(cusKey.length());
                clearIcon.setVisibility(View.VISIBLE);

                doSearch();
            }
        });
        historyAdapter.setDeleteListener(new SearchHistoryAdapter.ItemDeleteListener() {
            @Override
            public void onItemDeleted(int position) {
                // Only the stored history is changed here by position; updating the list rows is
                // left to the adapter.
                SearchHistoryManager.getInstance().removeTopicHistoryAt(position);
            }
        });
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity, ThemeUtils.getDialogStyle());
                View view = LayoutInflater.from(activity).inflate(R.layout.include_dialog_two, null);
                // The dialog layout carries two message views; the default one is hidden and the
                // centred one shows the prompt.
                view.findViewById(R.id.tv_msg).setVisibility(View.GONE);
                TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg_gravity_center);
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(activity.getString(R.string.clear_search_history_tip));

                dialog.setContentView(view);
                // Showing a dialog on a finishing activity would fail to attach a window, so it is
                // skipped then.
                if (!activity.isFinishing()) {
                    dialog.show();
                }

                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });

                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // Stored history, adapter rows and the visible panel are cleared together
                        // so onResume cannot bring back stale entries.
                        SearchHistoryManager.getInstance().clearTopicHistory();
                        historyAdapter.clearHistory();
                        historyLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // Each call builds a new fragment and overwrites the matching field, which
                // doSearch and the text watcher rely on; any position other than the two tabs
                // returns null, though getCount never asks for one.
                BaseLoadingFragment fragment = null;
                switch (position) {
                    case TAB_TOPIC:
                        topicFragment = TopicSearchFragment.newInstance(catId);
                        fragment = topicFragment;
                        break;
                    case TAB_USER:
                        userFragment = new UserSearchFragment();
                        fragment = userFragment;
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                CharSequence title;
                switch (position) {
                    case TAB_TOPIC:
                        title = "帖子";
                        break;
                    case TAB_USER:
                        title = "用户";
                        break;
                    default:
                        title = super.getPageTitle(position);
                }

                return title;
            }


            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                super.restoreState(state, loader);
                // Re-bind the fragment references after the pager restored them
                topicFragment = (TopicSearchFragment) getPosFragment(TAB_TOPIC);
                userFragment = (UserSearchFragment) getPosFragment(TAB_USER);
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTab = position;

                // The category-limited search entry only applies to topics, so it is hidden on the
                // user page.
                if (position == TAB_TOPIC) {
                    specificSearchView.setVisibility(View.VISIBLE);
                } else {
                    specificSearchView.setVisibility(View.GONE);
                }
            }
        });
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setAllCaps(true);
        tabStrip.setTextBold(true);
        tabStrip.setUnderlineColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getColor(this, R.attr.textColorSecondaryNew));
        tabStrip.setSelectedTextColorResource(R.color.color_text_green);
        tabStrip.setDividerColor(ThemeUtils.getColor(this, R.attr.splitColorDimNew));

        // Rounded ends come from a radius of half the height; a 6 px indicator gets radius 3, and
        // an odd 7 px one gets 3 by integer division.
        final int indicatorHeight = DensityUtils.dipToPx(this, 3);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorRadius(indicatorHeight / 2);
        tabStrip.setUnderlineHeight(1);

        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        List<String> topicSearchHistoryList = SearchHistoryManager.getInstance().getTopicHistory();
        // History appears only when there is some and no search has been accepted yet; after a
        // search, returning to the screen keeps the results in view.
        if (!StringUtils.isEmptyList(topicSearchHistoryList) && !StringUtils.isNotEmpty(mKey)) {
            showHistoryPage(true);
            historyAdapter.updateItems(topicSearchHistoryList, true);
        } else {
            showHistoryPage(false);
        }
        // Delayed by 500 ms to let the window come back first; a field that already holds text
        // gets neither focus nor keyboard.
        if (StringUtils.isEmpty(searchEditText.getText())) {
            searchEditText.requestFocus();
            DensityUtils.showKeyboardDelayed(searchEditText, 500);
        }
    }

    private void showHistoryPage(boolean isShowRecordPage) {
        // true only reveals the panel when topic history exists, otherwise it leaves visibility as
        // it was; false always hides it.
        if (isShowRecordPage) {
            if (!StringUtils.isEmptyList(SearchHistoryManager.getInstance().getTopicHistory())) {
                historyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
        // The left and centre layouts are inflated into the title bar first, so the buttons and
        // the field below are looked up inside it.
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setCenterLayoutRes(R.layout.home_searchbar2);
        titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        searchButton = (ImageButton) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(clickListener);

        backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
        backButton.setOnClickListener(clickListener);

        // Looked up on the whole activity rather than the title bar.
        clearIcon = (ImageView) findViewById(R.id.imgClear);
        clearIcon.setOnClickListener(clickListener);

        searchEditText = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEditText.setHint("输入帖子名称/关键字");
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false so the
                // EditText handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }

    public void clear() {
        // Clearing the text fires the watcher (once attached), which empties both fragments and
        // may show the history again.
        searchEditText.getEditableText().clear();
        searchEditText.getEditableText().clearSpans();
        searchEditText.setText("");
        searchEditText.requestFocus();
        DensityUtils.showKeyboardDelayed(searchEditText, 500);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_CAT_ID, catId);
        // mKey may be null here; getString then gives null back on restore, so no search is
        // repeated.
        outState.putString(EXTRA_SEARCH_WORD, mKey);
    }

    private void doSearch() {
        String key = searchEditText.getText().toString().trim();
        // An empty or all-blank field is ignored silently, while a single character gets a toast:
        // "a" shows the toast, "ab" is accepted.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        if (key.length() < 2) {
            ActivityLauncher.showToast(this, "搜索条件必须大于两个字符");
            StatisticsManager.getInstance().trackEvent("click_topic_search_word_less_tip");
        } else {
            // mKey changes only on an accepted key, so a rejected one leaves the previous key in
            // saved state.
            mKey = key;
            DensityUtils.hideKeyboard(searchEditText);
            showHistoryPage(false);

            // The list is read again after the add so the adapter shows the history exactly as the
            // manager now stores it.
            SearchHistoryManager.getInstance().addTopicHistory(mKey);
            List<String> list = SearchHistoryManager.getInstance().getTopicHistory();
            historyAdapter.updateItems(list, true);

            // Only the visible tab's fragment receives the key; the other keeps its previous
            // results until searched while selected.
            if (currentTab == TAB_TOPIC) {
                topicFragment.search(mKey);
            } else {
                userFragment.search(mKey);
            }
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        // historyAdapter stays null until initViews runs, so the list skin setter is registered
        // only once it exists.
        if (historyAdapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(historyListView);
            setter.bindAdapter(historyAdapter);
            builder.addSetter(setter);
        }
        builder.setBackgroundColorById(android.R.id.content, R.attr.backgroundDefault)
                .setImageDrawable(searchButton, R.attr.drawableTitleSearch)
                .setImageDrawable(backButton, R.attr.drawableTitleBack)
                .setBackground(searchButton, R.attr.backgroundTitleBarButton)
                .setBackground(backButton, R.attr.backgroundTitleBarButton)
                .setBackgroundById(R.id.title_bar, R.attr.backgroundTitleBar)
                .setBackgroundById(R.id.search_back, R.attr.drawableTitleBack)
                .setBackground(searchEditText, R.attr.backgroundSearchView)
                .setBackgroundColor(specificSearchView, R.attr.backgroundDefault)
                .setBackgroundColorById(R.id.tv_header_view_specific_divider, R.attr.normalBgPrimary)
                .setBackgroundColorById(R.id.ll_search_history, R.attr.normalBackgroundTertiary)
                .setTextColorById(R.id.tv_search_history, R.attr.textColorEighthNew)
                .setTextColorById(R.id.tv_search_history_clear, R.attr.textColorSearchGreen)
                .setCompoundDrawableById(R.id.tv_search_history_clear, R.attr.drawableSearchHistoryClear, 1)
                .setBackgroundColorById(R.id.rl_search_content, R.attr.backgroundDefault)
                .setBackgroundColorById(R.id.rly_history_header, R.attr.normalBackgroundNew)
                .setBackgroundColorById(R.id.tv_header_view_specific_cat_search, R.attr.normalBackgroundNew)
                .setCompoundDrawableById(R.id.tv_header_view_specific_cat_search, R.attr.drawableSearchCurrent, 2)
                .setBackgroundColorById(R.id.view_divider, R.attr.splitColorDimNew);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        applyTheme();
    }

    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
        super.applyDressUp(builder, theme);
        // A null theme skips the extra title bar pass and leaves only what the base class applied.
        if (theme != null) {
            applyTheme();
        }
    }

    private void applyTheme() {
        // Dress-up mode draws the title bar from the theme's image and uses fixed button
        // drawables; otherwise background and icons are resolved from the current theme
        // attributes.
        if (ThemeDressUp.isDressUpEnabled()) {
            HlxTheme theme = ThemeDressUp.getCurrentTheme();

            applyTitleBarBackground(theme);

            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.setTitleButtonIcon(this, backButton, R.drawable.ic_nav_back);

            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.setTitleButtonIcon(this, searchButton, R.drawable.ic_main_search);
        } else {
            titleBar.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBar));

            backButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleBack));
            backButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));

            searchButton.setImageDrawable(ThemeUtils.getDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getResourceId(this, R.attr.backgroundTitleBarButton));
        }
    }

    private void applyTitleBarBackground(HlxTheme theme) {
        String path = ThemeDressUp.findBackgroundImage0(theme);
        // With no image file at the path, the title bar keeps its existing background and the
        // status bar is not changed.
        if (FileUtils.exists(path)) {
            Config config = Config.defaultConfig();
            // If loading the image fails, the title bar falls back to the attribute-based
            // background.
            config.errorHolder = ThemeUtils.getResourceId(this, R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onFinalImage(Drawable d) {
                    // Runs only once the final image arrives, so the status bar copies the loaded
                    // title bar background rather than the one shown earlier.
                    ThemeDressUp.setStatusBarBackground(TopicAndUserSearchActivity.this, titleBar.getBackground());
                }
            });
        }
    }
}
