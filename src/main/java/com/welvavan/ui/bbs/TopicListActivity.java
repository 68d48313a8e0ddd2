/*
 * Shows one forum category's topics in a pull-to-refresh list that loads further pages as the user
 * scrolls. When the category id is nonzero, it also adds a header with subscribe, sign-in, search,
 * expert and area actions. Pages are requested through TopicManager with a start cursor and arrive
 * later at eventHandler's message 601 handler. That handler drops replies whose category or tag
 * differ from the current ones, replaces the posts when the cursor was "0" and appends them
 * otherwise. Sign-check, sign-in and subscribe requests report back to onSuccess/onError, told
 * apart by request types 1, 2 and 3. The filter popup and tag bar change the query and reload from
 * "0".
 */
package com.welvavan.ui.bbs;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.statistics.StatManager;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.TagInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.category.SigninCheckRequest;
import com.welvavan.http.bbs.category.SignInTask;
import com.welvavan.http.request.bbs.SubscribeRequest;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicList;
import com.welvavan.module.topic.TopicManager;
import com.welvavan.module.topic.TopicPowerInfo;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.bbs.softwarecate.SoftwareCategoryFragment.ESubscribeType;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.ListLoadMoreHelper;
import com.welvavan.utils.LoadMoreListener;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.TopicPowerManager;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.TagClassifyLayout;
import com.welvavan.widget.caseview.CaseView;
import com.welvavan.widget.dialog.MessageDialog;
import com.welvavan.widget.horizontalscroller.ScrollTouchListener;
import com.welvavan.share.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header controls and the return-top button, and as the tag
 * bar's selection listener. The three request objects also take this activity as their listener,
 * so their results arrive in onStart, onSuccess and onError.
 */
public class TopicListActivity extends HTBaseLoadingActivity implements View.OnClickListener,
        TagClassifyLayout.OnTagSelectedListener {
    /**
     * Used as the request code when the sign-in button opens login for a result. onActivityResult
     * compares the result code against this same value to decide whether to run a sign check.
     */
    private final int flag = 10;
    /**
     * Current category. setCategory replaces it with the server's copy after each successful page
     * load, and onSaveInstanceState saves it for recreation.
     */
    TopicCategory category;
    /**
     * Copied once in onCreate and never updated afterwards. Zero leaves the header out and hides
     * the post button, and the sign and subscribe controls are never wired up.
     */
    long categoryId;
    /**
     * Filled only by setCategory, and only with tags whose id is nonzero.
     */
    List<TagInfo> tagList;
    /**
     * Selected tag, zero by default. It is sent with every list request and compared with the tag
     * echoed in the 601 reply, so pages for a previously selected tag are ignored.
     */
    long tagId;
    /**
     * Its posts list is the adapter's backing list, so it must be changed in place and never
     * replaced. start and more hold the paging cursor from the last good reply.
     */
    TopicList topicList;
    private static final String TAG = "TopicListActivity";

    BaseAdapter adapter = null;
    TopicListActivity activity;

    private RelativeLayout headerLayout;
    TextView titleText;
    LinearLayout areaButton;
    LinearLayout expertButton;
    LinearLayout signInButton;
    LinearLayout searchButton;

    TextView signInText;

    private CheckBox subscribeCheckBox;

    /**
     * Each request object is built once here and run again with execute() whenever needed. The
     * user id is refreshed before each re-run because login state can change.
     */
    private SigninCheckRequest signCheckTask;

    private SignInTask signInTask;

    ImageView returnTopButton;

    private ImageButton postButton;

    private TopicListTitle topicTitleView;

    protected ListLoadMoreHelper scrollListener;
    protected PullToRefreshListView topicListView;

    private SubscribeRequest subscribeTask;
    /**
     * Flipped in toggleSubscribe before the server answers. restoreLockedControl flips it back if
     * the request fails.
     */
    private boolean subscribed;
    /**
     * Set when a sign-check reply succeeds, or when one is started after returning from login. It
     * keeps onActivityResult from starting a second check.
     */
    boolean signedToday;
    /**
     * True while the filter popup is open. Both dismissFilterPopup and the popup's dismiss
     * listener clear it.
     */
    boolean filterShowing;
    /**
     * Holds the subscribe type from the latest category. Invalid and ALWAYS hide the subscribe
     * box.
     */
    private int subscribeType;

    /**
     * Number of topics requested per page.
     */
    private static final int PAGE_SIZE = 20;

    public TopicListActivity() {
        tagList = new ArrayList<TagInfo>();
        topicList = new TopicList();
        signCheckTask = new SigninCheckRequest();
        signInTask = new SignInTask();
        subscribeTask = new SubscribeRequest();
        signedToday = false;
        filterShowing = false;
        subscribeType = ESubscribeType.Invalid.ordinal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_list);
        // Registered before the first load so the 601 reply for the first page cannot arrive
        // unhandled. onDestroy removes it.
        EventNotifyCenter.add(TopicEvents.class, eventHandler);

        activity = this;

        // On first launch the category comes from the intent; after recreation it comes from the
        // saved state. Both paths dereference it right away, so one of them must supply it.
        if (null == savedInstanceState) {
            category = getIntent().getParcelableExtra("category");

        } else {
            category = savedInstanceState.getParcelable("category");
        }
        categoryId = category.categoryID;
        Log.i(TAG, Long.toString(category.getCategoryID()));

        setFilterVisible(categoryId != 0);

        tagClassifyLayout = (TagClassifyLayout) findViewById(R.id.classifylayout);
        tagClassifyLayout.setOnTagSelectedListener(this);

        topicTitleView = new TopicListTitle(TopicListActivity.this);
        topicTitleView.setTopicCategory(category);

        headerLayout = (RelativeLayout) topicTitleView.findViewById(R.id.rly_header);
        headerLayout.setOnClickListener(this);

        titleText = (TextView) topicTitleView.findViewById(R.id.topic_title);
        titleText.setText(category.getTitle());

        // Header controls are wired only for a real category. For id 0, subscribeCheckBox,
        // signInButton and signInText stay unassigned, and no sign or subscribe request is ever
        // issued to reach them.
        if (categoryId != 0) {
            subscribeCheckBox = (CheckBox) topicTitleView.findViewById(R.id.ic_add_class);
            subscribeCheckBox.setOnClickListener(this);

            areaButton = (LinearLayout) topicTitleView.findViewById(R.id.btn_area);
            areaButton.setOnClickListener(this);
            areaButton.setVisibility(View.VISIBLE);

            expertButton = (LinearLayout) topicTitleView.findViewById(R.id.btn_daren);
            expertButton.setOnClickListener(this);

            signInButton = (LinearLayout) topicTitleView.findViewById(R.id.btn_signin);
            signInText = (TextView) topicTitleView.findViewById(R.id.tv_signin);
            signInButton.setOnClickListener(this);

            searchButton = (LinearLayout) topicTitleView.findViewById(R.id.btn_search);
            searchButton.setOnClickListener(this);
            searchButton.setVisibility(View.VISIBLE);

            // Request type 1 marks the sign check in onSuccess. It runs only when a user is logged
            // in; otherwise the label keeps its layout default.
            signCheckTask.setRequestType(1);
            signCheckTask.setCategoryId(category.getCategoryID());
            signCheckTask.setUserId(UserManager.getInstance().getUserid());
            signCheckTask.setListener(this);
            if (UserManager.getInstance().isLogin()) {
                signCheckTask.execute();
            }

            // Type 2 is the sign-in request. It is configured here but runs only from the sign-in
            // button.
            signInTask.setRequestType(2);
            signInTask.setCategoryId(category.getCategoryID());
            signInTask.setUserId(UserManager.getInstance().getUserid());
            signInTask.setListener(this);

            subscribeTask.setRequestType(3);
            subscribeTask.setListener(this);
        }

        topicListView = (PullToRefreshListView) findViewById(R.id.list);
        if (categoryId != 0) {
            topicListView.getRefreshableView().addHeaderView(topicTitleView);
        }
        // The adapter wraps the same posts list that the 601 handler fills, so
        // notifyDataSetChanged is enough to show new pages.
        adapter = TopicAdapterFactory.createAdapter(this, (ArrayList) topicList.posts);
        topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull gesture always restarts at the first page. The handler then clears the
                // old posts because the echoed cursor is "0".
                loadTopics("0");
            }
        });

        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header view attached, ListView wraps the adapter so that header rows
                // return null here. The null check therefore ignores taps on the category header.
                TopicItem topic = (TopicItem) parent.getAdapter().getItem(position);
                if (topic != null) {
                    topic.setCategoryName(category == null ? "" : category.getTitle());
                    ActivityLauncher.startTopicDetail(activity, topic, categoryId);
                }
            }
        });

        topicListView.setAdapter(adapter);

        scrollListener = new ListLoadMoreHelper(topicListView.getRefreshableView());
        scrollListener.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the cursor of the last good reply, falling back to "0" if none is
                // known yet.
                String start =
                        topicList != null && topicList.start != null ? topicList.start : "0";
                loadTopics(start);
            }

            @Override
            public boolean shouldLoadMore() {
                // Asks for another page only while the last reply reported more > 0. A missing
                // list also ends the load-more state.
                if (topicList == null) {
                    scrollListener.onLoadComplete();
                    return false;
                }

                if (topicList.more > 0) {
                    return true;
                }
                return false;
            }
        });
        topicListView.setOnScrollListener(scrollListener);

        // This listener fires only after onCreate finishes, by which time returnTopButton has been
        // assigned near the end of onCreate.
        topicListView.getRefreshableView().setOnTouchListener(new ScrollTouchListener(activity) {
            @Override
            public void onScrollUp() {
                if (returnTopButton.getVisibility() == View.VISIBLE) {
                    // Scrolling up close to the top, with the first visible position 0, hides the
                    // button again.
                    if (topicListView.getRefreshableView().getFirstVisiblePosition() < 1) {
                        animationHelper.fadeOut(returnTopButton, 500, 0);
                    }
                }

                // The button appears once the first visible position passes 1. For example,
                // position 3 shows it, while position 1 matches neither branch and leaves it
                // unchanged.
                if (topicListView.getRefreshableView().getFirstVisiblePosition() > 1
                        && returnTopButton.getVisibility() != View.VISIBLE) {
                    returnTopButton.setVisibility(View.VISIBLE);
                    animationHelper.fadeIn(returnTopButton, 500, 0);
                }
            }

            @Override
            public void onScrollDown() {
                // Any downward scroll hides a visible button.
                if (returnTopButton.getVisibility() == View.VISIBLE) {
                    returnTopButton.setVisibility(View.GONE);
                    animationHelper.fadeOut(returnTopButton, 500, 0);
                }
            }
        });

        setupFilterButton();
        initPostButton();

        StatManager.getInstance().trackCategoryOpen(String.valueOf(category.getCategoryID()));

        returnTopButton = (ImageView) findViewById(R.id.btn_top);
        returnTopButton.setOnClickListener(this);

        // Shows the full-screen loading state until the 601 handler calls setLoadingVisible(false)
        // and showContent or showError.
        showLoading();
        loadTopics("0");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the category, including server updates from setCategory, when the
        // activity is recreated.
        outState.putParcelable("category", category);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(eventHandler);
    }

    private void setupFilterButton() {
        // The starting label matches filterMenu's default, FILTER_ACTIVE_TIME.
        filterTextView.setText(getResources()
                .getString(R.string.filter_activetime));

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same control toggles the popup: a tap while it is open closes it, and a tap
                // while it is closed opens it and checks the label.
                if (filterShowing) {
                    dismissFilterPopup();

                } else {
                    filterShowing = true;
                    filterTextView.setChecked(true);
                    showFilterPopup();
                }
            }
        });
    }

    PopupWindow filterPopup;
    TextView marrowFilterText;
    TextView activeTimeFilterText;
    TextView createTimeFilterText;

    /**
     * Drops the popup reference so the next showFilterPopup builds a new one. It also resets the
     * flag and label even if the popup was already gone.
     */
    final void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            filterPopup = null;
        }

        filterShowing = false;
        filterTextView.setChecked(false);
    }

    /**
     * Inflates a new popup each time and rebinds the three text fields to its views, so they
     * always point at the latest popup.
     */
    final void showFilterPopup() {
        View contentView =
                LayoutInflater.from(activity).inflate(R.layout.include_topic_filter, null);

        marrowFilterText = (TextView) contentView.findViewById(R.id.tv_filter_marrow);
        activeTimeFilterText = (TextView) contentView.findViewById(R.id.tv_filter_active_time);
        createTimeFilterText = (TextView) contentView.findViewById(R.id.tv_filter_create_time);
        // Highlights the option that matches the current filterMenu.
        updateFilterColors();

        marrowFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(v, UtilsMenu.MENU_TOPIC_LIST.FILTER_MARROW);
            }
        });

        activeTimeFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(v, UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME);
            }
        });

        createTimeFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(v, UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME);
            }
        });

        filterPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_topic_filter));
        // Focusable and outside-touchable, so a tap outside closes the popup. The dismiss listener
        // then clears the flag and unchecks the label.
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterShowing = false;
                filterTextView.setChecked(false);
            }
        });

        int[] loc = new int[2];
        filterLayout.getLocationInWindow(loc);
        filterPopup.showAsDropDown(filterLayout, 0, 0);
    }

    /**
     * Clears all three highlights, highlights the tapped option and copies its text to the filter
     * label. It then reloads from the first page through setFilter and closes the popup.
     */
    private void applyFilter(View v, UtilsMenu.MENU_TOPIC_LIST filter) {
        resetFilterColors();

        int id = v.getId();
        String text = "";
        if (id == R.id.tv_filter_marrow) {
            marrowFilterText.setTextColor(getResources().getColor(R.color.green_font));
            text = marrowFilterText.getText().toString();

        } else if (id == R.id.tv_filter_active_time) {
            activeTimeFilterText.setTextColor(getResources().getColor(R.color.green_font));
            text = activeTimeFilterText.getText().toString();

        } else if (id == R.id.tv_filter_create_time) {
            createTimeFilterText.setTextColor(getResources().getColor(R.color.green_font));
            text = createTimeFilterText.getText().toString();
        }

        filterTextView.setText(text);
        setFilter(filter, text);

        dismissFilterPopup();
    }

    /**
     * Any value other than marrow or active time falls through to the create-time branch.
     */
    private void updateFilterColors() {
        int color = com.skin.theme.ThemeUtils.getColor(this, R.attr.textColorGreen);
        if (filterMenu == UtilsMenu.MENU_TOPIC_LIST.FILTER_MARROW) {
            marrowFilterText.setTextColor(color);

        } else if (filterMenu == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME) {
            activeTimeFilterText.setTextColor(color);

        } else {
            createTimeFilterText.setTextColor(color);
        }
    }

    private void resetFilterColors() {
        int color = com.skin.theme.ThemeUtils.getColor(this, android.R.attr.textColorPrimaryInverse);
        marrowFilterText.setTextColor(color);
        activeTimeFilterText.setTextColor(color);
        createTimeFilterText.setTextColor(color);
    }

    /**
     * Its ordinal is sent as the order parameter of each list request. Changing the enum's order
     * changes the values sent.
     */
    private UtilsMenu.MENU_TOPIC_LIST filterMenu = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME;

    /**
     * Stores the new order, shows the refresh indicator and reloads from "0". The 601 handler's
     * onRefreshComplete clears the indicator.
     */
    private void setFilter(UtilsMenu.MENU_TOPIC_LIST filter, String filterName) {
        filterMenu = filter;
        topicListView.setRefreshing(true);

        loadTopics("0");
    }

    private void initPostButton() {
        downloadLayout.setVisibility(View.GONE);
        postButton = (ImageButton) findViewById(R.id.sys_header_flright_img);
        postButton.setImageDrawable(com.skin.theme.ThemeUtils.getDrawable(this, R.attr.drawableTitlePost));
        // The post button is shown only for a real category.
        if (category.getCategoryID() != 0) {
            postButton.setVisibility(View.VISIBLE);
        }

        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!UserManager.getInstance().isLogin()) {
                    ActivityLauncher.startLogin(activity);
                } else {
                    if (categoryId == 0) {
                        ActivityLauncher.openPublishTopic(TopicListActivity.this, category.getCategoryID());
                    } else {
                        long userID = UserManager.getInstance().getUserid();
                        TopicPowerInfo topicPowerInfo =
                                TopicPowerManager.getInstance().getCreatePowerInfo(userID);
                        // Compares the hour cached in the create-power info with the current hour
                        // as a string. For example, at 14:xx nowHour is "14", and a cached "14"
                        // for this category selects one of the first two branches.
                        String nowHour = String.valueOf(DateUtils.getCurrentHour());
                        Logger.info(TAG, "nowHour " + nowHour + " CreatePowerInfo "
                                + topicPowerInfo);
                        if (null != topicPowerInfo && null != topicPowerInfo.topicCats
                                && topicPowerInfo.topicCats.contains(categoryId) &&
                                null != topicPowerInfo.topicHours &&
                                topicPowerInfo.topicHours.containsKey(categoryId) &&
                                null != topicPowerInfo.topicHours.get(categoryId) &&
                                topicPowerInfo.topicHours.get(categoryId).equals(nowHour)) {
                            // Cached permission for this category and hour: opens the publisher
                            // right away and asks for fresh power info, passing false.
                            ActivityLauncher.openPublishTopic(activity, category.getCategoryID());
                            TopicManager.getInstance().requestCreatePower(activity, categoryId, TAG, false);
                        } else if (null != topicPowerInfo &&
                                null != topicPowerInfo.topicTipMsg
                                && null != topicPowerInfo.topicTipTitle
                                && null != topicPowerInfo.topicHours &&
                                topicPowerInfo.topicHours.containsKey(categoryId) &&
                                null != topicPowerInfo.topicHours.get(categoryId) &&
                                topicPowerInfo.topicHours.get(categoryId).equals(nowHour)) {
                            // Cached info carries a tip for this hour: shows it as a dialog and
                            // asks for fresh power info, passing false.
                            showTipDialog(topicPowerInfo.topicTipTitle,
                                    topicPowerInfo.topicTipMsg);
                            TopicManager.getInstance().requestCreatePower(activity, categoryId, TAG, false);
                        } else {
                            // No usable cache: asks again, passing true. The 601 handler's
                            // neighbor, message 648, receives the reply keyed by TAG and decides
                            // whether to publish.
                            TopicManager.getInstance().requestCreatePower(activity, categoryId, TAG, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from another screen refreshes the list.
        if (resultCode == RESULT_OK) {
            topicListView.setRefreshing(true);

        } else if (resultCode == flag && !signedToday) {
            signedToday = true;
            signCheckTask.setUserId(UserManager.getInstance().getUserid());
            signCheckTask.execute();
        }
    }

    @Override
    public void onStart(ResponseData rp) {
        super.onStart(rp);
    }

    // request types: 1 = sign check, 2 = sign in, 3 = subscribe
    @Override
    public void onSuccess(ResponseData rp) {
        super.onSuccess(rp);

        // Request types are fixed in onCreate. A non-success status produces an error toast and
        // restores the control locked for that request.
        if (rp.getStatus() == 1) {
            // Sign-check reply: both branches re-enable the button, and isSignedIn chooses between
            // the signed and sign-in labels.
            if (rp.getRequestType() == 1) {
                signedToday = true;
                if (signCheckTask.isSignedIn()) {
                    signInButton.setClickable(true);
                    signInText.setText(R.string.signed);
                } else {
                    signInButton.setClickable(true);
                    signInText.setText(R.string.signin);
                }

            } else if (rp.getRequestType() == 2) {
                if (rp.getStatus() == 1) {
                    // Successful sign-in: unlocks the button, shows the signed label and shows a
                    // toast.
                    signInButton.setClickable(true);
                    signInText.setText(R.string.signed);
                    ActivityLauncher.showSuccessToast(TopicListActivity.this, "签到成功！增加20经验值！");
                } else {
                    signInButton.setClickable(true);
                    signInText.setText(R.string.signin);
                }
            } else if (rp.getRequestType() == 3) {
                // subscribed was already flipped in toggleSubscribe, so the toast reflects the
                // action the user asked for.
                if (subscribed) {
                    ActivityLauncher.showSuccessToast(TopicListActivity.this, "订阅版块成功");
                } else {
                    ActivityLauncher.showSuccessToast(TopicListActivity.this, "取消订阅版块成功");
                }
                subscribeCheckBox.setClickable(true);
            }
        } else {
            restoreLockedControl(rp);
            ActivityLauncher
                    .showErrorToast(TopicListActivity.this,
                            ErrorMessageUtils.getErrorMessage(rp.getErrorCode(), rp.getErrorMsg()));
        }
    }

    /**
     * A failed request only unlocks its control here; unlike a non-success status in onSuccess, no
     * error toast is shown.
     */
    @Override
    public void onError(ResponseData rp) {
        super.onError(rp);
        restoreLockedControl(rp);
    }

    // Re-enables the control locked for a failed sign-in or subscribe, and undoes the flipped
    // subscribe state.
    private void restoreLockedControl(ResponseData rp) {
        // Sign check (type 1) locks nothing, so only types 2 and 3 are handled.
        if (rp.getRequestType() == 2) {
            signInButton.setClickable(true);
        } else if (rp.getRequestType() == 3) {
            subscribeCheckBox.setClickable(true);
            // Undoes the optimistic flip. For example, a box checked from false to true whose
            // request fails goes back to false. updateSubscribeState then unchecks it, or hides it
            // if the user is logged out.
            subscribed = !subscribed;
            updateSubscribeState();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_add_class) {
            toggleSubscribe();

        } else if (id == R.id.rly_header) {
            ActivityLauncher.openCategoryDetail(TopicListActivity.this, category.getCategoryID());

        } else if (id == R.id.btn_area) {
            // The area screen needs a positive zone id; otherwise a toast says it is unavailable.
            if (category != null && category.getZoneId() > 0) {
                ActivityLauncher.openGameStrategy(TopicListActivity.this, category.getZoneId(),
                        category.getTitle(), false);
            } else {
                ActivityLauncher.showToast(TopicListActivity.this, "本版块的攻略区暂未开启");
            }

        } else if (id == R.id.btn_daren) {
            ActivityLauncher.openCategoryDaren(this, category.getCategoryID());

        } else if (id == R.id.btn_signin) {
            if (!UserManager.getInstance().isLogin()) {
                // Uses flag as the request code so that onActivityResult can follow up with a sign
                // check.
                ActivityLauncher.openLoginForResult(TopicListActivity.this, flag);
            } else if (signInText.getText().toString().equals("已签到")) {
                ActivityLauncher.showToast(TopicListActivity.this, "已经成功签到");

            } else {
                StatManager.getInstance().trackSignIn(category.getCategoryID());
                // The button stays locked until onSuccess or restoreLockedControl unlocks it.
                signInButton.setClickable(false);

                signInTask.setUserId(UserManager.getInstance().getUserid());
                signInTask.execute();
            }

        } else if (id == R.id.btn_top) {
            // Puts the list back into its refreshing state at the top, then fades the return-top
            // button out.
            topicListView.setRefreshing(true);
            animationHelper.fadeOut(returnTopButton, 500, 0);

        } else if (id == R.id.btn_search) {
            if (!UserManager.getInstance().isLogin()) {
                ActivityLauncher.startLogin(this);

            } else if (UserManager.getInstance().getLevel() < category.getIsSearch()) {
                ActivityLauncher.showToast(TopicListActivity.this, "抱歉！目前搜索只对" + category.getIsSearch() + "级以上的葫芦娃开放。");

            } else {
                StatManager.getInstance().trackSearch(category.getCategoryID());
                ActivityLauncher.openTopicAndUserSearch(TopicListActivity.this, category.getCategoryID());
            }
        }
    }

    /**
     * Handlers run for events posted to EventNotifyCenter under TopicEvents while the handler is
     * registered, between onCreate and onDestroy.
     */
    private CallbackHandler eventHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(boolean succ, String cat, TopicList tpl, long postId, long tag) {
            // Discards replies for another category or tag. For example, after switching from tag
            // 5 to tag 7, a late page for tag 5 fails the check. The loading and refresh
            // indicators are then left for the matching reply to clear.
            if (postId == categoryId && tag == tagId) {
                setLoadingVisible(false);
                topicListView.onRefreshComplete();
                // A usable page needs a successful event, an adapter, a list, and a list that
                // reports success itself.
                if (succ && adapter != null && tpl != null && tpl.isSucc()) {
                    scrollListener.onLoadComplete();
                    topicList.start = tpl.start;
                    topicList.more = tpl.more;
                    // cat echoes the requested start. "0" or null replaces the posts, while any
                    // other cursor such as "40" appends the page.
                    if (cat != null && !cat.equals("0")) {
                        topicList.posts.addAll(tpl.posts);
                    } else {
                        topicList.posts.clear();
                        topicList.posts.addAll(tpl.posts);
                    }
                    adapter.notifyDataSetChanged();
                    // The reply's category refreshes the header, subscription box, tag bar and
                    // one-time guide.
                    setCategory(tpl.category);
                    showContent();
                } else if (getState() == 0) {
                    showError();
                } else {
                    scrollListener.onLoadFailed();
                    ActivityLauncher.showErrorToast(activity, "数据请求失败，请下拉刷新重试");
                }
            }
        }

        // Reply to requestCreatePower. Only replies tagged with this activity's TAG and reported
        // as successful are handled. ispower 1 opens the publisher, other values show the server's
        // tip, a failed info shows an error toast, and a null info opens the publisher.
        @EventNotifyCenter.MessageHandler(message = 648)
        public void onRecConf(TopicPowerInfo info, String connUUID, boolean succ) {
            Logger.info(TAG, "info " + info);
            if (null != connUUID && connUUID.equals(TAG) && succ) {
                if (null != info && info.isSucc()) {
                    if (info.ispower == 1) {
                        ActivityLauncher.openPublishTopic(activity, category.getCategoryID());
                    } else {
                        showTipDialog(info.title, info.message);
                    }
                } else if (null != info) {
                    String Message = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    ActivityLauncher.showErrorToast(activity, Message);
                } else {
                    ActivityLauncher.openPublishTopic(activity, category.getCategoryID());
                }
            }
        }
    };

    /**
     * A new tag invalidates the loaded pages, so loading restarts at "0". The tag id stored first
     * lets the 601 handler accept only this tag's reply.
     */
    @Override
    public void onTagSelected(long tagId) {
        this.tagId = tagId;
        topicListView.setRefreshing(true);

        loadTopics("0");
    }

    /**
     * Hides the box for logged-out users and for Invalid or ALWAYS subscribe types. Otherwise it
     * shows the box checked to match subscribed.
     */
    private void updateSubscribeState() {
        if (!UserManager.getInstance().isLogin() || category == null) {
            subscribeCheckBox.setVisibility(View.INVISIBLE);
            return;
        }

        subscribeType = category.getSubscribeType();
        if (subscribeType == ESubscribeType.Invalid.ordinal()
                || subscribeType == ESubscribeType.ALWAYS.ordinal()) {
            subscribeCheckBox.setVisibility(View.INVISIBLE);

        } else {
            subscribeCheckBox.setVisibility(View.VISIBLE);
            subscribeCheckBox.setChecked(subscribed);
        }
    }

    /**
     * Flips the state and the box at once, then locks the box until the request's reply or error
     * arrives. onSuccess and restoreLockedControl unlock it, and the latter reverts a failure.
     */
    private void toggleSubscribe() {
        subscribed = !subscribed;
        subscribeCheckBox.setChecked(subscribed);
        subscribeCheckBox.setClickable(false);

        subscribeTask.setSubscribe(subscribed);
        subscribeTask.setCategoryId(category.getCategoryID());
        subscribeTask.execute();
    }

    private void showGuide() {
        int[] loc = new int[2];
        postButton.getLocationInWindow(loc);

        // The highlight spans the screen width, starts 46dp below the post button's top and is
        // 91dp tall. For example, at density 2 with the button top at 50px, top = 50 + 92 = 142
        // and bottom = 142 + 182 = 324.
        int top = loc[1] + DensityUtils.dipToPx(this, 46);
        RectF rect =
                new RectF(0, top, DensityUtils.getScreenWidth(this),
                        top + DensityUtils.dipToPx(this, 91));

        new CaseView(this).addHighlight(rect, R.drawable.img_guide_forum,
                DensityUtils.dipToPx(this, 24), DensityUtils.dipToPx(this, 45)).show();
    }

    /**
     * Requests asynchronously and returns at once; the page arrives at the 601 handler. An empty
     * start becomes "0", and a null filterMenu sends order 0 instead of an ordinal.
     */
    final void loadTopics(String start) {
        if (StringUtils.isEmpty(start)) {
            start = "0";
        }
        if (filterMenu == null) {
            TopicManager.getInstance().requestTopicList(categoryId, tagId, 0, start, PAGE_SIZE);
        } else {
            int orderInMenu = filterMenu.ordinal();
            TopicManager.getInstance().requestTopicList(categoryId, tagId, orderInMenu, start, PAGE_SIZE);
        }
    }

    /**
     * Ignores a null category. Otherwise it takes the server's copy and sets subscribed from
     * getIsSubscribe() == 1. The box is refreshed only if it was wired up in onCreate.
     */
    final void setCategory(TopicCategory c) {
        if (c != null) {
            category = c;
            topicTitleView.setTopicCategory(category);
            subscribed = (category.getIsSubscribe() == 1);
            if (subscribeCheckBox != null) {
                updateSubscribeState();
            }

            // The tag bar is filled only the first time a category with tags arrives.
            // isInitialized keeps later pages from rebuilding it and resetting the selection.
            if (category.getTags() != null && category.getTags().size() > 0
                    && tagClassifyLayout.isInitialized() == false) {
                ArrayList<String> tagNames = new ArrayList<String>();
                ArrayList<Long> tagIds = new ArrayList<Long>();
                for (int i = 0; i < category.getTags().size(); ++i) {
                    TagInfo t = category.getTags().get(i);
                    tagNames.add(t.getName());
                    tagIds.add(t.getID());
                    // Tags with id 0 still get a place in the bar, but they are not added to
                    // tagList.
                    if (0 != t.getID()) {
                        tagList.add(t);
                    }
                }

                tagClassifyLayout.setTags(tagNames, tagIds);
                tagClassifyLayout.setVisibility(View.VISIBLE);
            }

            if (category != null && category.getZoneId() > 0) {
            }

            // The forum guide is shown once. The flag is cleared right after, so later loads skip
            // it.
            if (TopicPowerManager.getInstance().isShowForumGuide()) {
                showGuide();
                TopicPowerManager.getInstance().setShowForumGuide(false);
            }
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retrying from the error page always restarts at the first page.
        loadTopics("0");
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        // A list skin setter is added only when the adapter implements GameItemListener.
        if (adapter != null && (adapter instanceof com.skin.theme.GameItemListener)) {
            ListViewSkinSetter setter =
                    new ListViewSkinSetter(topicListView.getRefreshableView());
            setter.bindAdapter((com.skin.theme.GameItemListener) adapter);
            builder.add(setter);
        }

        builder.background(android.R.id.content, R.attr.backgroundDefault)
                .add(topicTitleView)
                .imageDrawable(postButton, R.attr.drawableTitlePost)
                .backgroundDrawable(headerLayout, R.attr.listSelector)
                .compoundDrawable((TextView) findViewById(R.id.topic_back), R.attr.drawableTitleBack,
                        1)
                .textColor(filterTextView, android.R.attr.textColorPrimaryInverse)
                .compoundDrawable(filterTextView, R.attr.drawableTopicSpinner, 2)
                .imageDrawable(returnTopButton, R.attr.drawableReturnTop)
                .backgroundColor(tagClassifyLayout, R.attr.backgroundDim)
                .backgroundColor(tagClassifyLayout.findViewById(R.id.split_tag_list), R.attr.splitColorDim);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);

        // Redraws the rows and restyles the tags so they pick up the newly applied theme.
        adapter.notifyDataSetChanged();
        tagClassifyLayout.applyTagStyles();
    }

    /**
     * Shared by the scroll touch listener and the return-top click for the button's fade
     * animations.
     */
    AnimationHelper animationHelper = new AnimationHelper();

    private MessageDialog dialog = null;

    /**
     * Builds a new dialog on each call with a title, a message and one acknowledgment button.
     */
    final void showTipDialog(String title, String message) {
        MessageDialog dialog = new MessageDialog(activity, null);
        dialog.setTitleAndMessage(title, message);
        dialog.setButtonText("朕知道了");
        dialog.showDialog();
    }

    /**
     * Assigned in onCreate and filled by setCategory; the theme setup also recolors it.
     */
    private TagClassifyLayout tagClassifyLayout;
}
