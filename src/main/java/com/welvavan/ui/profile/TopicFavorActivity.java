/*
 * Shows one favorites group of topic posts for a user as a paged pull-to-refresh list, and lets
 * the owner cancel favorites and manage the group. Page requests go out through ProfileApi, and
 * the results come back asynchronously as EventNotifyCenter messages to callbackHandler. The
 * handler fills topicData and refreshes the adapter. The fields postUserId, groupId and mTag are
 * set in onCreate before any request, because both the requests and the response filter depend on
 * them. Selection mode is shared between the long-click listener, the item-click listener, the
 * select-all checkbox, the back key and the cancel footer through isAllSelected and the adapter's
 * check state.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.profile.TopicFavorAbsItemAdapter;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.widget.dialog.CollectGroupingDialog;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Relies on base-class views such as downloadLayout, bodyView and backButton, and on the loading,
 * content and error states driven by showLoading, showContent and showError.
 */
public class TopicFavorActivity extends HTBaseLoadingActivity implements View.OnClickListener {
    private static final int PAGE_SIZE = 20;
    public static final String EXTRA_POST_ID = "USER_POST_ID";
    public static final String EXTRA_GROUP_ID = "USER_POST_GROUP_ID";
    public static final String EXTRA_GROUP_TITLE = "USER_POST_GROUP_TITLE";
    /**
     * Id of the user whose favorites are listed; it is read from the intent and defaults to 0.
     */
    private long postUserId;
    /**
     * Favorites group being shown; 0 hides the delete and edit entries in the popup menu.
     */
    private long groupId;
    private String groupTitle;
    private PullToRefreshListView listView;
    private TextView emptyTipView;
    private ImageButton moreButton;
    private RelativeLayout footerLayout;
    private TextView cancelFavorView;
    private CheckBox selectAllCheckBox;
    private CheckedTextView selectAllCheckedText;
    /**
     * Per-instance tag built from the creation time; it is sent with every page request so that
     * responses addressed to another screen are ignored.
     */
    private String mTag;
    /**
     * Holds the paging cursor (start), the more flag and the post list that the adapter is created
     * from.
     */
    private BbsTopic topicData = new BbsTopic();
    private TopicFavorAbsItemAdapter adapter;
    protected LoadMoreScrollListener loadMoreHelper;
    private Context context;
    /**
     * Set by the select-all checkbox and cleared after a successful cancel or on back. It can stay
     * true after individual items are unchecked, which is what selects the "everything except
     * unchecked" cancel mode.
     */
    private boolean isAllSelected;
    /**
     * True only when the listed user is the logged-in user; the cancel and group handlers do
     * nothing otherwise.
     */
    private boolean isOwner;
    private PopupWindow popupWindow;
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 615)
        public void onRecvFavorTopicList(
                boolean succ, String start, BbsTopic info, long userId, String tag) {
            // Drops responses for another user or another activity instance, since several screens
            // may request pages at the same time.
            if (userId == postUserId && tag.equals(mTag)) {
                listView.onRefreshComplete();
                if (succ && adapter != null && info != null && info.isSucc()) {
                    showContent();
                    loadMoreHelper.reset();
                    topicData.start = info.start;
                    topicData.more = info.more;
                    // A start other than "0" means a next-page response, so its posts are
                    // appended. A "0" or null start replaces the list and re-evaluates the empty
                    // tip.
                    if (start != null && !start.equals("0")) {
                        topicData.posts.addAll(info.posts);

                    } else {
                        topicData.posts.clear();
                        topicData.posts.addAll(info.posts);
                        // The empty tip appears only when the first page has no posts and the
                        // server reports no more pages; the text differs for the current user and
                        // for others.
                        if (StringUtils.isEmptyList(topicData.posts) && topicData.more == 0) {
                            emptyTipView.setVisibility(View.VISIBLE);
                            Drawable drawable = ThemeUtils.getAttrDrawable(context, R.attr.drawable_no_favor_info);
                            emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            if (postUserId == UserManager.getInstance().getUserid()) {
                                emptyTipView.setText(R.string.my_topic_favor_list_empty);
                            } else {
                                emptyTipView.setText(R.string.ta_topic_favor_list_empty);
                            }
                        } else {
                            emptyTipView.setVisibility(View.GONE);
                        }
                    }
                    // Also true for a null start. When select-all is active, newly loaded pages
                    // are checked as well, so that select-all keeps covering the whole list.
                    if (isAllSelected && !"0".equals(start)) {
                        adapter.checkAll();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // When getState() returns 0 a failure replaces the whole page with the error
                    // view; otherwise only the load-more footer shows an error and a toast gives
                    // the server message or a default text.
                    if (getState() == 0) {
                        showError();
                    } else {
                        loadMoreHelper.showLoadError();
                        String s = info == null ? getResources().getString(
                                R.string.loading_failed_please_retry) : info.msg;
                        ActivityLauncher.showToast(context, s);
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 634)
        public void onCancelFavor(boolean succ, SimpleBaseInfo info) {
            if (isOwner) {
                if (succ) {
                    // On success the checked rows are dropped locally. If fewer than PAGE_SIZE
                    // (20) remain, for example 20 - 15 = 5, the first page is fetched again to
                    // refill the list.
                    adapter.removeCheckedItems();
                    if (adapter.getCount() < PAGE_SIZE) {
                        reload();
                    }
                    // Leaves selection mode entirely; the footer, both select-all widgets and
                    // isAllSelected are reset together.
                    footerLayout.setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                    selectAllCheckedText.setChecked(false);
                    isAllSelected = false;
                } else {
                    String msg = getString(R.string.cancel_favor_failed);
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ActivityLauncher.showToast(context, msg);
                }
                // Re-enables the cancel button disabled in onLeftChoice, whether the request
                // succeeded or failed.
                cancelFavorView.setClickable(true);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9747)
        public void onDeleteFavorGroup(boolean succ, SimpleBaseInfo info) {
            if (isOwner) {
                // After the group is deleted the screen closes, since it has no group left to
                // show.
                if (succ) {
                    String msg = "删除收藏夹成功";
                    ActivityLauncher.showToast(context, msg);
                    finish();
                } else {
                    String msg = "删除收藏夹失败，请重试";
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ActivityLauncher.showToast(context, msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9748)
        public void onDefaultFavorGroup(boolean succ, SimpleBaseInfo info) {
            if (isOwner) {
                // Also closes the screen on success, after the default-group toggle request from
                // showConfirmDialog.
                if (succ) {
                    String msg = "设置默认收藏夹成功";
                    ActivityLauncher.showToast(context, msg);
                    finish();
                } else {
                    String msg = "设置默认收藏夹失败，请重试";
                    // A non-empty server message replaces the default failure text.
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ActivityLauncher.showToast(context, msg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9750)
        public void onMovePostGroup(boolean succ) {
            // Posts moved between groups change this group's contents, so the first page is
            // fetched again.
            if (succ) {
                reload();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9753)
        public void onRecvCreateInfoGroupData(String groupTitle) {
            // Updates the title with the new group name, for example after an edit made in
            // CollectGroupingDialog.
            setTitleText(groupTitle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body and download views of the base layout are hidden, and this screen's content
        // comes from fragment_topic_favor.
        setContentView(R.layout.fragment_topic_favor);
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        mTag = String.valueOf(System.currentTimeMillis());
        context = this;
        initIntentData();
        initView();
        // Registration has to happen before reload() so that the first page response is not
        // missed.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        showLoading();
        reload();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // Both ids default to 0 when the extra is absent; groupTitle may be null.
        this.postUserId = intent.getLongExtra(EXTRA_POST_ID, 0l);
        this.groupId = intent.getLongExtra(EXTRA_GROUP_ID, 0l);
        this.groupTitle = intent.getStringExtra(EXTRA_GROUP_TITLE);

        // Limits the title in backButton to 9 ems and ends it with an ellipsis for long group
        // names.
        backButton.setMaxEms(9);
        backButton.setEllipsize(TextUtils.TruncateAt.END);
        setTitleText(groupTitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the selection footer is visible, back leaves selection mode and clears every
            // check instead of closing the screen; the key is consumed by returning true.
            if (keyCode == KeyEvent.KEYCODE_BACK && footerLayout != null
                    && footerLayout.getVisibility() == View.VISIBLE) {
                footerLayout.setVisibility(View.GONE);
                isAllSelected = false;
                selectAllCheckBox.setChecked(false);
                selectAllCheckedText.setChecked(false);
                adapter.setCheckState(false);
                adapter.uncheckAll();
                rtn = true;
            } else {
                rtn = super.onKeyDown(keyCode, event);
            }
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        emptyTipView = (TextView) findViewById(R.id.tv_no_resource_tip);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
        selectAllCheckedText = (CheckedTextView) findViewById(R.id.ctv_select_all);
        footerLayout = (RelativeLayout) findViewById(R.id.rly_topic_footer);
        cancelFavorView = (TextView) findViewById(R.id.tv_cancel_favor);
        moreButton = (ImageButton) findViewById(R.id.header_flright_second_img);
        // The more button opens the group popup and is shown only for the owner in initListeners.
        moreButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_options));

        moreButton.setOnClickListener(this);
        cancelFavorView.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the grouping dialog found by the same tag it is shown with in
        // bindPopupActions, since the activity receives the result first.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CollectGroupingDialog");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void initListeners() {
        // Ownership has to be known before the adapter is built, because it is passed to the
        // adapter factory.
        this.isOwner = postUserId == UserManager.getInstance().getUserid();
        moreButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        // The adapter is created from topicData.posts, the list the list-response handler clears
        // and refills before calling notifyDataSetChanged.
        adapter = TopicAdapterFactory.createFavorAdapter(this, (ArrayList) topicData.posts, isOwner);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the row instead of opening it.
                if (adapter.getCheckState() && adapter.isCheckable()) {
                    boolean checked = adapter.toggleItem(position);
                    // Unchecking any row clears the select-all widgets but keeps isAllSelected.
                    // Re-checking until no unchecked ids remain restores the widgets, but only
                    // while isAllSelected is still true.
                    if (selectAllCheckBox.isChecked() && !checked) {
                        selectAllCheckBox.setChecked(false);
                        selectAllCheckedText.setChecked(false);
                    } else if (adapter.getUncheckedIds().size() == 0 && isAllSelected) {
                        selectAllCheckBox.setChecked(true);
                        selectAllCheckedText.setChecked(true);
                    }
                } else {
                    TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                    if (null != data) {
                        // Items in state 2 only show a toast and are not opened.
                        if (data.getState() == 2) {
                            ActivityLauncher.showToast(context, "该内容已失效");
                        } else {
                            if (data.getCategory() != null) {
                                // Copies the category title into the item before it is opened.
                                data.setCategoryName(data.getCategory().getTitle());
                            }
                            boolean isVideoTopic = false;
                            // A non-empty voice field marks the topic as a video topic for the
                            // detail screen.
                            if (!StringUtils.isEmpty(data.getVoice())) {
                                isVideoTopic = true;
                            }
                            ActivityLauncher.startTopicDetail(context, data.getPostID(), isVideoTopic);

                            if (data.getCategory() != null) {
                                // Records the category id for statistics, or 0 when the item has
                                // no category, before sending the click event.
                                StatisticsManager.getInstance().recordCategoryId(data.getCategory().getCategoryID());
                            } else {
                                StatisticsManager.getInstance().recordCategoryId(0L);
                            }

                            StatisticsManager.getInstance().sendEvent("click_personal_favor_tab_topic_item");
                        }



                    }
                }
            }
        });
        // Set on the inner ListView because that is where long clicks are delivered.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean rtn;
                // A long press on a checkable adapter enters selection mode by showing the footer
                // and checking the pressed row. When already in selection mode it only consumes
                // the press, and consuming it also keeps the normal tap from firing. On a
                // non-checkable adapter it returns false.
                if (adapter.isCheckable()) {
                    if (!adapter.getCheckState()) {
                        footerLayout.setVisibility(View.VISIBLE);
                        adapter.toggleItem(position);
                        adapter.setCheckState(true);
                    }

                    rtn = true;
                } else {
                    rtn = false;
                }
                return rtn;
            }
        });
        // Wraps the inner ListView and is installed as its scroll listener; reset() is called
        // after each successful page so that further loads can be triggered.
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                requestNextPage();
            }

            @Override
            public boolean canLoadMore() {
                // Loading more is allowed only when the last response reported more > 0.
                boolean rtn = false;
                if (topicData == null) {
                    loadMoreHelper.reset();
                    rtn = false;
                } else if (topicData.more > 0) {
                    rtn = true;
                }
                return rtn;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
    }

    private void requestNextPage() {
        // Continues from the cursor saved from the last response; reload() always restarts from
        // "0".
        ProfileApi.getInstance().requestGroupTopics(topicData.start, PAGE_SIZE, postUserId, groupId,  mTag);
    }

    private void reload() {
        ProfileApi.getInstance().requestGroupTopics("0", PAGE_SIZE, postUserId, groupId, mTag);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        reload();
    }
    @Override
    protected void configureTheme(final ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // The skin setter for list rows is added only once the adapter exists, and it requires the
        // adapter to implement GameItemListener.
        if (adapter != null) {
            ListViewSkinSetter setter = new ListViewSkinSetter(listView.getRefreshableView());
            setter.setSkinAdapter((GameItemListener) adapter);
            builder.addSetter(setter);
        }
        builder.setTextColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
                .setCompoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_favor_info, 0)
                .setTextColor(R.id.tv_cancel_favor, R.attr.textColorFavorFooter)
                .setBackground(R.id.tv_cancel_favor, R.attr.bg_topic_favor_footer_text)
                .setBackground(R.id.rly_topic_footer, R.attr.bg_topic_favor_footer)
        ;

    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.tv_cancel_favor) {
            // 1: checked items only, 2: the whole group, 3: everything except the unchecked items
            final int finalHandleType;
            // The branches are picked from the checkbox state and isAllSelected. If the box is
            // checked the whole group is targeted (2). If select-all was used and then some rows
            // were unchecked, everything else is targeted (3), unless nothing is checked and there
            // are no further pages. A plain manual selection uses only the checked ids (1).
            if (selectAllCheckBox.isChecked() || isAllSelected) {
                if (selectAllCheckBox.isChecked()) {
                    finalHandleType = 2;
                } else {
                    // When select-all was used and later pages may exist (more > 0), the request
                    // goes ahead even with no checked rows on screen, since unloaded pages count
                    // as selected.
                    if (adapter.getCheckedIds().size() == 0 && topicData.more == 0) {
                        ActivityLauncher.showTipToast(context, getString(R.string.never_select_topic));
                        return;
                    }
                    finalHandleType = 3;
                }
            } else {
                if (adapter.getCheckedIds().size() == 0) {
                    ActivityLauncher.showTipToast(context, getString(R.string.never_select_topic));
                    return;
                }
                finalHandleType = 1;
            }
            final ThreeChoiceDialog dialog = new ThreeChoiceDialog(context);
            dialog.setTitleVisible(false);
            dialog.setRightChoiceText(context.getString(R.string.cancel));
            dialog.setLeftChoiceText(context.getString(R.string.confirm));
            dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));
            dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {

                @Override
                public void onLeftChoice() {
                    String ids;
                    switch (finalHandleType) {
                        case 1:
                            Set<Long> checkIds = adapter.getCheckedIds();
                            ids = joinIds(checkIds);
                            // Sends the comma-joined checked ids together with the current group.
                            TopicRequestManager.getInstance().requestPostsToGroup(ids, groupId);
                            break;
                        case 2:
                            // Passes -1 as the id list instead of individual ids.
                            TopicRequestManager.getInstance().requestPostsToGroup(String.valueOf(-1), groupId);
                            break;
                        case 3:
                            // Sends the unchecked ids; joinIds returns null when that set is
                            // empty.
                            ids = joinIds(adapter.getUncheckedIds());
                            TopicRequestManager.getInstance().removePostsFromGroup(ids);
                            break;
                    }
                    // Disabled until onCancelFavor re-enables it, so a second request cannot be
                    // sent while one is in progress.
                    cancelFavorView.setClickable(false);
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {

                }

                @Override
                public void onRightChoice() {
                    dialog.dismiss();
                }
            });
            // The confirmation message matches the chosen mode, so the user sees whether only the
            // selection, the whole group or other pages are affected.
            switch (finalHandleType) {
                case 1:
                    dialog.setMessage(getString(R.string.topic_favor_delete_selected));
                    break;
                case 2:
                    dialog.setMessage(getString(R.string.topic_favor_delete_all));
                    break;
                case 3:
                    dialog.setMessage(getString(R.string.topic_favor_delete_contain_other_page));
                    break;
            }
            dialog.showDialog();
        } else if (viewId == R.id.cb_select_all) {
            // The checkbox has already toggled itself when the click arrives, so its new state
            // decides whether every row is checked or unchecked.
            if (selectAllCheckBox.isChecked()) {
                isAllSelected = true;
                adapter.checkAll();
                selectAllCheckedText.setChecked(true);
            } else {
                isAllSelected = false;
                adapter.uncheckAll();
                selectAllCheckedText.setChecked(false);
            }
            adapter.notifyDataSetChanged();
        } else if (viewId == R.id.header_flright_second_img) {
            showGroupingPopup();
        }
    }

    private void showGroupingPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_grouping_function, null);
        popupWindow = new PopupWindow(view);
        // Measuring with 0, 0 (an unspecified spec) gives the content's natural width, which is
        // then used as the popup width.
        popupWindow.getContentView().measure(0, 0);
        int actualWidth = popupWindow.getContentView().getMeasuredWidth();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(actualWidth);
        // Focusable makes the popup take the back key and dismiss before the activity's onKeyDown
        // sees it, and the transparent background lets it dismiss normally.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The gravity overload of showAsDropDown exists only from API 19. There the popup is
        // end-aligned and moved 12 dp; older versions use the default anchor position.
        if (Build.VERSION.SDK_INT >= 19) {
            popupWindow.showAsDropDown(moreButton, -DensityUtils.dp2px(12), 0, Gravity.END);
        } else {
            popupWindow.showAsDropDown(moreButton);
        }
        // The stroke and fill colours are picked by day or night mode, with a 0.5 dp stroke and a
        // 4 dp corner radius.
        view.setBackgroundDrawable(DrawableUtils.createStrokeDrawable(
                Color.parseColor(ThemeUtils.isDayMode() ? "#DBDBDB" : "#969696"),
                DensityUtils.dipToPx(this, 0.5f),
                Color.parseColor(ThemeUtils.isDayMode() ? "#FFFFFF" : "#646464"),
                DensityUtils.dpToPx(this, 4)
        ));
        bindPopupActions(view);
    }

    private void bindPopupActions(View view) {
        TextView tvDeftGroup = (TextView) view.findViewById(R.id.tv_window_deft_group);
        TextView tvDeleteGroup = (TextView) view.findViewById(R.id.tv_window_delete_group);
        TextView tvEditorGroup = (TextView) view.findViewById(R.id.tv_window_editor_group);
        View vLastSplit1 = view.findViewById(R.id.v_last_split_1);
        View vLastSplit2 = view.findViewById(R.id.v_last_split_2);
        // Group 0 keeps only the set-default entry, with both separators hidden. Other groups show
        // delete and edit, but only the second separator is made visible there.
        if (groupId == 0) {
            tvDeleteGroup.setVisibility(View.GONE);
            tvEditorGroup.setVisibility(View.GONE);
            vLastSplit1.setVisibility(View.GONE);
            vLastSplit2.setVisibility(View.GONE);
        } else {
            tvDeleteGroup.setVisibility(View.VISIBLE);
            tvEditorGroup.setVisibility(View.VISIBLE);
            vLastSplit2.setVisibility(View.VISIBLE);
        }
        tvEditorGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Opens the editor for this group under the tag that onActivityResult looks up; a
                // new name comes back through the title message handler.
                CollectGroupingDialog dialog = CollectGroupingDialog.newInstance(CollectGroupingDialog.CreateEditorType.EDITOR, groupId);
                dialog.show(getSupportFragmentManager(), "CollectGroupingDialog");
            }
        });
        tvDeleteGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete dialog colours its confirm button differently from the set-default
                // dialog, through the isDelete flag.
                showConfirmDialog("删除收藏分组", getString(R.string.favor_delete_group_msg), true);
            }
        });
        tvDeftGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog("默认分组设置", getString(R.string.favor_group_setup_default), false);
            }
        });
    }

    private void showConfirmDialog(String title, String message, final boolean isDelete) {
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(context);
        dialog.setTitleVisible(true);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setRightChoiceText(context.getString(R.string.meThink));
        dialog.setLeftChoiceText(context.getString(R.string.confirm));
        if (isDelete) {
            dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
        } else {
            dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));
        }
        dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {

            @Override
            public void onLeftChoice() {
                // Only the request is sent here. The outcome arrives later through the
                // delete-group or default-group handler, which then shows a toast and finishes on
                // success.
                if (isDelete) {
                    ProfileApi.getInstance().deleteFavorGroup(groupId);
                } else {
                    ProfileApi.getInstance().toggleFavorGroup(groupId);
                }
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {
            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    // Joins the ids with commas; returns null for an empty set
    public String joinIds(Set<Long> sets) {
        // For example {3, 7} builds "3,7," and the trailing comma is cut to give "3,7". The order
        // follows the set's iterator.
        Iterator<Long> iterator = sets.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            stringBuilder.append(iterator.next()).append(",");
        }
        return stringBuilder.toString().length() == 0 ? null :
                stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }
}
