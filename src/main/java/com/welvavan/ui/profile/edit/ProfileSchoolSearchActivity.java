/*
 * Searches school names with paged results and returns the chosen name under
 * "request_school_result". Typing at least 2 trimmed characters, or pressing the IME search action
 * or search icon, requests page one from ProfileApi with SEARCH_REQUEST_ID as the tag. Responses
 * arrive as message 1289 through EventNotifyCenter: page one replaces searchResult and the adapter
 * data, and later pages are appended as the list scrolls while more is positive. The handler is
 * registered in onCreate and removed in onDestroy. The title bar is re-themed by applyTheme, which
 * runs from initList, onThemeApplied and applyDressUp.
 */
package com.welvavan.ui.profile.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.profile.edit.SearchSchool;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.game.ResourceSearchEmptyTitle;
import com.welvavan.ui.itemadapter.profile.edit.SchoolSearchAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;

public class ProfileSchoolSearchActivity extends HTBaseThemeActivity {

    public static final String HINT_KEY = "hint";

    private final String TAG = "ProfileSchoolSearchActivity";

    private ListView mListView;
    /**
     * List header that holds the empty-result title only when page one has no schools; otherwise
     * it is empty.
     */
    private LinearLayout headerContainer;
    private Context mContext;
    private final int PAGE_SIZE = 20;
    /**
     * Sent with every request and compared in the callback, so results carrying other tags are
     * ignored.
     */
    private final int SEARCH_REQUEST_ID = 52;
    private String hintText;

    private LoadMoreScrollListener listLoader;
    private ResourceSearchEmptyTitle emptyTitle;
    private SchoolSearchAdapter schoolAdapter;

    private ThemeTitleBar titleBar;
    private ImageButton backButton;
    private ImageView searchButton;
    private EditText searchEdit;
    private ImageView clearButton;
    /**
     * The keyword of the latest request; paging reuses it, and an empty value stops load-more.
     */
    private String searchKeyword;
    /**
     * Accumulated results across pages; its start is the offset for the next request, and null
     * means there is no active result.
     */
    private SearchSchool searchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_school_search);
        mContext = this;

        // Registered before any request is sent, so no response can arrive before a handler
        // exists.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        // After recreation, the hint comes from the saved state written in onSaveInstanceState
        // instead of the intent.
        if (savedInstanceState == null) {
            hintText = getIntent().getStringExtra(HINT_KEY);
        } else {
            hintText = savedInstanceState.getString(HINT_KEY);
        }

        // Views must exist before initListeners wires them, and initList needs headerContainer and
        // emptyTitle from initViews. The text watcher touches headerContainer and schoolAdapter,
        // but only after a text change.
        initTitleBarViews();
        initViews();
        initListeners();
        initList();
    }

    private void initTitleBarViews() {
        titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setRightLayoutRes(R.layout.home_searchbar2);
        titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        searchButton = (ImageView) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(clickListener);

        backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
        backButton.setOnClickListener(clickListener);

        clearButton = (ImageView) findViewById(R.id.imgClear);
        clearButton.setOnClickListener(clickListener);

        searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEdit.setHint(hintText);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                // Each change that leaves 2 or more trimmed characters sends a new page-one
                // request, so typing "abc" requests "ab" and then "abc".
                if (key.length() >= 2) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchWithKeyword(key);
                } else if (key.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // Empty text resets the keyword, header, results and adapter, the same state
                    // clear() leaves.
                    clearButton.setVisibility(View.INVISIBLE);
                    searchKeyword = "";
                    headerContainer.removeAllViews();
                    searchResult = null;
                    schoolAdapter.clearData();
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other IME actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.lv_fuzzy_list);
        listLoader = new LoadMoreScrollListener(mListView);

        headerContainer = new LinearLayout(mContext);
        emptyTitle = new ResourceSearchEmptyTitle(mContext);
    }

    private void initListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The added header makes the ListView wrap the adapter. The header position yields
                // a null item, which the null check skips.
                SearchSchool.SchoolItem school = (SearchSchool.SchoolItem) parent.getAdapter().getItem(position);
                if (school != null) {
                    Intent intent = new Intent();
                    intent.putExtra("request_school_result", school.getName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        listLoader.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Both the keyword and a previous result are needed, since requestNextPage reads
                // searchResult.start.
                if (!StringUtils.isEmpty(searchKeyword) && searchResult != null) {
                    requestNextPage();
                }
            }

            @Override
            public boolean canLoadMore() {
                // Resets the loader each time it is asked, then allows loading only while the last
                // response reported more > 0.
                listLoader.reset();
                return searchResult != null && searchResult.more > 0;
            }
        });
        mListView.setOnScrollListener(listLoader);
    }

    private void initList() {
        emptyTitle.setTipVisible(false);

        // The header is added before setAdapter, which older Android versions require.
        mListView.addHeaderView(headerContainer);
        schoolAdapter = new SchoolSearchAdapter(mContext);
        mListView.setAdapter(schoolAdapter);

        applyTheme();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ImageButtonLeft) {
                finish();
            } else if (id == R.id.imgClear) {
                clear();
            } else if (id == R.id.imgSearch) {
                doSearch();
            }
        }
    };

    private void requestFirstPage() {
        // Page one always starts at offset 0 with PAGE_SIZE items.
        ProfileApi.getInstance().requestSearchSchool(SEARCH_REQUEST_ID, searchKeyword, 0, PAGE_SIZE);
    }

    private void requestNextPage() {
        // Callers must ensure searchResult is non-null; onLoadMore checks this first.
        ProfileApi.getInstance().requestSearchSchool(SEARCH_REQUEST_ID, searchKeyword, searchResult.start, PAGE_SIZE);
    }

    private void applyTheme() {
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
            applyTitleBarBackground(hlxTheme);
            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, backButton, R.drawable.ic_nav_back);
            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, searchButton, R.drawable.ic_main_search);
        } else {
            titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar));
            backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
            backButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
        }
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {
        // Any start above PAGE_SIZE is treated as a later page. A response with start 20 replaces
        // the list, while one with start 40 is appended. An appended page that arrives after
        // clear() has nulled searchResult is dropped.
        @EventNotifyCenter.MessageHandler(message = 1289)
        public void onRecvSearchSchoolResult(int tag, boolean succ, SearchSchool info) {
            if (SEARCH_REQUEST_ID == tag) {
                listLoader.reset();
                if (succ && info != null) {
                    if (info.start > PAGE_SIZE) {
                        if (searchResult == null) {
                            return;
                        }
                        searchResult.start = info.start;
                        searchResult.more = info.more;
                        searchResult.schools.addAll(info.schools);
                        // Only the new page's schools go to the adapter, with false for append,
                        // while searchResult.schools keeps the full list.
                        schoolAdapter.setData(info.schools, false);
                    } else {
                        searchResult = info;
                        schoolAdapter.setData(info.schools, true);
                        headerContainer.removeAllViews();
                        if (StringUtils.isEmptyCollection(info.schools)) {
                            headerContainer.addView(emptyTitle);
                        }
                    }
                } else {
                    // On failure, both the response message and a network toast can appear, one
                    // after the other.
                    if (info != null) {
                        ActivityLauncher.showToast(mContext, info.msg);
                    }
                    if (!NetworkUtils.isNetworkConnected(mContext)) {
                        ActivityLauncher.showToast(mContext, "网络异常，请检查网络再试试");
                    }
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the hint is saved; the keyword and results are not restored after recreation.
        outState.putString(HINT_KEY, hintText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * The themed background applies only when its image file exists on disk. If loading fails, the
     * error holder falls back to the default title bar background. The brightness filter runs on
     * the final image.
     */
    private void applyTitleBarBackground(HlxTheme hlxTheme) {
        String path = ThemeDressUp.findBackgroundImage(hlxTheme);
        if (FileUtils.exists(path)) {
            Config config = Config.defaultConfig();
            config.errorHolder = ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinalImage(Drawable drawable) {
                    ThemeDressUp.applyBrightnessFilter(ProfileSchoolSearchActivity.this, titleBar.getBackground());
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }
    }

    /**
     * Clears the editable and spans, then sets empty text. That triggers the watcher's empty
     * branch, which repeats the same reset done here.
     */
    public void clear() {
        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");
        searchKeyword = "";
        headerContainer.removeAllViews();
        searchResult = null;
        schoolAdapter.clearData();
    }

    private void searchWithKeyword(String key) {
        searchKeyword = key;
        requestFirstPage();
    }

    private void doSearch() {
        searchKeyword = searchEdit.getText().toString().trim();
        // Short input shows a tip and sends nothing, but searchKeyword is still overwritten with
        // the short text, which stops load-more until a new search.
        if (searchKeyword.length() < 2) {
            ActivityLauncher.showTip(this, "搜索条件必须大于两个字符");
        } else {
            requestFirstPage();
        }
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // The null check covers a theme callback that runs before initList has created the
        // adapter.
        if (schoolAdapter != null) {
            schoolAdapter.notifyDataSetChanged();
        }
        applyTheme();
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
    }

    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme hlxTheme) {
        super.applyDressUp(builder, hlxTheme);
        // Re-applies the title bar styling only when a dress-up theme is supplied.
        if (hlxTheme != null) {
            applyTheme();
        }
    }
}
