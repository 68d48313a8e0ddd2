/*
 * Shows the user's friends in a paged list with a search box in the title bar, and hands the
 * tapped friend back to the caller as part of a selection list. Friend pages and search pages are
 * requested through ProfileApi and arrive later in callbackHandler, which is registered with
 * EventNotifyCenter in onCreate and removed in onDestroy. A reply with laststart 0 replaces the
 * held Friendships, and a later one is merged into it. searchKey decides whether friendships or
 * searchResult drives paging, so an empty key means the plain list is being browsed. A horizontal
 * preview strip always shows MAX_NUM slots, and any slot without a selected user shows a
 * placeholder whose userID is 0.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resource.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.Friendships;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.profile.FriendItemAdapter;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.ThemeTitleBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 选择好友界面
 */
public class FriendListActivity extends HTBaseThemeActivity implements FriendItemAdapter.OnFriendActionListener {

    /**
     * Intent and saved-state key for the user ID. The friend-list requests in this class do not
     * pass it.
     */
    public final static String USER_ID = "userid";
    /**
     * Key for the users already chosen. It is read from the incoming intent and also used to
     * return the updated list in onFriendClick.
     */
    public final static String EXTRA_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";
    /**
     * Key for users whose avatars get the mask tint in the preview strip, through selectedUserIds.
     */
    public final static String EXTRA_RESERVED_SELECTED = "EXTRA_RESERVED_SELECTED";
    /**
     * Saved-state key for the loaded friend pages, so initViews can show them again at once after
     * the activity is recreated.
     */
    public final static String EXTRA_DATA = "EXTRA_DATA";

    private static final String TAG = "FriendListActivity";

    private PullToRefreshListView pullToRefreshListView;
    private FriendItemAdapter friendAdapter;
    private EditText searchEdit;
    private BaseLoadingLayout loadingLayout;
    private ImageView clearButton;
    private LoadMoreScrollListener scrollLoadHelper;
    private View emptyView;
    private HListView previewListView;
    private FriendListActivity.PreviewAdapter previewAdapter;

    private ThemeTitleBar titleBar;
    private ImageButton leftButton, searchButton;

    /**
     * Current search term. When it is empty or null, the plain list and friendships are paged;
     * otherwise searchResult is.
     */
    private String searchKey;
    private long userid = 0;
    private final int PAGE_SIZE = 20;
    /**
     * Both stay null until their first successful reply. start is the offset for the next page,
     * and more > 0 means another page exists.
     */
    private Friendships friendships = null, searchResult;
    private ArrayList<UserBaseInfo> currentSelected;
    private ArrayList<UserBaseInfo> reservedSelected;
    /**
     * IDs taken from reservedSelected. It stays null when that list is null or empty, so getView
     * checks it for emptiness before calling contains.
     */
    private Set<Long> selectedUserIds;
    /**
     * Sets both the number of preview slots and the selection limit enforced in isIntercepted.
     */
    private final int MAX_NUM = 5;
    private UserBaseInfo placeholderUser = new UserBaseInfo();
    /**
     * Offset added to each RGB channel of normal preview avatars. It is read from the theme in
     * onCreate, together with the mask color used for reserved users.
     */
    private int brightness = 0;
    private int maskColor = 0;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_friendlist);

        // Saved state takes priority over the intent. Only saved state restores friendships, so a
        // fresh launch starts with no list data.
        if (savedInstanceState != null) {
            userid = savedInstanceState.getLong(USER_ID, 0);
            currentSelected = savedInstanceState.getParcelableArrayList(EXTRA_CURRENT_SELECTED);
            reservedSelected = savedInstanceState.getParcelableArrayList(EXTRA_RESERVED_SELECTED);
            friendships = savedInstanceState.getParcelable(EXTRA_DATA);
        } else {
            Intent intent = getIntent();
            userid = intent.getLongExtra(USER_ID, 0);
            currentSelected = intent.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
            reservedSelected = intent.getParcelableArrayListExtra(EXTRA_RESERVED_SELECTED);
        }

        // Keeps the list non-null, because it is saved, returned to the caller and read by the
        // preview adapter.
        if (currentSelected == null) {
            currentSelected = new ArrayList<>();
        }

        if (!StringUtils.isEmptyCollection(reservedSelected)) {
            selectedUserIds = new HashSet<>();
            for (UserBaseInfo info : reservedSelected) {
                selectedUserIds.add(info.userID);
            }
        }

        // getView recognizes an empty slot by userID 0.
        placeholderUser.userID = 0;

        brightness = ThemeUtils.getAttrValue(this, R.attr.valBrightness);
        maskColor = ThemeUtils.getColor(this, R.attr.bgColorMask);

        // The order matters: initViews creates loadingLayout and emptyView, and initTitleBar
        // creates the buttons. applyTheme below uses titleBar, leftButton and searchButton, so it
        // must run after these calls.
        initViews();
        initTitleBar();
        initPreview();

        KeyboardResizeWorkaround.assistActivity(this);

        applyTheme();

        // The handler is registered before reload so that the reply to the first request is
        // received.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        // The loading state stays until onRecvList calls showContent or showError.
        loadingLayout.showLoading();
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The loaded friend pages are saved, but searchKey and searchResult are not.
        outState.putLong(USER_ID, userid);
        outState.putParcelableArrayList(EXTRA_CURRENT_SELECTED, currentSelected);
        outState.putParcelableArrayList(EXTRA_RESERVED_SELECTED, reservedSelected);
        outState.putParcelable(EXTRA_DATA, friendships);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the title bar's center with a search field and wires the IME search action, the
     * search button and the clear button to search and clear.
     */
    private void initTitleBar() {
        titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.home_left_btn);
        titleBar.setCenterLayoutRes(R.layout.home_searchbar2);
        titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        searchButton = (ImageButton) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(clickListener);

        leftButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
        leftButton.setOnClickListener(clickListener);

        clearButton = (ImageView) findViewById(R.id.imgClear);
        clearButton.setOnClickListener(clickListener);

        searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEdit.setHint("请输入用户昵称/关键字");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key follows the same path as the search button. Other
                // editor actions are passed on unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DensityUtils.hideKeyboard(searchEdit);
                    search();
                    return true;
                } else {
                    return false;
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-blank edit starts a new search. Typing "ab" sends a request for "a"
                // and then one for "ab", and recvSearchFriends drops the "a" reply because its key
                // no longer equals searchKey.
                String key = s.toString().trim();
                if (key.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    search();
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchKey = "";
                    // When the empty view is showing because the user has no friends, nothing is
                    // restored or requested.
                    if (emptyView.getVisibility() == View.GONE) {
                        // Cached pages are reused if there are any; otherwise the first page is
                        // fetched again.
                        if (friendships != null && !StringUtils.isEmptyCollection(friendships.friendships)) {
                            friendAdapter.setData(friendships.friendships, true);
                            ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(0);
                        } else {
                            loadingLayout.showLoading();
                            reload();
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry asks for the first page again, and the reply goes through onRecvList with
                // laststart 0.
                ProfileApi.getInstance().requestFriendsList(0, PAGE_SIZE);
            }
        });
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        friendAdapter = new FriendItemAdapter(this, this);
        pullToRefreshListView.setAdapter(friendAdapter);
        // Only scroll-triggered loading is used; pull-to-refresh is turned off.
        pullToRefreshListView.setPullToRefreshEnabled(false);
        scrollLoadHelper = new LoadMoreScrollListener(pullToRefreshListView.getRefreshableView());
        scrollLoadHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // Answers from whichever data set is active: more > 0 on friendships when there is
                // no search key, and on searchResult otherwise. Before that set's first reply, it
                // resets the helper and returns false.
                boolean result = false;
                if (StringUtils.isEmpty(searchKey)) {
                    if (friendships == null) {
                        scrollLoadHelper.reset();
                    } else {
                        result = friendships.more > 0;
                    }
                } else {
                    if (searchResult == null) {
                        scrollLoadHelper.reset();
                    } else {
                        result = searchResult.more > 0;
                    }
                }
                return result;
            }
        });
        // scrollStateListener is handed to the load-more helper, and the helper itself is set as
        // the list's scroll listener.
        scrollLoadHelper.setOnScrollListener(scrollStateListener);
        pullToRefreshListView.setOnScrollListener(scrollLoadHelper);
        pullToRefreshListView.setOnItemClickListener(null);

        // friendships is only non-null here after a restore. As in onRecvList, true passes a full
        // set, and false passes only a new page to append.
        if (friendships != null && !StringUtils.isEmptyCollection(friendships.friendships)) {
            friendAdapter.setData(friendships.friendships, true);
        }

        emptyView = findViewById(R.id.rly_nofriend);
    }

    private void reload() {
        // Always asks for offset 0. The reply arrives with laststart 0, so it replaces
        // friendships.
        ProfileApi.getInstance().requestFriendsList(0, PAGE_SIZE);
    }

    private void loadMore() {
        // Asks for the next page of the active set from its stored start offset. canLoadMore
        // returns true only when that set is non-null.
        if (StringUtils.isEmpty(searchKey)) {
            ProfileApi.getInstance().requestFriendsList(friendships.start, PAGE_SIZE);
        } else {
            ProfileApi.getInstance().searchFriends(searchResult.start, PAGE_SIZE, searchKey);
        }
    }

    @Override
    protected void applyDressUp(ThemeDelegate.ThemeBuilder builder, HlxTheme theme) {
        super.applyDressUp(builder, theme);
        // The title styling is reapplied only when a theme is given.
        if (theme != null) {
            applyTheme();
        }
    }

    private void applyTheme() {
        // With dress-up themes on, the title bar takes the theme's background image and themed
        // icons. Otherwise it takes drawables from the current skin attributes.
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme theme = ThemeDressUp.getCurrentHlxTheme();
            applyTitleBackground(theme);
            leftButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, leftButton, R.drawable.ic_nav_back);
            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(this, searchButton, R.drawable.ic_main_search);
        } else {
            titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar));
            leftButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
            leftButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
        }
    }

    private void applyTitleBackground(HlxTheme theme) {
        String background = ThemeDressUp.findBackgroundImage0(theme);
        // Nothing changes when the theme has no background file. If loading fails, errorHolder
        // falls back to the skin's title background, and once the final image arrives the
        // brightness filter is applied to it.
        if (FileUtils.exists(background)) {
            Config config = Config.defaultConfig();
            config.errorHolder = ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(background), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFinalImage(Drawable drawable) {
                    ThemeDressUp.applyBrightnessFilter(activity, titleBar.getBackground());
                }
            });
        }
    }

    /**
     * Supplies MAX_NUM fixed slots: the selected users in order first, then placeholders.
     */
    private class PreviewAdapter extends BaseAdapter {
        private Context mContext;

        public PreviewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return MAX_NUM;
        }

        @Override
        public Object getItem(int position) {
            if (currentSelected == null) {
                return placeholderUser;
            }
            // With 2 users selected, positions 0 and 1 return those users and positions 2 to 4
            // return placeholderUser.
            if (position + 1 <= currentSelected.size() && position + 1 <= MAX_NUM) {
                return currentSelected.get(position);
            } else {
                return placeholderUser;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_preview, parent, false);
            }
            PaintView imageView = (PaintView) convertView;
            UserBaseInfo userBaseInfo = (UserBaseInfo) getItem(position);
            imageView.setRadius(ActivityLauncher.dipToPx(mContext, 18))
                .setPlaceHolderResId(R.drawable.ic_remind_default);

            // An offset of 0 gives the identity matrix. This clears any filter a recycled view
            // kept from showing an avatar.
            if (userBaseInfo.userID == 0) {
                imageView.setImageResource(R.drawable.ic_remind_default);
                applyBrightnessFilter(imageView, 0);
            } else if (!StringUtils.isEmptyCollection(selectedUserIds) && selectedUserIds.contains(userBaseInfo.userID)) {
                imageView.setUri(null).loadImage();
                imageView.setUriWithFormat(UriUtils.parseUrl(userBaseInfo.avatar), Config.NetFormat.FORMAT_160)
                    .loadImage();
                imageView.setColorFilter(maskColor);
            } else {
                imageView.setUri(null).loadImage();
                imageView.setUriWithFormat(UriUtils.parseUrl(userBaseInfo.avatar), Config.NetFormat.FORMAT_160)
                    .loadImage();
                applyBrightnessFilter(imageView, brightness);
            }
            return convertView;
        }

    }

    /**
     * Each method is bound to a notification by its MessageHandler number.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 665)
        public void onRecvList(boolean isSuc, Friendships info, int laststart) {
            pullToRefreshListView.onRefreshComplete();
            if (isSuc) {
                scrollLoadHelper.reset();
                if (laststart > 0) {
                    friendships.start = info.start;
                    friendships.more = info.more;
                    friendships.friendships.addAll(info.friendships);
                    friendAdapter.setData(info.friendships, false);
                } else {
                    friendships = info;
                    friendAdapter.setData(info.friendships, true);
                }
                // The empty view reflects the whole accumulated list, and its visibility also
                // blocks search().
                if (StringUtils.isEmptyCollection(friendships.friendships)) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                loadingLayout.showContent();
            } else {
                // If the loading layout's state is not 0, the failure shows a load-more error and
                // a notice. Otherwise the full-screen error with its retry listener is shown.
                if (loadingLayout.getState() != 0) {
                    scrollLoadHelper.showLoadError();
                    String err;
                    if (info == null) {
                        err = getResources().getString(R.string.loading_failed_please_retry);
                    } else {
                        err = info.msg;
                    }
                    ActivityLauncher.showNotice(activity, err);
                } else {
                    loadingLayout.showError();
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 10640)
        public void recvSearchFriends(boolean isSuc, Friendships info, int laststart, String key) {
            // The loading UI is reset before the key check, so a stale reply still ends the
            // spinner. Replies for an older key are then ignored.
            pullToRefreshListView.onRefreshComplete();
            scrollLoadHelper.reset();
            loadingLayout.showContent();
            if (!key.equals(searchKey)) {
                return;
            }

            if (isSuc && info != null) {
                // Later pages are appended. A first page replaces searchResult and scrolls back to
                // the top.
                if (laststart > 0) {
                    searchResult.start = info.start;
                    searchResult.more = info.more;
                    searchResult.friendships.addAll(info.friendships);
                    friendAdapter.setData(info.friendships, false);
                } else {
                    searchResult = info;
                    friendAdapter.setData(info.friendships, true);
                    ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(0);
                }
            } else {
                String err;
                // Uses the server message when there is a reply object. Otherwise a load-more
                // failure and a first-page search failure get different texts, chosen by
                // laststart.
                if (info != null) {
                    err = info.msg;
                } else if (laststart > 0) {
                    err = "加载失败，请重试！";
                } else {
                    err = "搜索失败，请重试！";
                }
                ActivityLauncher.showNotice(activity, err);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Back hides the keyboard and closes the screen. Clear only empties the text, and the
            // text watcher then restores the list.
            if (id == R.id.ImageButtonLeft) {
                DensityUtils.hideKeyboard(searchEdit);
                finish();
            } else if (id == R.id.imgClear) {
                clear();
            } else if (id == R.id.imgSearch) {
                DensityUtils.hideKeyboard(searchEdit);
                search();
            }
        }
    };

    private void initPreview() {
        previewListView = (HListView) findViewById(R.id.list_preview);
        previewListView.setVisibility(View.VISIBLE);
        previewAdapter = new FriendListActivity.PreviewAdapter(this);
        previewListView.setAdapter(previewAdapter);
    }

    @Override
    public void onFriendClick(UserBaseInfo info) {
        if (currentSelected == null) {
            currentSelected = new ArrayList<>();
        }
        UserBaseInfo find = findSelected(currentSelected, info);
        if (find == null) {
            currentSelected.add(info);
            previewAdapter.notifyDataSetChanged();
        }
        StatisticsManager.getInstance().trackEvent("click_publish_topic_select_contact_submit");
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CURRENT_SELECTED, currentSelected);
        setResult(533, intent);
        finish();
    }

    @Override
    public boolean isIntercepted() {
        // Returns true and shows a message once MAX_NUM users are selected: 5 selected blocks the
        // action, 4 does not.
        if (currentSelected != null && currentSelected.size() >= MAX_NUM) {
            ActivityLauncher.showMessage(this, "只能@5位好友哦");
            return true;
        }
        return false;
    }

    /**
     * Matches by userID, not by reference. It returns null when either argument is null or nothing
     * matches.
     */
    private UserBaseInfo findSelected(ArrayList<UserBaseInfo> currentSelected, UserBaseInfo info) {
        if (currentSelected != null && info != null) {
            for (UserBaseInfo userBaseInfo : currentSelected) {
                if (userBaseInfo.userID == info.userID) {
                    return userBaseInfo;
                }
            }
        }
        return null;
    }

    private void clear() {
        // Emptying the field fires afterTextChanged with a blank key, which restores the plain
        // list.
        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");
        searchEdit.requestFocus();
    }

    private void search() {
        String key = searchEdit.getText().toString().trim();
        // No request is sent for blank text or while the no-friends view is showing. searchKey is
        // set before the request so the reply passes the key check, and each new search starts at
        // offset 0.
        if (!StringUtils.isEmpty(key) && emptyView.getVisibility() != View.VISIBLE) {
            searchKey = key;
            loadingLayout.showLoading();
            ProfileApi.getInstance().searchFriends(0, PAGE_SIZE, key);
        }
    }

    AbsListView.OnScrollListener scrollStateListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list.
                case SCROLL_STATE_TOUCH_SCROLL:
                    DensityUtils.hideKeyboard(getWindow().getDecorView());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Do nothing.
        }
    };

    /**
     * Adds the offset to the R, G and B channels and leaves alpha as it is. For example, an offset
     * of -40 turns a red value of 200 into 160; ColorMatrix clamps results to 0 to 255.
     */
    private void applyBrightnessFilter(ImageView imageView, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] {
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0 });
        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }
}
