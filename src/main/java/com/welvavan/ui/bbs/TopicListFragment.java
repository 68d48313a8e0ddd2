/*
 * Shows a paged, pull-to-refresh list of forum topics for one category and runs the title bar,
 * header, check-in, subscribe, publish and back-to-top controls around it; a category id of 0
 * switches to a followed-feed mode with no header, publish container or search. Requests go out
 * through TopicRequestManager and the two request objects, and their results come back either
 * through onSuccess/onError or as numbered events delivered to callbackHandler. Those handlers
 * merge pages into topicData, whose start field is the paging cursor and whose more field decides
 * whether another page may load; a start of "0" means a fresh first page that replaces the list.
 * Check-in state (signedToday, signDetail, signInResult) and the subscribed flag are changed by
 * clicks, request callbacks, events and the two broadcast receivers. The host activity must
 * implement TopicListCallbacks, because onAttach casts it.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Trace;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.GameItemListener;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.login.CreatePostTipManager;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.BbsCommentPostRemindInfo;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.UserSignIn;
import com.welvavan.data.topic.UserSupplementSignIn;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.category.SigninCheckRequest;
import com.welvavan.http.request.bbs.SubscribeRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.resource.filter.identity.IdentityChecks;
import com.welvavan.resource.filter.identity.post.PostChain;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.bbs.softwarecate.SignDetail;
import com.welvavan.ui.bbs.softwarecate.SignInDialog;
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.caseview.Case;
import com.welvavan.widget.caseview.CaseView;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.horizontalscroller.ScrollTouchListener;
import com.welvavan.widget.textview.HorizontalFilterCheckedTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One onClick dispatches by view id for the header, follow, expert, check-in, back-to-top, publish
 * and search views. The fragment is also the listener of both request objects, and it tells their
 * replies apart in onSuccess and onError by request type: 1 for the check-in status and 3 for
 * subscribe.
 */
public class TopicListFragment extends BaseLoadingFragment implements View.OnClickListener
{

    private static final String TAG = "TopicListFragment";

    /**
     * Bundle keys shared by the arguments and the saved state. On first creation catId comes from
     * the arguments; after recreation catId and sortType both come from the saved bundle.
     */
    private static final String CAT_ID_KEY = "CAT_ID";
    private static final String SORT_TYPE_KEY = "SORT_TYPE";
    /**
     * Page size sent with every list request; the server's start and more fields decide the next
     * page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * A value of 0 selects followed-feed mode: no header view, publish container or search button,
     * and the follow, expert and check-in views are never looked up, so they stay null.
     */
    private long catId;
    /**
     * A value of 0 means no tag filter. It is part of the key that incoming topic-list events must
     * match, so changing it makes in-flight replies for the old tag be dropped.
     */
    private long tagId;

    /**
     * Holds an ordinal of UtilsMenu.MENU_TOPIC_LIST. It is sent with each list request and pushed
     * into the adapter through applySortType.
     */
    private int sortType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();

    private Activity activity;

    /**
     * Fires next-page loads as the list nears its end; it is reset after every successful page so
     * it can fire again.
     */
    protected LoadMoreScrollListener scrollLoader;

    protected PullToRefreshListView listView;

    /**
     * Created by TopicAdapterFactory from topicData.posts. The event handlers change that list and
     * then call notifyDataSetChanged so the rows follow.
     */
    private BaseAdapter adapter = null;

    private LinearLayout topicLeftLayout;
    private Button topicBackButton;

    private HorizontalFilterCheckedTextView filterView;

    private ImageButton msgButton;
    private TextView msgCountText;
    private ImageButton searchButton;

    private RelativeLayout followBackContainer;
    private Button headerBackButton;

    private RelativeLayout publishContainer;
    private RelativeLayout headerLayout;
    private ImageView publishFailIcon;
    private TextView addClassButton;
    private LinearLayout darenButton;
    private LinearLayout signInButton;
    private TextView signInText;
    private ProgressBar publishProgress;
    private ImageView backToTopButton;
    private View noAttentionView;

    /**
     * Header view with the category header and its action buttons; it is added to the list only
     * when catId is not 0.
     */
    private TopicListTitle titleView;

    /**
     * The four animators form two chains: showing slides the publish container up and then fades
     * the back-to-top button in; hiding fades the button out and then slides the container back
     * down.
     */
    private ObjectAnimator alphaShowAnimator;
    private ObjectAnimator alphaHideAnimator;
    private ObjectAnimator slideDownAnimator;
    private ObjectAnimator slideUpAnimator;

    /**
     * Accumulated posts plus the paging cursor (start) and the more count copied from each
     * successful reply.
     */
    private BbsTopic topicData = new BbsTopic();
    /**
     * Tags of the latest category with a non-zero id; it is cleared on each setCategory.
     */
    private List<TagInfo> tagList = new ArrayList<>();
    private TopicCategory category;

    private String timeStamp;

    /**
     * Last successful check-in reply, read by showSignInResult and by the 9619 handler for the
     * experience message.
     */
    private UserSignIn signInResult;
    /**
     * Latest successful check-in detail; a failed 9619 reply does not overwrite it.
     */
    private SignDetail signDetail;

    /**
     * Configured with request type 1 to ask whether the user has already checked in to this
     * category; onSuccess reads isSignedIn from it.
     */
    private SigninCheckRequest topicListTask = new SigninCheckRequest();
    /**
     * Configured with request type 3; toggleSubscribe fills in the direction and the category
     * before executing it.
     */
    private SubscribeRequest subscribeTask = new SubscribeRequest();

    /**
     * Both receivers are registered in onCreate, one for message-tip broadcasts and one for logout
     * broadcasts, and are unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver signInReceiver;

    /**
     * The host activity, cast in onAttach; it receives the tag options and search level from
     * setCategory.
     */
    private TopicListCallbacks callbacks;

    /**
     * Set from successful 1042 events; decides whether the rules dialog comes before publishing.
     */
    private BbsRegulationInfo regulationInfo;

    /**
     * Stores catId in the arguments, so the category survives recreation through onCreate.
     */
    public static TopicListFragment newInstance(long catId)
    {
        TopicListFragment fragment = new TopicListFragment();

        Bundle args = new Bundle();
        args.putLong(CAT_ID_KEY, catId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent so that no reply event is missed; it is removed in
        // onDestroy.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        activity = getActivity();

        networkReceiver = new MessageCountReceiver();
        signInReceiver = new SignInResetReceiver();
        PushBroadcasts.registerMsgTipReceiver(networkReceiver);
        PushBroadcasts.registerLogoutReceiver(signInReceiver);

        // Without saved state only catId is read and sortType keeps its active-time default. With
        // saved state both are restored, and a missing catId defaults to 0, which means
        // followed-feed mode.
        if (savedInstanceState == null)
            catId = getArguments().getLong(CAT_ID_KEY, 0);
        else {
            catId = savedInstanceState.getLong(CAT_ID_KEY, 0);
            sortType = savedInstanceState.getInt(SORT_TYPE_KEY, UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
        }

        if (topicData == null)
            topicData = new BbsTopic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Trace sections are used only in debuggable builds on API 18 and up. The try/finally
        // pairs endSection with beginSection even when inflation throws.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection(TAG + "-onCreateView");
        }
        try {
            return createContentView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    /**
     * Order matters here: the header views must be found before initViews, because initListView
     * adds titleView as a list header. loadTopics runs after initViews so the list and adapter
     * exist when the reply arrives, and prepareAnimations runs last because it animates views
     * found in initViews.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);
        // Uses followBackContainer and topicLeftLayout, which are found in onTitleBarCreated, so
        // the title bar must already be created here.
        setFollowMode(catId == 0);
        // Snapshot of the wall-clock time in milliseconds taken each time the view is created.
        timeStamp = String.valueOf(System.currentTimeMillis());
        titleView = new TopicListTitle(activity);

        headerLayout = (RelativeLayout) titleView.findViewById(R.id.rly_header);
        headerLayout.setOnClickListener(this);
        if (catId != 0) {
            addClassButton = (TextView) titleView.findViewById(R.id.ic_add_class);
            addClassButton.setOnClickListener(this);
            darenButton = (LinearLayout) titleView.findViewById(R.id.btn_daren);
            darenButton.setOnClickListener(this);
            signInButton = (LinearLayout) titleView.findViewById(R.id.btn_signin);
            signInText = (TextView) titleView.findViewById(R.id.tv_signin);
            signInButton.setOnClickListener(this);

            // Request type 1 tells its reply apart in onSuccess. It runs now only for a logged-in
            // user; otherwise the 545 login event and onRetry run it later.
            topicListTask.setRequestType(1);
            topicListTask.setCategoryId(catId);
            topicListTask.setUserId(UserManager.getInstance().getUserid());
            topicListTask.setListener(this);
            if (UserManager.getInstance().isLoggedIn()) {
                topicListTask.execute();
            }

            // Request type 3 marks subscribe replies; it is executed later by toggleSubscribe.
            subscribeTask.setRequestType(3);
            subscribeTask.setListener(this);
        }
        initViews(view);

        StatisticsManager.getInstance().logCategoryEnter(String.valueOf(catId));
        // The loading view stays up until the 601 handler hides it, on success or failure.
        showLoading();
        loadTopics("0");

        // The rules tip is fetched only for a real category, a logged-in user and rules not yet
        // accepted; its answer arrives as event 1042.
        if (0 != catId && UserManager.getInstance().isLoggedIn()) {
            if (!AppPreferences.getInstance().isBbsRegulation()) {
                TopicRequestManager.getInstance().requestBbsRegulationTip();
            }
        }

        UserDataManager.getInstance().fetchAccountSecurityInfo();

        prepareAnimations();
        return view;
    }

    /**
     * The two containers are mutually exclusive: true shows the follow back container and hides
     * the topic-left layout, false does the reverse.
     */
    private void setFollowMode(boolean value)
    {
        followBackContainer.setVisibility(value ? View.VISIBLE : View.GONE);
        topicLeftLayout.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onTitleBarCreated(TitleBar titleBar)
    {
        super.onTitleBarCreated(titleBar);

        setSplitLineVisible(false);

        // The custom left and right layouts must be set before the views inside them are looked up
        // below.
        titleBar.setLeftLayoutRes(R.layout.include_topiclist_titlebar_left);
        titleBar.setRightLayoutRes(R.layout.include_topiclist_titlebar_right);

        followBackContainer = (RelativeLayout) titleBar.findViewById(R.id.rl_header_back);
        headerBackButton = (Button) titleBar.findViewById(R.id.sys_header_back);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });

        // In followed-feed mode the back button carries a text label from the my_idol2 string.
        if (catId == 0) {
            headerBackButton.setText(getString(R.string.my_idol2));
        }

        topicLeftLayout = (LinearLayout) titleBar.findViewById(R.id.ll_topic_left);
        topicBackButton = (Button) titleBar.findViewById(R.id.topic_back);
        topicBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        filterView = (HorizontalFilterCheckedTextView) titleBar.findViewById(R.id.filter_tv);
        // The filter title follows the restored sortType; any ordinal other than create time or
        // essence shows the active-time label.
        String title;
        if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            title = activity.getString(R.string.filter_createtime);
        } else if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            title = activity.getString(R.string.filter_essence);
        } else {
            title = activity.getString(R.string.filter_activetime);
        }
        filterView.setText(title);
        filterView.setSelectedIndex(sortType);
        filterView.setFilterItems(UtilsMenu.getTopicFilterMenu(getActivity()));
        filterView.setOnFilterListener(new HorizontalFilterCheckedTextView.FilterListener() {
            @Override
            public void onFilterSelected(int index)
            {
                // sortType is updated before loadTopics because the request carries it. The list
                // then reloads from start "0", so a filter change replaces the list rather than
                // appending to it.
                sortType = index;
                applySortType(index);
                listView.setRefreshing(true);

                loadTopics("0");
                trackFilterClick(index);
            }
        });
        searchButton = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
        // Hidden by default; initListView makes it visible for a real category.
        searchButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(this);

        msgCountText = (TextView) titleBar.findViewById(R.id.tv_msg);
        msgButton = (ImageButton) titleBar.findViewById(R.id.img_msg);
        msgButton.setVisibility(View.VISIBLE);
        msgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ActivityLauncher.openMessageHistory(activity);
                onMessageCenterClick();
            }
        });
        // Sets the badge from the current count; later changes arrive through
        // MessageCountReceiver.
        updateMsgCount();
    }

    private void openPublishPage()
    {
        ActivityLauncher.openPublishTopic(activity, catId);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updatePublishFailTip();
    }

    /**
     * Reads the draft preference flag, which defaults to false. The icon shows only for a real
     * category; this runs on resume, after each successful page and when a preview item is
     * removed.
     */
    private void updatePublishFailTip()
    {
        boolean needShowPublishTopicFailTip = DraftPrefs.getInstance().getBoolean("show_publish_topic_fail_tip", false);
        if (needShowPublishTopicFailTip && catId != 0)
            publishFailIcon.setVisibility(View.VISIBLE);
        else
            publishFailIcon.setVisibility(View.GONE);
    }

    /**
     * Chooses the analytics event by whether the unread total was above zero when the message
     * center was opened; a missing count counts as zero.
     */
    private void onMessageCenterClick()
    {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        if (msgCounts != null && msgCounts.getAll() > 0) {
            StatisticsManager.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().logEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    /**
     * Maps the filter ordinal to an analytics event; any index other than active time or essence
     * is logged as publish time.
     */
    private void trackFilterClick(int index)
    {
        if (index == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal()) {
            StatisticsManager.getInstance().logEvent("click_topic_list_filter_comment_time");
        } else if (index == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            StatisticsManager.getInstance().logEvent("click_topic_list_filter_digest");
        } else {
            StatisticsManager.getInstance().logEvent("click_topic_list_filter_publish_time");
        }
    }

    /**
     * With the dress-up theme, fixed drawables are set and then brightness-filtered.
     * getCompoundDrawables returns left, top, right, bottom, so index 2 is the filter's right
     * arrow and index 0 is each back button's left arrow. Without it, every drawable and
     * background is resolved from theme attributes.
     */
    @Override
    protected void onTitleBarThemeApplied()
    {
        super.onTitleBarThemeApplied();

        if (ThemeDressUp.isThemeEnabled()) {

            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(getActivity(), msgButton, R.drawable.ic_message);

            filterView.setBackgroundResource(R.drawable.sl_title_bar_button);
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sl_topic_order_spinner), null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), filterView.getCompoundDrawables()[2]);


            headerBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            headerBackButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), headerBackButton.getCompoundDrawables()[0]);

            topicBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), topicBackButton.getCompoundDrawables()[0]);
        } else {
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTopicSpinner), null);
            filterView.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), R.attr.backgroundTitleBarButton));

            headerBackButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            headerBackButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), R.attr.backgroundTitleBarButton));

            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            topicBackButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), R.attr.backgroundTitleBarButton));

            msgButton.setImageDrawable(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), R.attr.backgroundTitleBarButton));

        }
    }

    /**
     * The list is built first, then the floating buttons that initAnimation targets.
     */
    private void initViews(View view)
    {
        initListView(view);
        backToTopButton = (ImageView) view.findViewById(R.id.btn_top);
        backToTopButton.setOnClickListener(this);

        publishContainer = (RelativeLayout) view.findViewById(R.id.rly_start_publish_container);
        publishFailIcon = (ImageView) view.findViewById(R.id.iv_publish_topic_fail);
        publishContainer.setOnClickListener(this);
        // The publish container is hidden in followed-feed mode and never animated into view
        // there, because the back-to-top chain only moves it.
        publishContainer.setVisibility(catId == 0 ? View.GONE : View.VISIBLE);
        publishProgress = (ProgressBar) view.findViewById(R.id.pb_publishing_topic);

        // Empty state for followed-feed mode; the 601 handler shows it when a first page has no
        // regular posts.
        noAttentionView = view.findViewById(R.id.rly_show_no_attention);
        Drawable drawable = ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawable_no_favor_info);
        TextView noAttentionIndicator = (TextView) view.findViewById(R.id.tv_show_no_attention);
        noAttentionIndicator.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

    }

    private void initListView(View view)
    {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);

        if (catId != 0) {
            // Adding titleView as a header shifts item positions by one, which the click handler
            // handles through the wrapping adapter.
            listView.getRefreshableView().addHeaderView(titleView);
            searchButton.setVisibility(View.VISIBLE);
        }
        // The cast requires topicData.posts to be an ArrayList.
        adapter = TopicAdapterFactory.createAdapter(activity, (ArrayList<TopicItem>) topicData.posts);

        // In followed-feed mode the adapter is told to sort by create time whatever the restored
        // sortType, while list requests still send sortType.
        if (0 == catId) {
            applySortType(UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal());
        } else {
            applySortType(sortType);
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadTopics("0");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item is read from the parent's adapter because positions include the header
                // rows. A header position gives no TopicItem, and that null case returns early.
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                if (data == null) {
                    return;
                }

                // Stamps the category title on the item, or an empty string if no category has
                // arrived yet.
                data.setCategoryName(category == null ? "" : category.getTitle());

                // Only items with a post id of zero or more open the detail page; others are
                // ignored.
                if (data.getPostID() >= 0) {
                    trackItemClick(data);
                    boolean isVoice = false;
                    // The voice flag passed to the detail page is true when the item's voice field
                    // is not empty.
                    if (!StringUtils.isEmpty(data.getVoice())) {
                        isVoice = true;
                    }
                    ActivityLauncher.openTopicDetail(activity, data.getPostID(), isVoice);

                    // Logs the item's own category id, or 0 when the item has no category.
                    if (data != null && data.getCategory() != null)
                        StatisticsManager.getInstance().logCategoryClick(data.getCategory().getCategoryID());
                    else
                        StatisticsManager.getInstance().logCategoryClick(0L);
                }
            }
        });
        listView.setAdapter(adapter);
        scrollLoader = new LoadMoreScrollListener(listView.getRefreshableView());
        scrollLoader.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {

            @Override
            public void onLoadMore()
            {
                // The server's start value is the cursor for the next page. A null start falls
                // back to "0", which reloads the first page and makes the 601 handler clear the
                // list.
                String start = "0";
                if (topicData != null && topicData.start != null) {
                    start = topicData.start;
                }
                loadTopics(start);
            }

            @Override
            public boolean canLoadMore()
            {
                // More pages load only while the last reply's more count is above zero. A null
                // topicData resets the loader and reports false.
                boolean more = false;
                if (topicData == null) {
                    scrollLoader.reset();
                } else if (topicData.more > 0) {
                    more = true;
                }
                return more;
            }
        });
        listView.setOnScrollListener(scrollLoader);

        listView.getRefreshableView().setOnTouchListener(new ScrollTouchListener(activity) {
            @Override
            public void onScrollUp()
            {
                // Shows the button once the first visible row is past index 1 and hides it near
                // the top. For example, a first visible row of 0 hides it, 3 shows it, and exactly
                // 1 leaves it as it is.
                if (backToTopButton.getVisibility() == View.VISIBLE && listView.getRefreshableView().getFirstVisiblePosition() < 1) {
                    showBackToTop(false);
                }

                if (listView.getRefreshableView().getFirstVisiblePosition() > 1 && backToTopButton.getVisibility() != View.VISIBLE) {
                    showBackToTop(true);
                }
            }

            @Override
            public void onScrollDown()
            {
                // Scrolling down hides the button whatever the position.
                showBackToTop(false);
            }
        });
    }

    private void prepareAnimations()
    {
        initAnimation();
    }

    /**
     * Each animation lasts 300 ms, and the publish container moves up by 61 dp, so at density 2
     * its translationY goes from 0 to -122 px. The end listeners chain the steps: the button
     * becomes visible only after the slide up and becomes GONE only after the fade out. The
     * isRunning checks keep a step from restarting while it is still running.
     */
    private void initAnimation()
    {
        alphaShowAnimator = ObjectAnimator.ofFloat(backToTopButton, "alpha", 0f, 1f);
        alphaShowAnimator.setDuration(300);
        slideDownAnimator = ObjectAnimator.ofFloat(publishContainer, "translationY", 0f, -DensityUtils.dpToPx(activity, 61));
        slideDownAnimator.setDuration(300);
        slideDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                backToTopButton.setVisibility(View.VISIBLE);
                if (!alphaShowAnimator.isRunning())
                    alphaShowAnimator.start();
            }
        });

        slideUpAnimator = ObjectAnimator.ofFloat(publishContainer, "translationY", -DensityUtils.dpToPx(activity, 61), 0f);
        slideUpAnimator.setDuration(300);

        alphaHideAnimator = ObjectAnimator.ofFloat(backToTopButton, "alpha", 1f, 0f);
        alphaHideAnimator.setDuration(300);
        alphaHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                backToTopButton.setVisibility(View.GONE);
                if (!slideUpAnimator.isRunning())
                    slideUpAnimator.start();
            }
        });
    }

    /**
     * The button's visibility is the state that is checked. Showing starts only when the button is
     * not visible and the slide is not running, and since visibility changes only at the end of
     * the slide, repeated show calls during the slide are ignored. Hiding starts only from a
     * visible button.
     */
    private void showBackToTop(boolean isShow)
    {
        if (backToTopButton != null) {
            if (isShow) {
                if (backToTopButton.getVisibility() != View.VISIBLE && !slideDownAnimator.isRunning()) {
                    slideDownAnimator.start();
                }
            } else {
                if (backToTopButton.getVisibility() == View.VISIBLE && !alphaHideAnimator.isRunning()) {
                    alphaHideAnimator.start();
                }
            }
        }
    }

    /**
     * Only the two known adapter types take a sort type; any other adapter keeps its own order.
     */
    private void applySortType(int order)
    {
        if (adapter instanceof TopicWifiItemAdapter) {
            ((TopicWifiItemAdapter) adapter).setSortType(order);
        } else if (adapter instanceof Topic2GItemAdapter) {
            ((Topic2GItemAdapter) adapter).setSortType(order);
        }
    }

    private void trackItemClick(TopicItem topic)
    {
        // Notice takes precedence over weight when an item is both.
        if (topic.isNotice()) {
            StatisticsManager.getInstance().logEvent("click_topic_list_notice_item");
        } else if (topic.isWeight()) {
            StatisticsManager.getInstance().logEvent("click_topic_list_stickied_item");
        } else {
            StatisticsManager.getInstance().logEvent("click_topic_list_common_item");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The catId and sortType saved here are what onCreate restores; other fields start fresh
        // after recreation.
        outState.putLong(CAT_ID_KEY, catId);
        outState.putInt(SORT_TYPE_KEY, sortType);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The fields are nulled after unregistering, so a second pass does not unregister the same
        // receiver again.
        EventNotifyCenter.remove(callbackHandler);
        if (networkReceiver != null) {
            PushBroadcasts.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (signInReceiver != null) {
            PushBroadcasts.unregisterReceiver(signInReceiver);
            signInReceiver = null;
        }
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data)
    {
        // Any result code other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            listView.setRefreshing(true);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.ic_add_class) {
            StatisticsManager.getInstance().logEvent("click_topic_list_follow_board");
            toggleSubscribe();
        } else if (id == R.id.rly_header) {
            StatisticsManager.getInstance().logEvent("click_topic_list_rule_page");
            ActivityLauncher.openCategoryDetail(activity, catId);
        } else if (id == R.id.btn_daren) {
            StatisticsManager.getInstance().logEvent("click_topic_list_daren_center");
            ActivityLauncher.openCategoryDaren(activity, catId);
        } else if (id == R.id.btn_signin) {
            // Logged-out users go to the login gate. Users who have already checked in see the
            // cached detail dialog, or, if it has not arrived yet, a silent detail request and a
            // network error toast. Otherwise the button is disabled until the 9618 reply
            // re-enables it, which blocks a double check-in.
            if (!UserManager.getInstance().isLoggedIn()) {
                ActivityLauncher.openLoginGate(activity);
            } else {
                if (!signedToday) {
                    StatisticsManager.getInstance().logEvent("click_topic_list_sign");
                }
                if (signedToday) {
                    if (signDetail != null) {
                        showSignDialog(signDetail);
                    } else {
                        TopicRequestManager.getInstance().requestUserSignInInfo(false);
                        ToastUtil.showShortToastIn(activity,
                                activity.getString(R.string.network_error_and_try));
                    }

                } else {
                    signInButton.setClickable(false);
                    TopicRequestManager.getInstance().requestUserSignIn(catId);
                }
            }
        } else if (id == R.id.btn_top) {
            // The back-to-top button starts a refresh and hides itself.
            listView.setRefreshing(true);
            showBackToTop(false);
            StatisticsManager.getInstance().logEvent("click_topic_list_back_to_top");
        } else if (id == R.id.rly_start_publish_container) {
            // All three gates must pass, in order: the identity chain, no pending draft, then the
            // third-party binding prompt, which is called only when the first two pass. The rules
            // dialog then appears only if the server asked for it and the user has not accepted
            // the rules.
            PostChain chain = new PostChain();
            boolean result = chain.check(IdentityChecks.create(activity));

            if (result && !PublishTopicHandler.getInstance().hasDraft() &&
                AccountSecurityDialogs.promptThirdPartyBinding(getActivity())) {
                if (regulationInfo != null && regulationInfo.isShowBbsRegulationTip() && !AppPreferences.getInstance().isBbsRegulation()) {
                    final TitleDialog dialog = new TitleDialog(activity);
                    // The dialog cannot be cancelled, so only confirm leaves it. Confirm records
                    // acceptance, cancels the pending read-tracking task and moves on to the
                    // publish-tip check.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(activity.getString(R.string.bbs_regulation));
                    dialog.setTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    dialog.setMessage(regulationInfo.announceText);
                    dialog.setConfirmText(activity.getString(R.string.user_confirm));
                    dialog.setCallback(new TitleDialog.ConfirmCallback() {

                        @Override
                        public void onConfirm()
                        {
                            AppPreferences.getInstance().setBbsRegulation(true);
                            AppConfig.getInstance().getMainHandler().removeCallbacks(readRegulationTask);
                            dialog.dismiss();
                            checkPublishTip();
                        }

                    });
                    dialog.showDialog();
                    StatisticsManager.getInstance().logCustomEvent("show_bbs_regulation");
                    // Logs the read event if the dialog is still open after 5000 ms; a confirm
                    // before then removes the task.
                    AppConfig.getInstance().getMainHandler().postDelayed(readRegulationTask, 5000);
                } else {
                    checkPublishTip();
                }

            }

        } else if (id == R.id.sys_header_flright_img) {
            // Search needs a login and a loaded category, and the user's level must be at least
            // the category's search level. For example, level 3 against a search level of 5 shows
            // the refusal message built from that level.
            if (!UserManager.getInstance().isLoggedIn()) {
                ActivityLauncher.openLoginGate(activity);
            } else if (category != null) {
                // 搜索权限
                if (UserManager.getInstance().getLevel() < category.getIsSearch()) {
                    String errorMsg = "抱歉！目前搜索只对" + category.getIsSearch() + "级以上的葫芦娃开放。";
                    ActivityLauncher.showMessage(activity, errorMsg);
                } else {
                    StatisticsManager.getInstance().logEvent("click_topic_list_search");
                    StatisticsManager.getInstance().logEvent("enter_topic_search_page");
                    ActivityLauncher.openTopicAndUserSearch(activity, catId);
                }
            }
        }
    }

    /**
     * Tip type 0 is shown once per version for each user and category: the stored version is
     * compared with tip.version. For example, stored 2 and tip version 3 show the dialog,
     * accepting stores 3, and the next attempt opens the publish page directly. Type 1 is shown
     * every time, and any other type, a closed tip or no tip goes straight to publishing.
     */
    private void checkPublishTip()
    {
        final BbsCommentPostRemindInfo.CreatePostTip tip = CreatePostTipManager.getInstance().getPostTip(catId);
        if (tip != null && tip.isOpenTip()) {
            switch (tip.type) {
            case 0:
                int lastVersion = ConfigPrefs.getInstance()
                        .getInt("PREFIX_PUBLISH_TOPIC_NOTICE_" + UserManager.getInstance().getUserid() + catId, 0);
                if (lastVersion < tip.version) {
                    showPublishTipDialog(tip);
                } else {
                    openPublishPage();
                }
                break;
            case 1:
                showPublishTipDialog(tip);
                break;
            default:
                openPublishPage();
                break;
            }
        } else {
            openPublishPage();
        }
    }

    /**
     * Declining only dismisses, so publishing is abandoned and the version is not stored.
     * Accepting stores the version and opens the publish page; the center choice does nothing.
     */
    private void showPublishTipDialog(final BbsCommentPostRemindInfo.CreatePostTip tip)
    {
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
        dialog.setTitleText(tip.title);
        dialog.setMessage(tip.content);
        dialog.setLeftChoiceText("拒绝");
        dialog.setRightChoiceText("接受");
        dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorDialogTitle));
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice()
            {
                DialogWindowUtil.dismissSafely(activity, dialog);
            }

            @Override
            public void onCenterChoice()
            {

            }

            @Override
            public void onRightChoice()
            {
                DialogWindowUtil.dismissSafely(activity, dialog);
                markPublishTipShown(tip);
            }
        });
        DialogWindowUtil.showSafely(activity, dialog);
    }

    private void markPublishTipShown(BbsCommentPostRemindInfo.CreatePostTip tip)
    {
        // The key joins the prefix, the user id and catId, so the stored version is kept per user
        // and category.
        ConfigPrefs.getInstance().putInt("PREFIX_PUBLISH_TOPIC_NOTICE_" + UserManager.getInstance().getUserid() + catId, tip.version);
        openPublishPage();
    }

    /**
     * Switches the tag filter and reloads from the first page. The list view must already exist
     * when the host calls this.
     */
    public void setTagId(long tagId)
    {
        this.tagId = tagId;
        listView.setRefreshing(true);
        loadTopics("0");
    }

    private void loadTopics(String start)
    {
        // A null or empty cursor is treated as "0", a fresh first page.
        if (StringUtils.isEmpty(start)) {
            start = "0";
        }

        // The tag passed here equals TAG, which is how the 601 handler recognizes replies meant
        // for this fragment.
        TopicRequestManager.getInstance().requestTagTopicList("TopicListFragment", catId, tagId, sortType, start, PAGE_SIZE);
    }

    /**
     * Optimistic subscription flag: toggleSubscribe flips it before the request, and failures flip
     * it back.
     */
    private boolean subscribed;

    /**
     * Requires addClassButton, which exists only for a real category. The button is hidden when
     * logged out, with no category, for the Invalid or ALWAYS subscribe types, or when already
     * subscribed; otherwise it is shown.
     */
    private void updateSubscribeState()
    {
        if (!UserManager.getInstance().isLoggedIn() || category == null) {
            addClassButton.setVisibility(View.INVISIBLE);
            return;
        }
        subscribeType = category.getSubscribeType();
        if (subscribeType == ESubscribeType.Invalid.ordinal() || subscribeType == ESubscribeType.ALWAYS.ordinal()) {
            addClassButton.setVisibility(View.INVISIBLE);
        } else {
            if (subscribed) {
                addClassButton.setVisibility(View.INVISIBLE);
            } else {
                addClassButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleSubscribe()
    {
        // Flipped before the request so the reply handlers know which way it went. Disabling the
        // button blocks a second request until onSuccess or onError re-enables it.
        subscribed = !subscribed;
        addClassButton.setClickable(false);
        subscribeTask.setSubscribe(subscribed);
        subscribeTask.setCategoryId(catId);
        subscribeTask.execute();
    }

    @Override
    public void onStart(ResponseData sender)
    {
        super.onStart(sender);
    }

    @Override
    public void onError(ResponseData result)
    {
        super.onError(result);
        // Only subscribe failures need cleanup: the button is re-enabled and the optimistic flip
        // is undone.
        if (result.getRequestType() == 3) {
            addClassButton.setClickable(true);
            // revert the optimistic toggle
            subscribed = !subscribed;
            updateSubscribeState();
        }
    }

    /**
     * Lets outside code set the flag and refresh the button at once.
     */
    public void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
        updateSubscribeState();
    }

    @Override
    public void onSuccess(ResponseData result)
    {
        super.onSuccess(result);

        // Status 1 is success. A check-in status reply sets the label and, when already checked
        // in, marks signedToday and fetches the detail without a dialog. A subscribe reply shows a
        // toast; only a subscribe hides the button, while an unsubscribe leaves its visibility
        // unchanged.
        if (result.getStatus() == 1) {
            if (result.getRequestType() == 1) {
                if (topicListTask.isSignedIn()) {
                    signedToday = true;

                    signInButton.setClickable(true);
                    signInText.setText(R.string.signed);

                    TopicRequestManager.getInstance().requestUserSignInInfo(false);
                } else {
                    signInButton.setClickable(true);
                    signInText.setText(R.string.signin);
                }
            } else if (result.getRequestType() == 3) {
                if (subscribed) {
                    ActivityLauncher.showError(activity, "关注成功");
                    addClassButton.setVisibility(View.INVISIBLE);
                } else {
                    ActivityLauncher.showError(activity, "已取消关注");
                }
                addClassButton.setClickable(true);
            }
        } else {
            // On any non-success status the server's error text is shown; for a subscribe reply
            // the button is re-enabled and the flag reverted, as in onError.
            ActivityLauncher.showNotice(activity,
                    ErrorMessageUtils.getErrorText(result.getErrorCode(), result.getErrorMsg()));
            if (result.getRequestType() == 3) {
                addClassButton.setClickable(true);
                subscribed = !subscribed;
                updateSubscribeState();
            }
        }
    }

    /**
     * Set by the check-in status reply and the 9618 event, and cleared by the logout receiver.
     */
    boolean signedToday = false;
    /**
     * Cached subscribe-type ordinal of the current category, compared against ESubscribeType.
     */
    private int subscribeType = ESubscribeType.Invalid.ordinal();

    /**
     * The guide's target rectangle runs from 5 dp inside each screen edge, starting 48 dp below
     * the message button's top and 94 dp tall. For example, with the button at y = 100 px and
     * density 2, top is 196, bottom is 384, and left and right are 10 px in from the edges.
     */
    private void showGuide()
    {
        int[] location = new int[2];
        msgButton.getLocationInWindow(location);

        int top = location[1] + DensityUtils.dpToPx(activity, 48);

        RectF rectF = new RectF(DensityUtils.dpToPx(activity, 5), top,
                DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 5),
                top + DensityUtils.dpToPx(activity, 94));

        new CaseView(activity).addCase(new Case.Builder().setTargetRect(rectF)
                .setImageRes(R.drawable.img_guide_forum).setAlignVertical(true).setGravity(Gravity.START)
                .setMarginLeft(DensityUtils.dpToPx(activity, 15)).setMarginTop(DensityUtils.dpToPx(activity, 15))
                .build()).show();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must implement TopicListCallbacks; any other activity fails here with a
        // ClassCastException.
        this.callbacks = (TopicListCallbacks) activity;
    }

    /**
     * Ordinals (Invalid 0, ALWAYS 1, DEFAULT_NO 2, DEFAULT_YES 3) are compared with the category's
     * subscribe type, so reordering the constants changes behavior.
     */
    enum ESubscribeType
    {
        Invalid, ALWAYS, DEFAULT_NO, DEFAULT_YES,
    }

    protected void updateMsgCount()
    {
        // Returns early until the title bar has supplied the badge view.
        if (null == msgCountText) {
            return;
        }
        MsgCounts count = HTApplication.getMsgCounts();
        // A missing count counts as 0 and hides the badge. Counts above 99 show "99+", so 150
        // gives "99+" and 7 gives "7".
        long num = count == null ? 0 : count.getAll();

        if (num > 0) {
            msgCountText.setVisibility(View.VISIBLE);

            if (num > 99) {
                msgCountText.setText("99+");
            } else {
                String str = String.valueOf(count.getAll());
                msgCountText.setText(str);
            }
        } else {
            msgCountText.setVisibility(View.GONE);
        }
    }

    public void showSignDialog(@NonNull SignDetail signInfo)
    {
        final SignInDialog dialog = new SignInDialog(activity, signInfo);
        dialog.show();
    }

    /**
     * Requires signInResult to be set. On the first check-in of the day the detail is requested
     * with a dialog, and the 9619 handler shows it; otherwise the detail is fetched silently and
     * the experience message is shown here.
     */
    private void showSignInResult()
    {
        if (signInResult.isFirstSignToday()) {
            TopicRequestManager.getInstance().requestUserSignInInfo(true);
        } else {
            TopicRequestManager.getInstance().requestUserSignInInfo(false);
            ActivityLauncher.showMessage(activity,
                    String.format(Locale.getDefault(), "签到成功！增加%d经验值！", signInResult.experienceVal));
        }
    }

    /**
     * Runs for every successful page that carries a category. subscribed becomes true only when
     * getIsSubscribe is 1, and the button update is skipped in followed-feed mode, where
     * addClassButton is null.
     */
    private void setCategory(TopicCategory tc)
    {
        tagList.clear();
        this.category = tc;
        titleView.setTopicCategory(tc);
        subscribed = category.getIsSubscribe() == 1;
        if (addClassButton != null) {
            updateSubscribeState();
        }

        // All tags, including any with id 0, go to the host as parallel id and name lists, while
        // tagList keeps only the non-zero ones. No tags sends two nulls.
        if (tc.getTags() != null && tc.getTags().size() > 0) {
            List<String> tagTitle = new ArrayList<String>();
            List<Long> tagId = new ArrayList<Long>();
            for (int i = 0; i < tc.getTags().size(); i++) {
                TagInfo data = tc.getTags().get(i);
                tagTitle.add(data.getName());
                tagId.add(data.getID());
                if (0 != data.getID()) {
                    tagList.add(data);
                }
            }
            callbacks.setTagOptions(tagId, tagTitle);
        } else {
            callbacks.setTagOptions(null, null);
        }
        callbacks.setSearchLevel(tc.getIsSearch());

        // The first-visit guide is shown once, and the flag is cleared right after.
        if (AppPreferences.getInstance().isFirstBbsForum()) {
            showGuide();
            AppPreferences.getInstance().setFirstBbsForum(false);
        }
    }

    @Override
    protected void onRetry()
    {
        super.onRetry();
        // A retry repeats the startup requests: the first page, the check-in status for a
        // logged-in user, and the rules tip when still needed.
        loadTopics("0");
        if (UserManager.getInstance().isLoggedIn()) {
            topicListTask.setUserId(UserManager.getInstance().getUserid());
            topicListTask.execute();
        }

        if (0 != catId && UserManager.getInstance().isLoggedIn()) {
            if (!AppPreferences.getInstance().isBbsRegulation()) {
                TopicRequestManager.getInstance().requestBbsRegulationTip();
            }
        }
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // The skin setter is added only when the adapter implements GameItemListener.
        if (adapter != null && adapter instanceof GameItemListener) {
            ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(listView.getRefreshableView());
            listViewSkinSetter.bindAdapter((GameItemListener) adapter);
            builder.addSetter(listViewSkinSetter);
        }

        // Binds the root background, title bar, back and filter drawables, message icon, header
        // and floating buttons to theme attributes so they update on theme change.
        builder.backgroundById(android.R.id.content, R.attr.backgroundDefault)
                .background(titleBar, R.attr.backgroundTitleBar)
                .compoundDrawable((TextView) topicLeftLayout.findViewById(R.id.topic_back), R.attr.drawableTitleBack, 1)
                .textColor(filterView, android.R.attr.textColorPrimaryInverse)
                .compoundDrawable(filterView, R.attr.drawableTopicSpinner, 2)
                .imageDrawable(msgButton, R.attr.drawableTitleMsg)
                .themeable(titleView)
                .background(headerLayout, R.attr.listSelector)
                .imageById(R.id.btn_top, R.attr.drawableReturnTop)
                .imageById(R.id.btn_start_publish_topic, R.attr.drawableStartPublishTopic);
    }

    /**
     * Mirrors onTitleBarThemeApplied() but also themes searchButton. Changes to one usually belong in
     * both.
     */
    @Override
    protected void onThemeApplied(int mode) {
        super.onThemeApplied(mode);

        if (ThemeDressUp.isThemeEnabled()) {
            // Only here does the search button get themed: a fixed search drawable in dress-up
            // mode, and the drawableTitleSearch attribute otherwise.
            ThemeDressUp.applyThemeDrawable(activity, searchButton, R.drawable.ic_main_search);

            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(getActivity(), msgButton, R.drawable.ic_message);

            filterView.setBackgroundResource(R.drawable.sl_title_bar_button);
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sl_topic_order_spinner), null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), filterView.getCompoundDrawables()[2]);


            headerBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            headerBackButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), headerBackButton.getCompoundDrawables()[0]);

            topicBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), topicBackButton.getCompoundDrawables()[0]);
            
        } else {
            filterView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTopicSpinner), null);
            filterView.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(),
                    R.attr.backgroundTitleBarButton));
            
            headerBackButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            headerBackButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), R.attr.backgroundTitleBarButton));

            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            topicBackButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), R.attr.backgroundTitleBarButton));
           
            searchButton.setImageDrawable(ThemeUtils.getThemeDrawable(activity, R.attr.drawableTitleSearch));
            msgButton.setImageDrawable(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    /**
     * Implemented by the host activity. setTagOptions receives parallel id and name lists, or two
     * nulls, and setSearchLevel receives the category's search level.
     */
    public interface TopicListCallbacks
    {
        void onTopicPageReady();

        void setTagOptions(List<Long> tagIds, List<String> tags);
        void setSearchLevel(int level);
    }

    /**
     * Posted on the main handler with a 5000 ms delay when the rules dialog opens.
     */
    private Runnable readRegulationTask = new Runnable() {

        @Override
        public void run()
        {
            StatisticsManager.getInstance().logCustomEvent("read_bbs_regulation");
        }

    };

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean success, String start, BbsTopic topic, long categoryId,
                long tagId)
        {
            // Drops replies for another caller, category or tag. For example, if the tag changes
            // from 5 to 0 while a page for tag 5 is in flight, that page is ignored.
            if (!(TAG.equals(tag) && categoryId == catId && tagId == TopicListFragment.this.tagId)) {
                return;
            }

            // The loading view and the refresh spinner are cleared before the success check, so
            // failures clear them too.
            setLoadingVisible(false);
            listView.onRefreshComplete();

            // When the base state is 0, the whole-page error view is shown with the server message
            // if there is one; otherwise the list keeps its rows and the load-more footer shows an
            // error next to a notice.
            if (!success || adapter == null || topic == null || !topic.isSucc()) {
                if (getState() == 0) {
                    showErrorMessage(topic != null ? topic.msg : null);
                    showError();
                } else {
                    scrollLoader.showLoadError();
                    ActivityLauncher.showNotice(activity, "数据请求失败，请下拉刷新重试");
                }
                return;
            }
            updatePublishFailTip();
            scrollLoader.reset();

            // The cursor and more count come from the server on every successful page.
            topicData.start = topic.start;
            topicData.more = topic.more;

            if (start == null || start.equals("0")) {
                topicData.posts.clear();
                // 置顶帖仅显示在第一页顶部
                if (!StringUtils.isListEmpty(topic.weightAndTopPost)) {
                    topicData.posts.addAll(topic.weightAndTopPost);
                    if (!StringUtils.isListEmpty(topic.posts)) {
                        topic.posts.get(0).setLine(1);
                        topicData.posts.addAll(topic.posts);
                    }
                } else {
                    topicData.posts.addAll(topic.posts);
                }

                if (PublishTopicHandler.getInstance().hasDraft()
                        && PublishTopicHandler.getInstance().getCatId() == catId) {
                    TopicItem draftItem = PublishTopicHandler.getInstance().getTopicItem();
                    if (draftItem != null) {
                        int matchIndex = -1;
                        for (int i = 0; i < StringUtils.listSize(topicData.posts); i++) {
                            TopicItem item = topicData.posts.get(i);
                            if (item.isNotice() || item.isWeight()) {
                                continue;
                            } else {
                                matchIndex = i;
                                item.setLine(0);
                                break;
                            }
                        }
                        if (-1 != matchIndex)
                            topicData.posts.add(matchIndex, draftItem);
                        else
                            topicData.posts.add(topicData.posts.size(), draftItem);
                    }
                }

                // The empty view appears only in followed-feed mode when the page has no regular
                // posts; pinned posts do not count.
                if (catId == 0 && StringUtils.isListEmpty(topic.posts))
                    noAttentionView.setVisibility(View.VISIBLE);
                else
                    noAttentionView.setVisibility(View.GONE);
            } else {
                // Later pages are appended after the rows already loaded.
                topicData.posts.addAll(topic.posts);
            }

            showContent();
            adapter.notifyDataSetChanged();

            if (topic.category != null) {
                setCategory(topic.category);
            }

            // Opening the followed feed clears the stored following count and posts event 1549
            // with 0.
            if (0 == catId) {
                AppPreferences.getInstance().setFollowingMsgCount(0L);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1549, 0);
            }

        }

        @EventNotifyCenter.MessageHandler(message = 606)
        public void showTopicPreEffect(TopicItem topicItem, long categoryId)
        {
            if (topicItem == null || catId != categoryId) {
                return;
            }

            int matchIndex = -1;
            for (int i = 0; i < topicData.posts.size(); i++) {
                TopicItem item = topicData.posts.get(i);
                if (item.isNotice() || item.isWeight()) {
                    continue;
                } else {
                    matchIndex = i;
                    item.setLine(0);
                    break;
                }
            }
            if (-1 != matchIndex)
                topicData.posts.add(matchIndex, topicItem);
            else
                topicData.posts.add(topicData.posts.size(), topicItem);

            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 607)
        public void removeTopicPreEffect(TopicItem topicItem, long categoryId)
        {
            if (topicItem == null || catId != categoryId) {
                return;
            }

            updatePublishFailTip();

            boolean ret = topicData.posts.remove(topicItem);
            if (ret) {
                for (int i = 0; i < topicData.posts.size();i++) {
                    TopicItem item = topicData.posts.get(i);
                    if (item.isNotice() || item.isWeight()) {
                        continue;
                    } else {
                        item.setLine(1);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9714)
        public void publishTopicSuccess(TopicItem topicItem, long categoryId, long tagId)
        {
            if (topicItem == null || catId != categoryId) {
                return;
            }
            // 如果是精华页或当前选择了有效的tag并且当前页和发帖的tag不一致时，则删除增加的临时帖
            if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()
                    || (TopicListFragment.this.tagId != 0 && TopicListFragment.this.tagId != tagId)) {
                boolean ret = topicData.posts.remove(topicItem);
                if (ret) {
                    for (int i = 0; i < topicData.posts.size();i++) {
                        TopicItem item = topicData.posts.get(i);
                        if (item.isNotice() || item.isWeight()) {
                            continue;
                        } else {
                            item.setLine(1);
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 9713)
        public void showPublishTopicProgress(int currentProgress, int totalProgress)
        {
            Logger.v(TAG, "current: " + currentProgress + "total: " + totalProgress);
            if (currentProgress <= totalProgress) {
                publishProgress.setVisibility(View.VISIBLE);
                publishProgress.setMax(totalProgress);
                publishProgress.setProgress(currentProgress);
                if (currentProgress == totalProgress) {
                    publishProgress.setVisibility(View.GONE);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1801)
        public void onRecvUserStatusError()
        {
            ActivityLauncher.showNotice(activity, "主题发送失败，已保存至草稿箱");
        }

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postID)
        {
            if (StringUtils.isListEmpty(topicData.posts)) {
                return;
            }

            TopicItem removeItem = null;
            for (TopicItem item : topicData.posts) {
                if (postID == item.getPostID()) {
                    removeItem = item;
                    break;
                }
            }
            if (removeItem != null) {
                topicData.posts.remove(removeItem);
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin()
        {
            topicListTask.setUserId(UserManager.getInstance().getUserid());
            topicListTask.execute();
            if (!AppPreferences.getInstance().isBbsRegulation()) {
                TopicRequestManager.getInstance().requestBbsRegulationTip();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9618)
        public void onReveSignInInfo(long categoryId, UserSignIn topic)
        {
            if (catId == categoryId) {
                signInButton.setClickable(true);
                if (topic != null && topic.isSucc()) {
                    signInResult = topic;
                    showSignInResult();
                    if (!signedToday) {
                        signInText.setText(R.string.signed);
                        signedToday = true;
                    }
                } else {
                    if (topic != null) {
                        ActivityLauncher.showNotice(activity, topic.msg);
                    } else {
                        ActivityLauncher.showNotice(activity, "网络问题，请重试");
                    }
                }
            }

        }

        @EventNotifyCenter.MessageHandler(message = 9619)
        public void onRecvUserSignInInfo(SignDetail signInfo, boolean showDialog)
        {
            if (null != signInfo && signInfo.isSucc()) {
                signDetail = signInfo;
            }
            if (showDialog) {
                if (signDetail != null) {
                    showSignDialog(signDetail);
                } else {
                    ActivityLauncher.showMessage(activity,
                            String.format(Locale.getDefault(), "签到成功！增加%d经验值！", signInResult.experienceVal));
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1042)
        public void onRecvBbsRegulationInfo(boolean isSucc, BbsRegulationInfo info)
        {
            if (isSucc) {
                regulationInfo = info;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9621)
        public void onRecvSupplementSignInInfo(String code, int year, int month, int day, UserSupplementSignIn result)
        {
            if (result != null && result.isSucc()) {
                TopicRequestManager.getInstance().requestUserSignInInfo(false);
            }
        }

    };

    /**
     * On logout the day is marked as not checked in and the label is reset, if the label exists;
     * in followed-feed mode it is null.
     */
    private class SignInResetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            signedToday = false;
            if (signInText != null) {
                signInText.setText(R.string.signin);
            }
        }
    }

    /**
     * Message-tip broadcasts refresh the unread badge.
     */
    private class MessageCountReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateMsgCount();
        }
    }
}
