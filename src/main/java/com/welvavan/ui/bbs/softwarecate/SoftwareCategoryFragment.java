/*
 * Drives one forum category screen: a header with category details, follow and sign-in controls, a
 * list of pinned and notice topics sized to its content, and a tab pager holding one
 * SoftwareCateListFragment per category tag. A cold start shows a loading state and requests the
 * first page of topics. Event 601 on notifyHandler then fills the header and pinned list and
 * builds the pager once; a restored state rebuilds the same views without the network. Sign-in
 * checks and subscribe calls report back through onSuccess and onError, told apart by request
 * types 1 and 3, while the other sign-in and regulation replies arrive as notifyHandler events.
 * The sort chosen in the title bar filter is held in sortType and pushed to each page as it is
 * selected.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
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
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.category.SigninCheckRequest;
import com.welvavan.http.request.bbs.SubscribeRequest;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.login.CreatePostTipManager;
import com.welvavan.usercenter.UserDataManager;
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
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.bbs.AccountSecurityDialogs;
import com.welvavan.ui.bbs.TopicListTitle;
import com.welvavan.ui.itemadapter.topic.TopicNoticeAdapter;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.caseview.Case;
import com.welvavan.widget.caseview.CaseView;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;
import com.welvavan.widget.dialog.message.TitleDialog;
import com.welvavan.widget.pulltorefresh.PullToRefreshScrollableLayout;
import com.welvavan.widget.scrollable.DelayedSnapAnimator;
import com.welvavan.widget.scrollable.OnScrollChangedListener;
import com.welvavan.widget.scrollable.Scrollable;
import com.welvavan.widget.scrollable.ScrollableLayout;
import com.welvavan.widget.scrollable.ScrollableView;
import com.welvavan.widget.scrollable.SnapPolicy;
import com.welvavan.widget.textview.HorizontalFilterCheckedTextView;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.welvavan.widget.viewpager.ScrollablePageAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.skin.theme.GameItemListener;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the response callback for both request objects, which bindListeners points at this
 * fragment. That is why onStart, onError and onSuccess are overridden here and must branch on the
 * request type.
 */
public class SoftwareCategoryFragment extends BaseLoadingFragment
        implements View.OnClickListener {
    private static final String TAG = "SoftwareCategoryFragment";

    /**
     * Used as a key both in the argument bundle written by newInstance and in the saved-state
     * bundle, so onCreate reads the category id with the same key from either source.
     */
    private static final String CATEGORY_ID_KEY = "CATEGORY_ID";
    private static final String CURRENT_TAG_ID_KEY = "CURRENT_TAG_ID";
    private static final String RECOMMEND_LIST_KEY = "RECOMMEND_LIST";
    private static final String CATEGORY_TAG_LIST_KEY = "CATEGORY_TAG_LIST";
    private static final String SORT_TYPE_KEY = "SORT_TYPE";
    private static final String TOPIC_CATEGORY_KEY = "TOPIC_CATEGORY";

    /**
     * Number of topics requested per page. Every call through loadTopicList passes it along with
     * the start cursor.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Only the category id travels in the arguments. The category details, tags and pinned topics
     * all come from the first topic-list response, or from saved state after a restore.
     */
    public static SoftwareCategoryFragment newInstance(long categoryId) {
        SoftwareCategoryFragment fragment = new SoftwareCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(CATEGORY_ID_KEY, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A value of 0 hides the publish container and the publish-fail icon, and it skips the
     * regulation-tip request in both onCreateView and onRetry.
     */
    private long categoryId;
    /**
     * Starts at 0 and changes to the tag of whichever page is selected. Incoming topic lists for
     * any other tag are ignored, and createItem hands preloaded topics only to the page with this
     * id.
     */
    private long currentTagId;

    private TopicListTitle topicListTitle;
    private RelativeLayout headerLayout;
    private TextView followButton;
    private LinearLayout darenLayout;
    private LinearLayout signInLayout;
    private TextView signInText;
    private ImageView returnTopButton;
    private RelativeLayout publishContainer;
    private ImageView publishFailIcon;
    private ProgressBar publishProgressBar;

    private ObjectAnimator showPublishContainerAnim;
    private ObjectAnimator hidePublishContainerAnim;
    private ObjectAnimator showReturnTopAnim;
    private ObjectAnimator hideReturnTopAnim;

    private RelativeLayout headerBackLayout;
    private Button headerBackButton;
    private LinearLayout topicLeftLayout;
    private Button topicBackButton;
    private HorizontalFilterCheckedTextView filterTextView;
    private ImageButton searchButton;
    private TextView msgCountView;
    private ImageButton messageButton;

    private PullToRefreshScrollableLayout pullToRefreshLayout;
    private ScrollableLayout scrollableLayout;

    private ScrollablePageAdapter pageAdapter;
    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager contentViewPager;

    private View slidingDivider;
    private ListView recommendListView;
    private TopicNoticeAdapter recommendAdapter;
    private ArrayList<TopicItem> recommendList;

    /**
     * Refilled from the category's tags in setCategory, and saved and restored with the instance
     * state. It must be non-empty by the time initPageAdapter runs, or the activity is finished.
     */
    private ArrayList<TagInfo> tagList = new ArrayList<TagInfo>();
    /**
     * A copy of tagList taken once, when the pager is first built. Tabs keep this list even if
     * setCategory later replaces tagList.
     */
    private List<TagInfo> pageTagList = new ArrayList<TagInfo>();

    /**
     * Holds an ordinal of MENU_TOPIC_LIST. The filter listener stores the selected filter index
     * here directly, so filter indexes and ordinals must line up.
     */
    private int sortType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();

    private TopicCategory topicCategory;
    private boolean isSubscribed;
    private BbsRegulationInfo regulationInfo;

    /**
     * Reused for every sign-in check. setupScrollAndTabs tags it with request type 1, and onLogin
     * refreshes its user id before running it again.
     */
    private SigninCheckRequest signInTask = new SigninCheckRequest();
    /**
     * Reused for follow and unfollow calls. It is tagged with request type 3 so onSuccess and
     * onError can tell its replies apart from the sign-in check.
     */
    private SubscribeRequest subscribeTask = new SubscribeRequest();

    /**
     * Set by a positive sign-in check or a successful sign-in event, and cleared by
     * SignInResetReceiver. It decides whether a tap on sign-in shows the sign-in details or
     * performs a sign-in.
     */
    boolean signedToday = false;
    private UserSignIn userSignIn;
    /**
     * Holds the last successful sign-in detail from event 9619. A failed reply does not clear it,
     * so an older detail can still be shown in the dialog.
     */
    private SignDetail signDetail;

    /**
     * Copied from the category in updateSubscribeButton and compared against ESubscribeType
     * ordinals.
     */
    private int subscribeType = ESubscribeType.Invalid.ordinal();

    private String sessionTimestamp;

    private BroadcastReceiver msgCountReceiver;
    private BroadcastReceiver signInResetReceiver;

    /**
     * The category's subscribe type is matched against these ordinals. Only DEFAULT_NO and
     * DEFAULT_YES allow the follow button to appear; Invalid and ALWAYS keep it hidden.
     */
    public enum ESubscribeType {
        Invalid,
        ALWAYS,
        DEFAULT_NO,
        DEFAULT_YES;
    }

    /**
     * Posted five seconds after the regulation dialog opens and removed when the user confirms it.
     * The read event is therefore logged only if the dialog stays open that long.
     */
    private Runnable readRegulationRunnable = new Runnable() {
        @Override
        public void run() {
            StatisticsManager.getInstance().logImmediateEvent("read_bbs_regulation");
        }
    };

    /**
     * Cached in onCreate and used as the context for the views, dialogs and launches below. The
     * code assumes the fragment is still attached whenever those run.
     */
    private Activity activity;

    /**
     * Registers notifyHandler and both broadcast receivers here; onDestroy removes them. Saved
     * state takes priority over the arguments. recommendList is always non-null when this returns,
     * because the topic-list handler clears it without checking for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(TopicEvents.class, notifyHandler);
        activity = this.getActivity();

        msgCountReceiver = new MsgCountReceiver();
        signInResetReceiver = new SignInResetReceiver();

        PushBroadcasts.registerMsgTipReceiver(msgCountReceiver);
        PushBroadcasts.registerLogoutReceiver(signInResetReceiver);

        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getLong(CATEGORY_ID_KEY, 0);
            currentTagId = savedInstanceState.getLong(CURRENT_TAG_ID_KEY, 0);
            recommendList = savedInstanceState.getParcelableArrayList(RECOMMEND_LIST_KEY);
            tagList = savedInstanceState.getParcelableArrayList(CATEGORY_TAG_LIST_KEY);
            topicCategory = savedInstanceState.getParcelable(TOPIC_CATEGORY_KEY);
            sortType = savedInstanceState.getInt(SORT_TYPE_KEY,
                    UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
        } else {
            categoryId = getArguments().getLong(CATEGORY_ID_KEY, 0);
        }

        if (recommendList == null) {
            recommendList = new ArrayList<TopicItem>();
        }
    }

    /**
     * The three setup calls must run in this order, since the later two use the views that
     * initViews looks up. With a restored category, the header, pinned list and pager are rebuilt
     * from saved data and no topics are requested. Otherwise the loading state is shown and page
     * "0" is requested, and event 601 completes the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_software_category, container, false);
        initViews(view);
        setupScrollAndTabs();
        bindListeners();

        if (UserManager.getInstance().isLogin()) {
            signInTask.execute();
        }

        if (topicCategory != null) {
            topicListTitle.setTopicCategory(topicCategory);
            isSubscribed = topicCategory.getIsSubscribe() == 1;
            updateSubscribeButton();

            if (!StringUtils.isEmpty(recommendList)) {
                recommendListView.setVisibility(View.VISIBLE);
                slidingDivider.setVisibility(View.VISIBLE);
                recommendAdapter.replaceData(recommendList, true);
                // Size the list to its full content height inside the scroll layout
                int totalHeight = 0;
                // Each row is measured with spec 0, which is an unspecified measure spec, so it
                // reports its natural height. Example: three rows of 60 px with a 1 px divider
                // give 2 × 1 + 180 = 182 px. That lets the whole list show inside the outer scroll
                // layout without scrolling on its own.
                for (int i = 0; i < recommendAdapter.getCount(); i++) {
                    View listItem = recommendAdapter.getView(i, null, recommendListView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = recommendListView.getLayoutParams();
                params.height = recommendListView.getDividerHeight() * (recommendAdapter.getCount() - 1) + totalHeight;
                recommendListView.setLayoutParams(params);
            } else {
                recommendListView.setVisibility(View.GONE);
                slidingDivider.setVisibility(View.GONE);
            }

            // Passing null means no page is given preloaded topics. The tabs come from the tagList
            // restored in onCreate.
            initPageAdapter((BbsTopic) null);
        } else {
            showLoading();
            UserDataManager.getInstance().fetchAccountSecurityInfo();
            loadTopicList("0");
        }

        // The regulation tip is requested only for a real category, for a logged-in user who has
        // not yet accepted the regulation. The reply arrives as event 1042 and is stored in
        // regulationInfo.
        if (0 != categoryId && UserManager.getInstance().isLogin() && !AppPreferences.getInstance().isBbsRegulation()) {
            TopicRequestManager.getInstance().requestBbsRegulationTip();
        }

        return view;
    }

    /**
     * The merge layout is inflated straight into the scroll layout with attachToRoot set to true.
     * Its tab strip, pager and pinned list therefore become children of that layout, and the
     * view.findViewById lookups below can find them.
     */
    private void initViews(View view) {
        pullToRefreshLayout = (PullToRefreshScrollableLayout) view.findViewById(R.id.scroll_layout);
        scrollableLayout = (ScrollableLayout) pullToRefreshLayout.getRefreshableView();
        LayoutInflater.from(activity)
                .inflate(R.layout.merge_software_category, scrollableLayout, true);

        topicListTitle = (TopicListTitle) view.findViewById(R.id.topic_list_title);
        headerLayout = (RelativeLayout) topicListTitle.findViewById(R.id.rly_header);
        followButton = (TextView) topicListTitle.findViewById(R.id.ic_add_class);
        darenLayout = (LinearLayout) topicListTitle.findViewById(R.id.btn_daren);
        signInLayout = (LinearLayout) topicListTitle.findViewById(R.id.btn_signin);
        signInText = (TextView) topicListTitle.findViewById(R.id.tv_signin);

        returnTopButton = (ImageView) view.findViewById(R.id.btn_top);
        publishContainer = (RelativeLayout) view.findViewById(R.id.rly_start_publish_container);
        publishFailIcon = (ImageView) view.findViewById(R.id.iv_publish_topic_fail);
        publishProgressBar = (ProgressBar) view.findViewById(R.id.pb_publishing_topic);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tab);
        contentViewPager = (SelectedViewPager) view.findViewById(R.id.vp_software_category);

        recommendListView = (ListView) view.findViewById(R.id.lv_recommend_list);
        recommendAdapter = new TopicNoticeAdapter(activity);
        slidingDivider = view.findViewById(R.id.view_sliding_divider);
    }

    /**
     * The snap policy leaves fling targets unchanged. When a scroll ends within 12 dp of the
     * maximum, it snaps to the maximum. Example at density 2, where 12 dp is 24 px, with maxY 400:
     * stopping at 380 leaves a gap of 20, so it snaps to 400; stopping at 370 leaves 30, so it
     * stays at 370.
     */
    private void setupScrollAndTabs() {
        publishContainer.setVisibility(categoryId != 0 ? View.VISIBLE : View.GONE);

        scrollableLayout.setDraggableView(tabStrip);
        scrollableLayout.setAutoSnapEnabled(true);
        scrollableLayout.setFriction(0.0565f);
        scrollableLayout.setSnapPolicy(new SnapPolicy() {
            @Override
            public int adjustFlingTarget(ScrollableLayout layout, boolean isScrollingBottom, int nowY, int suggestedY, int maxY) {
                return suggestedY;
            }

            @Override
            public int adjustScrollEnd(ScrollableLayout layout, int nowY, int maxY) {
                boolean scrollToEnd = maxY - nowY <= DensityUtils.dipToPx(activity, 12);
                return !scrollToEnd ? nowY : maxY;
            }
        });
        scrollableLayout.setSnapAnimator(new DelayedSnapAnimator(50));
        recommendListView.setAdapter(recommendAdapter);

        tabStrip.setIndicatorPadding(DensityUtils.dipToPx(activity, 14));
        tabStrip.setIndicatorPaddingProvider(new PagerSlidingTabStrip.IndicatorPaddingProvider() {
            @Override
            public int getIndicatorPadding() {
                return DensityUtils.dipToPx(activity, 14);
            }
        });
        tabStrip.setShouldExpand(true);
        tabStrip.setSelectedTextBold(true);
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setTextColor(ThemeUtils.getTextColor(activity, R.attr.textColorSecondaryNew));
        tabStrip.setUnderlineColor(activity.getResources().getColor(R.color.transparent));
        tabStrip.setDividerColor(ThemeUtils.getColor(activity, R.attr.splitColorDimNew));
        tabStrip.setUnderlineHeight(1);
        tabStrip.setIndicatorHeight(DensityUtils.dipToPx(activity, 2));
        tabStrip.setDividerWidth(DensityUtils.dipToPx(activity, 1));
        tabStrip.setTextSize(DensityUtils.dipToPx(activity, 12));

        // Request type 1 is what onSuccess checks to recognise sign-in check replies. The user id
        // is read now, which may be before login; onLogin sets it again.
        signInTask.setRequestType(1);
        signInTask.setCategoryId(categoryId);
        signInTask.setUserId(UserManager.getInstance().getUserid());

        // Request type 3 marks subscribe replies in onSuccess and onError.
        subscribeTask.setRequestType(3);
        sessionTimestamp = String.valueOf(System.currentTimeMillis());

        initAnimation();
    }

    /**
     * Builds two chained sequences. Showing slides the publish container up by 61 dp and then
     * fades in the return-top button. Hiding fades the button out and then slides the container
     * back down. Each end listener starts the next animation only if it is not already running, so
     * a repeated toggle does not restart it halfway.
     */
    private void initAnimation() {
        showReturnTopAnim = ObjectAnimator.ofFloat(returnTopButton, "alpha", 0.0f, 1.0f);
        showReturnTopAnim.setDuration(300);

        showPublishContainerAnim = ObjectAnimator.ofFloat(publishContainer, "translationY", 0.0f, -DensityUtils.dipToPx(activity, 61));
        showPublishContainerAnim.setDuration(300);
        showPublishContainerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                returnTopButton.setVisibility(View.VISIBLE);
                if (!showReturnTopAnim.isRunning()) {
                    showReturnTopAnim.start();
                }
            }
        });

        hidePublishContainerAnim = ObjectAnimator.ofFloat(publishContainer, "translationY", -DensityUtils.dipToPx(activity, 61), 0.0f);
        hidePublishContainerAnim.setDuration(300);

        hideReturnTopAnim = ObjectAnimator.ofFloat(returnTopButton, "alpha", 1.0f, 0.0f);
        hideReturnTopAnim.setDuration(300);
        hideReturnTopAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                returnTopButton.setVisibility(View.GONE);
                if (!hidePublishContainerAnim.isRunning()) {
                    hidePublishContainerAnim.start();
                }
            }
        });
    }

    /**
     * Wires the header clicks, the request callbacks and the coordination between the outer scroll
     * layout and the current page. Until the pager exists, the outer layout is told the content
     * cannot scroll, and fling-over events are dropped.
     */
    private void bindListeners() {
        headerLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        darenLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);
        returnTopButton.setOnClickListener(this);
        publishContainer.setOnClickListener(this);
        signInTask.setCallback(this);
        subscribeTask.setCallback(this);

        scrollableLayout.setCanScrollVerticallyDelegate(new ScrollableView() {
            @Override
            public boolean canScrollVertically(int direction) {
                return pageAdapter != null ? pageAdapter.canPageScroll(contentViewPager.getCurrentItem(), direction) : false;
            }
        });
        scrollableLayout.setOnFlingOverListener(new Scrollable() {
            @Override
            public void onFlingOver(int y, long duration) {
                // Hands the leftover fling to the visible page. The cast holds because createItem
                // only builds SoftwareCateListFragment pages.
                if (pageAdapter != null) {
                    ((ScrollableFragment) pageAdapter.getPosFragment(contentViewPager.getCurrentItem()))
                            .onFlingOver(y, duration);
                }
            }
        });
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // Once scrolling passes maxY, the tab strip is shifted down by the overshoot so it
                // stays in view. Example: y 450 with maxY 400 gives a translation of 50; any y
                // below 400 gives 0. setTranslationY only exists from API 11, hence the version
                // check.
                float tabsTranslationY;
                if (y < maxY) {
                    tabsTranslationY = .0f;
                } else {
                    tabsTranslationY = y - maxY;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    tabStrip.setTranslationY(tabsTranslationY);
                }
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollableLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollableLayout> refreshView) {
                // Pulling to refresh reloads page "0" for the current tag and sort. The matching
                // event 601 calls onRefreshComplete to end the refresh spinner.
                loadTopicList("0");
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.v(TAG,
                        "position " + position + ", currentItem " + contentViewPager.getCurrentItem());
                scrollToY(scrollableLayout.getMaxScrollY());
                if (pageAdapter != null) {
                    SoftwareCateListFragment fragment = (SoftwareCateListFragment) pageAdapter
                            .instantiateItem(contentViewPager, position);
                    currentTagId = fragment.getTagId();
                    if (fragment.getSortType() != sortType) {
                        fragment.setSortType(sortType);
                        fragment.reload();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Only a tap on the tab that is already selected reloads it. Taps on other tabs
                // change the page, and onPageSelected handles that.
                if (position == contentViewPager.getCurrentItem()) {
                    scrollToY(scrollableLayout.getMaxScrollY());
                    currentListFragment().reload();
                }
            }
        });
        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null items and items with a negative post id are ignored. A non-empty voice
                // field opens the topic as a video topic. Category-enter statistics fall back to
                // id 0 when the item carries no category.
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                if (data == null || data.getPostID() < 0) {
                    return;
                }
                if (data.isNotice()) {
                    StatisticsManager.getInstance().logEvent("click_topic_list_notice_item");
                } else if (data.isWeight()) {
                    StatisticsManager.getInstance().logEvent("click_topic_list_stickied_item");
                }

                boolean isVideoTopic = false;

                if (!StringUtils.isEmptyText(data.getVoice())) {
                    isVideoTopic = true;
                }

                ActivityLauncher.startTopicDetail(activity, data.getPostID(), isVideoTopic);

                if(data.getCategory() != null){
                    StatisticsManager.getInstance().logCategoryEnter(data.getCategory().getCategoryID());
                } else{
                    StatisticsManager.getInstance().logCategoryEnter(0);
                }
            }
        });
    }

    /**
     * Installs the custom title bar layouts and shows the topic-left back button in place of the
     * standard one; both back buttons finish the activity. The filter label follows sortType:
     * create time and essence get their own text, and every other value, including the default,
     * shows active time.
     */
    @Override
    protected void onTitleBarCreated(TitleBar titleBar) {
        super.onTitleBarCreated(titleBar);
        setSplitLineVisible(false);
        titleBar.setLeftLayoutRes(R.layout.include_topiclist_titlebar_left);
        titleBar.setRightLayoutRes(R.layout.include_topiclist_titlebar_right);
        headerBackLayout = (RelativeLayout) titleBar.findViewById(R.id.rl_header_back);
        headerBackButton = (Button) titleBar.findViewById(R.id.sys_header_back);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        topicLeftLayout = (LinearLayout) titleBar.findViewById(R.id.ll_topic_left);
        headerBackLayout.setVisibility(View.GONE);
        topicBackButton = (Button) titleBar.findViewById(R.id.topic_back);
        topicLeftLayout.setVisibility(View.VISIBLE);
        topicBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        filterTextView = (HorizontalFilterCheckedTextView) titleBar.findViewById(R.id.filter_tv);
        String text;
        if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            text = activity.getString(R.string.filter_createtime);
        } else if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            text = activity.getString(R.string.filter_essence);
        } else {
            text = activity.getString(R.string.filter_activetime);
        }
        filterTextView.setText(text);
        filterTextView.setFilterItems(UtilsMenu.getTopicFilterItems(getActivity()));
        filterTextView.setOnFilterListener(new HorizontalFilterCheckedTextView.FilterListener() {
            @Override
            public void onFilterSelected(int filterIndex) {
                // When the pager was never built, because the first load failed, this retries the
                // whole load. Otherwise only the current page is re-sorted and reloaded, and other
                // pages pick up the new sort in onPageSelected.
                sortType = filterIndex;
                if (pageAdapter == null) {
                    onRetry();
                } else {
                    currentListFragment().setSortType(sortType);
                    scrollToY(scrollableLayout.getMaxScrollY());
                    currentListFragment().reload();
                }
                reportFilterClick(filterIndex);
            }
        });
        searchButton = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
        searchButton.setOnClickListener(this);
        msgCountView = (TextView) titleBar.findViewById(R.id.tv_msg);
        messageButton = (ImageButton) titleBar.findViewById(R.id.img_msg);
        messageButton.setVisibility(View.VISIBLE);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startMessageCenter(activity);
                reportMessageCenterEnter();
            }
        });
        // msgCountView is only looked up in this method, which is why updateMsgCount returns early
        // when it is still null.
        updateMsgCount();
    }

    /**
     * Chooses between opening the publish page and first showing the creation tip. Type 0 shows
     * the tip once per version, keyed by user id and category id. Example: stored version 2 with
     * tip version 3 shows the dialog; accepting stores 3, so the next tap opens the page directly.
     * Type 1 shows the tip every time. Any other type, or a tip that is closed or missing, goes
     * straight to publishing.
     */
    private void showCreatePostTip() {
        BbsCommentPostRemindInfo.CreatePostTip info = CreatePostTipManager.getInstance().getPostTip(categoryId);
        if (info == null || !info.isOpenTip()) {
            openPublishPage();
            return;
        }

        switch (info.type) {
            case 0:
                int localVersion = ConfigPrefs.getInstance()
                        .getInt("PREFIX_PUBLISH_TOPIC_NOTICE_" + UserManager.getInstance().getUserid() + categoryId, 0);
                if (localVersion < info.version) {
                    showPublishTipDialog(info);
                } else {
                    openPublishPage();
                }
                break;
            case 1:
                showPublishTipDialog(info);
                break;
            default:
                openPublishPage();
                break;
        }
    }

    private void openPublishPage() {
        ActivityLauncher.startPublishTopic(activity, categoryId);
    }

    /**
     * The target is captured now, but the animator is created on the layout's message queue, so it
     * starts after the current click or page-change handling finishes.
     */
    private void scrollToY(final int scrollY) {
        scrollableLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollableLayout
                        .createScrollAnimator(scrollY)
                        .start();
            }
        });
    }

    /**
     * Refreshes the publish-fail icon on each resume, since the draft preference may change while
     * another screen is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePublishFailTip();
    }

    /**
     * The icon shows only when the stored draft flag is set and the screen is a real category, not
     * id 0.
     */
    private void updatePublishFailTip() {
        boolean show = DraftPrefs.getInstance().getBoolean("show_publish_topic_fail_tip", false);
        if (show && categoryId != 0) {
            publishFailIcon.setVisibility(View.VISIBLE);
        } else {
            publishFailIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between two statistics events depending on whether any unread message count was
     * present when the message center was opened.
     */
    private void reportMessageCenterEnter() {
        MsgCounts msgCount = HTApplication.getMsgCounts();
        if (msgCount != null && msgCount.getAll() > 0) {
            StatisticsManager.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().logEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    private void reportFilterClick(int filterIndex) {
        if (filterIndex == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal()) {
            StatisticsManager.getInstance().logEvent("click_topic_list_filter_comment_time");
        } else if (filterIndex == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            StatisticsManager.getInstance().logEvent("click_topic_list_filter_digest");
        } else {
            StatisticsManager.getInstance().logEvent("click_topic_list_filter_publish_time");
        }
    }

    /**
     * In dress-up mode the buttons get fixed drawables, and a brightness filter is applied to the
     * compound drawable at index 2 for the filter's right icon and index 0 for the back buttons'
     * left icons. These indexes follow the left, top, right, bottom order of getCompoundDrawables.
     * Otherwise every icon and background is read from theme attributes.
     */
    @Override
    protected void onTitleBarThemeApplied() {
        super.onTitleBarThemeApplied();
        if (ThemeDressUp.isDressUpMode()) {
            ThemeDressUp.applyThemeDrawable(activity, searchButton, R.drawable.ic_main_search);
            messageButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.applyThemeDrawable(getActivity(), messageButton, R.drawable.ic_message);

            filterTextView.setBackgroundResource(R.drawable.sl_title_bar_button);
            filterTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, getResources().getDrawable(R.drawable.sl_topic_order_spinner), null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), filterTextView.getCompoundDrawables()[2]);

            headerBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            headerBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), headerBackButton.getCompoundDrawables()[0]);

            topicBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            ThemeDressUp.applyBrightnessFilter(getActivity(), topicBackButton.getCompoundDrawables()[0]);
        } else {
            filterTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ThemeUtils.getDrawable(getActivity(), R.attr.drawableTopicSpinner), null);
            filterTextView.setBackgroundResource(
                    ThemeUtils.getResourceId(getActivity(), R.attr.backgroundTitleBarButton));

            headerBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtils.getDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            headerBackButton.setBackgroundResource(
                    ThemeUtils.getResourceId(getActivity(), R.attr.backgroundTitleBarButton));

            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtils.getDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            topicBackButton.setBackgroundResource(
                    ThemeUtils.getResourceId(getActivity(), R.attr.backgroundTitleBarButton));

            searchButton.setImageDrawable(
                    ThemeUtils.getDrawable(activity, R.attr.drawableTitleSearch));
            messageButton.setImageDrawable(
                    ThemeUtils.getDrawable(getActivity(), R.attr.drawableTitleMsg));
            messageButton.setBackgroundResource(
                    ThemeUtils.getResourceId(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    /**
     * Writes exactly the keys onCreate reads back. A restored topicCategory is what makes
     * onCreateView skip the network load.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(CATEGORY_ID_KEY, categoryId);
        outState.putLong(CURRENT_TAG_ID_KEY, currentTagId);
        outState.putParcelableArrayList(RECOMMEND_LIST_KEY, recommendList);
        outState.putParcelableArrayList(CATEGORY_TAG_LIST_KEY, tagList);
        outState.putParcelable(TOPIC_CATEGORY_KEY, topicCategory);
        outState.putInt(SORT_TYPE_KEY, sortType);
    }

    /**
     * Reverses the registrations made in onCreate. Nulling the receivers keeps a second call from
     * unregistering them twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);
        if (msgCountReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgCountReceiver);
            msgCountReceiver = null;
        }
        if (signInResetReceiver != null) {
            PushBroadcasts.unregisterReceiver(signInResetReceiver);
            signInResetReceiver = null;
        }
    }

    /**
     * Dispatches by view id. Sign-in sends logged-out users to login. When already signed, it
     * shows the cached detail, or else requests the detail without a dialog and shows a network
     * toast. Otherwise it disables the control until event 9618 arrives. Publishing requires the
     * identity chain, no pending draft and a passed binding prompt, and then shows the regulation
     * dialog or the creation tip.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_add_class) {
            StatisticsManager.getInstance().logEvent("click_topic_list_follow_board");
            toggleSubscribe();
        } else if (id == R.id.rly_header) {
            StatisticsManager.getInstance().logEvent("click_topic_list_rule_page");
            ActivityLauncher.startCategoryRule(activity, categoryId);
        } else if (id == R.id.btn_daren) {
            StatisticsManager.getInstance().logEvent("click_topic_list_daren_center");
            ActivityLauncher.startDarenCenter(activity, categoryId);
        } else if (id == R.id.btn_signin) {
            if (!UserManager.getInstance().isLogin()) {
                ActivityLauncher.startLogin(activity);
                return;
            }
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
                signInLayout.setClickable(false);
                TopicRequestManager.getInstance().requestUserSignIn(categoryId);
            }
        } else if (id == R.id.btn_top) {
            // Reloads the visible page and starts the hide animation sequence for the return-top
            // button.
            currentListFragment().reload();
            toggleReturnTopButton(false);
            StatisticsManager.getInstance().logEvent("click_topic_list_back_to_top");
        } else if (id == R.id.rly_start_publish_container) {
            PostChain chain = new PostChain();
            boolean ok = chain.check(IdentityChecks.create(activity));
            if (ok && !PublishTopicHandler.getInstance().hasDraft() &&
                    AccountSecurityDialogs.promptThirdPartyBinding(getActivity())) {
                // The regulation dialog cannot be cancelled, so the only way forward is to
                // confirm. Confirming records acceptance, cancels the delayed read log and
                // continues to showCreatePostTip.
                if (regulationInfo != null && regulationInfo.isShowBbsRegulationTip() && !AppPreferences.getInstance().isBbsRegulation()) {
                    final TitleDialog dialog = new TitleDialog(activity);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(activity.getString(R.string.bbs_regulation));
                    dialog.setTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    dialog.setMessage(regulationInfo.announceText);
                    dialog.setConfirmText(activity.getString(R.string.user_confirm));
                    dialog.setCallback(new TitleDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            AppPreferences.getInstance().setBbsRegulation(true);
                            AppConfig.getInstance()
                                    .getMainHandler().removeCallbacks(SoftwareCategoryFragment.this.readRegulationRunnable);
                            dialog.dismiss();
                            showCreatePostTip();
                        }
                    });
                    dialog.showDialog();
                    StatisticsManager.getInstance().logImmediateEvent("show_bbs_regulation");
                    AppConfig.getInstance()
                            .getMainHandler()
                            .postDelayed(readRegulationRunnable, 5000);
                } else {
                    showCreatePostTip();
                }
            }
        } else if (id == R.id.sys_header_flright_img) {
            if (!UserManager.getInstance().isLogin()) {
                ActivityLauncher.startLogin(activity);
            } else {
                if (topicCategory != null) {
                    // Search is allowed only when the user's level is at least the category's
                    // search value. Example: a value of 3 with level 2 shows the refusal toast;
                    // level 3 opens search. Nothing happens while topicCategory is still null.
                    if (UserManager.getInstance().getLevel() < topicCategory.getIsSearch()) {
                        String msg = "抱歉！目前搜索只对" + topicCategory.getIsSearch() + "级以上的葫芦娃开放。";
                        ActivityLauncher.showToast(activity, msg);
                    } else {
                        StatisticsManager.getInstance().logEvent("click_topic_list_search");
                        StatisticsManager.getInstance().logEvent("enter_topic_search_page");
                        ActivityLauncher.startTopicSearch(activity, categoryId);
                    }
                }
            }
        }
    }

    /**
     * Records the accepted tip version under the same key showCreatePostTip reads, so a type-0 tip
     * with this version is not shown again, and then opens the publish page.
     */
    private void savePublishTipVersion(BbsCommentPostRemindInfo.CreatePostTip info) {
        ConfigPrefs.getInstance().putInt("PREFIX_PUBLISH_TOPIC_NOTICE_" + UserManager.getInstance().getUserid() + categoryId, info.version);
        openPublishPage();
    }

    /**
     * The left choice only dismisses the dialog. The right choice dismisses it and records the
     * version before publishing. The center choice is left empty.
     */
    private void showPublishTipDialog(final BbsCommentPostRemindInfo.CreatePostTip info) {
        final ThreeChoiceDialog dialog = new ThreeChoiceDialog(activity);
        dialog.setTitleText(info.title);
        dialog.setMessage(info.content);
        dialog.setLeftChoiceText("拒绝");
        dialog.setRightChoiceText("接受");
        dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorDialogTitle));
        dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
            @Override
            public void onLeftChoice() {
                DialogWindowUtil.dismissSafely(activity, dialog);
            }

            @Override
            public void onCenterChoice() {
                //do nothing
            }

            @Override
            public void onRightChoice() {
                DialogWindowUtil.dismissSafely(activity, dialog);
                savePublishTipVersion(info);
            }
        });

        DialogWindowUtil.showSafely(activity, dialog);
    }

    /**
     * Passes TAG as the request tag so onRecvTopicList can drop replies meant for other screens.
     * The current tag and sort are read at call time.
     */
    private void loadTopicList(String start) {
        TopicRequestManager.getInstance().requestTagTopicList(TAG, categoryId, currentTagId, sortType, start, PAGE_SIZE);
    }

    /**
     * Fetches the fragment for the visible page through instantiateItem, so pageAdapter must
     * already be built before this is called.
     */
    private SoftwareCateListFragment currentListFragment() {
        return (SoftwareCateListFragment)
                pageAdapter.instantiateItem(contentViewPager, contentViewPager.getCurrentItem());
    }

    /**
     * The button stays invisible when logged out, when no category is loaded, or when the
     * subscribe type is Invalid or ALWAYS. For the other two types it is visible only while the
     * user is not subscribed.
     */
    private void updateSubscribeButton() {
        if (!UserManager.getInstance().isLogin() || topicCategory == null) {
            followButton.setVisibility(View.INVISIBLE);
            return;
        }

        subscribeType = topicCategory.getSubscribeType();
        if (subscribeType != ESubscribeType.Invalid.ordinal() &&
                subscribeType != ESubscribeType.ALWAYS.ordinal()) {
            if (isSubscribed) {
                followButton.setVisibility(View.INVISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        } else {
            followButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Flips the subscribed flag before the request is sent. The button stays disabled until a
     * reply arrives, and an error or a non-1 status flips it back and refreshes the button.
     */
    private void toggleSubscribe() {
        isSubscribed = !isSubscribed;
        followButton.setClickable(false);
        subscribeTask.setSubscribe(isSubscribed);
        subscribeTask.setCategoryId(categoryId);
        subscribeTask.execute();
    }

    @Override
    public void onStart(ResponseData rd) {
        super.onStart(rd);
    }

    /**
     * Only subscribe failures roll back local state. A failed sign-in check leaves the sign-in
     * control as it is.
     */
    @Override
    public void onError(ResponseData rd) {
        super.onError(rd);
        if (rd.getRequestType() == 3) {
            followButton.setClickable(true);
            isSubscribed = !isSubscribed;
            updateSubscribeButton();
        }
    }

    /**
     * Lets other code set the subscribed state and refresh the follow button to match.
     */
    public void setSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
        updateSubscribeButton();
    }

    @Override
    public void onSuccess(ResponseData rd) {
        super.onSuccess(rd);
        // Status 1 means success for both request types. Any other status shows the server
        // error, and for a subscribe call also undoes the change made in toggleSubscribe.
        if (rd.getStatus() == 1) {
            // A positive sign-in check marks today as signed and fetches the sign-in detail
            // without opening a dialog. Either way the control becomes clickable again.
            if (rd.getRequestType() == 1) {
                if (signInTask.isSignedIn()) {
                    signedToday = true;
                    signInLayout.setClickable(true);
                    signInText.setText(R.string.signed);
                    TopicRequestManager.getInstance().requestUserSignInInfo(false);
                } else {
                    signInLayout.setClickable(true);
                    signInText.setText(R.string.signin);
                }
            } else if (rd.getRequestType() == 3) {
                // After a follow, the button is hidden. After an unfollow, only a toast is shown
                // and the button's visibility is left as it was.
                if (isSubscribed) {
                    ActivityLauncher.showSuccessToast(activity, "关注成功");
                    followButton.setVisibility(View.INVISIBLE);
                } else {
                    ActivityLauncher.showSuccessToast(activity, "已取消关注");
                }
                followButton.setClickable(true);
            }
        } else {
            ActivityLauncher.showErrorToast(activity,
                    ErrorMessageUtils.getErrorMessage(rd.getErrorCode(), rd.getErrorMsg()));
            if (rd.getRequestType() == 3) {
                followButton.setClickable(true);
                isSubscribed = !isSubscribed;
                updateSubscribeButton();
            }
        }
    }

    /**
     * Places the guide over a band starting 48 dp below the message button's top, inset 5 dp from
     * each screen edge and 94 dp tall. Example at density 2 with the button top at 50 px: the rect
     * runs from (10, 146) to (screen width − 10, 334).
     */
    private void showGuideView() {
        int[] location = new int[2];
        messageButton.getLocationInWindow(location);
        int top = location[1] + DensityUtils.dipToPx(activity, 48);
        RectF rectF = new RectF(DensityUtils.dipToPx(activity, 5), top,
                DensityUtils.getScreenWidth(activity) - DensityUtils.dipToPx(activity, 5),
                DensityUtils.dipToPx(activity, 94) + top);
        CaseView caseView = new CaseView(activity);
        caseView.addCase(
                new Case.Builder()
                        .setTargetRect(rectF)
                        .setImageRes(R.drawable.img_guide_forum)
                        .setAlignVertical(true)
                        .setGravity(Gravity.START)
                        .setMarginLeft(DensityUtils.dipToPx(activity, 15))
                        .setMarginTop(DensityUtils.dipToPx(activity, 15))
                        .build())
                .show();
    }

    /**
     * Shows the unread total, capped at "99+", and hides the badge when the total is zero or no
     * counts exist. Example: 150 shows "99+", and 7 shows "7".
     */
    protected void updateMsgCount() {
        if (msgCountView == null) {
            return;
        }
        MsgCounts msgCount = HTApplication.getMsgCounts();
        long count = msgCount == null ? 0 : msgCount.getAll();
        if (count > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            if (count > 99) {
                msgCountView.setText("99+");
            } else {
                msgCountView.setText(String.valueOf(msgCount.getAll()));
            }
        } else {
            msgCountView.setVisibility(View.GONE);
        }
    }

    /**
     * EventNotifyCenter calls each annotated method by its message id. The handler is registered
     * in onCreate and removed in onDestroy, so events can still arrive while no view exists.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler notifyHandler = new CallbackHandler() {
        // Keeps only replies whose tag, category and tag id all match, so a late reply for a
        // previously selected tab is dropped. On success, setCategory runs before initPageAdapter
        // so tagList is filled first. The pinned list is rebuilt and measured as in onCreateView.
        // The pager is then built once with these topics, or the topics are handed to the current
        // page.
        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean succ, String start,
                                    BbsTopic topicInfo, long categoryId, long tagId) {
            if (!TAG.equals(tag) ||
                    SoftwareCategoryFragment.this.categoryId != categoryId ||
                    currentTagId != tagId) {
                return;
            }

            pullToRefreshLayout.onRefreshComplete();
            if (succ && topicInfo != null && topicInfo.isSucc()) {
                if (topicInfo.category != null) {
                    setCategory(topicInfo.category);
                }
                recommendList.clear();
                if (!StringUtils.isEmpty(topicInfo.weightAndTopPost)) {
                    recommendList.addAll(topicInfo.weightAndTopPost);
                    recommendListView.setVisibility(View.VISIBLE);
                    slidingDivider.setVisibility(View.VISIBLE);
                    recommendAdapter.replaceData(recommendList, true);
                    int totalHeight = 0;
                    for (int i = 0; i < recommendAdapter.getCount(); i++) {
                        View listItem = recommendAdapter.getView(i, null, recommendListView);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = recommendListView.getLayoutParams();
                    params.height = recommendListView.getDividerHeight() * (recommendAdapter.getCount() - 1) + totalHeight;
                    recommendListView.setLayoutParams(params);
                } else {
                    recommendListView.setVisibility(View.GONE);
                    slidingDivider.setVisibility(View.GONE);
                }

                if (pageAdapter == null) {
                    initPageAdapter(topicInfo);
                } else {
                    currentListFragment().updateTopics(topicInfo);
                }
                showContent();
            } else {
                // While getState() returns 0, a failure replaces the screen with the error view
                // and the server message. Otherwise the existing content stays and only a toast
                // shows.
                if (getState() == 0) {
                    if (topicInfo != null) {
                        showErrorMessage(topicInfo.msg);
                    }
                    showError();
                } else {
                    ActivityLauncher.showErrorToast(activity,
                            "数据请求失败，请下拉刷新重试");
                }
            }
        }

        // Shows publish progress while current ≤ total and hides the bar once they are equal.
        // Example: 3 of 10 shows 30 percent and 10 of 10 hides it; a current value above the total
        // is ignored.
        @EventNotifyCenter.MessageHandler(message = 9713)
        public void showPublishTopicProgress(int currentProgress, int totalProgress) {
            Logger.v("TopicListFragment", "current: " + currentProgress + "total: " + totalProgress);
            if (currentProgress <= totalProgress) {
                publishProgressBar.setVisibility(View.VISIBLE);
                publishProgressBar.setMax(totalProgress);
                publishProgressBar.setProgress(currentProgress);
                if (currentProgress == totalProgress)
                    publishProgressBar.setVisibility(View.GONE);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 607)
        public void removeTopicPreEffect(TopicItem info, long categoryId) {
            if (SoftwareCategoryFragment.this.categoryId == categoryId) {
                updatePublishFailTip();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1801)
        public void onRecvUserStatusError() {
            ActivityLauncher.showErrorToast(activity,
                    "主题发送失败，已保存至草稿箱");
        }

        // Updates the sign-in request with the new user id before running it, because
        // setupScrollAndTabs may have captured the id while logged out. The regulation tip is then
        // requested if it has not been accepted yet.
        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            signInTask.setUserId(UserManager.getInstance().getUserid());
            signInTask.execute();
            if (!AppPreferences.getInstance().isBbsRegulation()) {
                TopicRequestManager.getInstance().requestBbsRegulationTip();
            }
        }

        // Answers the sign-in request started in onClick. The control is re-enabled for every
        // outcome in this category. A success is stored and passed to handleSignInResult; a
        // failure toasts the server message, or a network message when there is no reply.
        @EventNotifyCenter.MessageHandler(message = 9618)
        public void onReveSignInInfo(long categoryId, UserSignIn userSignIn) {
            if (SoftwareCategoryFragment.this.categoryId == categoryId) {
                signInLayout.setClickable(true);
                if (userSignIn != null && userSignIn.isSucc()) {
                    SoftwareCategoryFragment.this.userSignIn = userSignIn;
                    handleSignInResult();
                    if (!signedToday) {
                        signInText.setText(R.string.signed);
                        signedToday = true;
                    }
                } else {
                    if (userSignIn != null) {
                        ActivityLauncher.showErrorToast(activity, userSignIn.msg);
                    } else {
                        ActivityLauncher.showErrorToast(activity, "网络问题，请重试");
                    }
                }
            }
        }

        // A dialog is requested only by handleSignInResult on the first sign-in of the day.
        // Without any stored detail, it falls back to a toast with the experience gained from
        // userSignIn.
        @EventNotifyCenter.MessageHandler(message = 9619)
        public void onRecvUserSignInInfo(SignDetail signDetail, boolean showSignDialog) {
            if (signDetail != null && signDetail.isSucc()) {
                SoftwareCategoryFragment.this.signDetail = signDetail;
            }
            if (showSignDialog) {
                if (SoftwareCategoryFragment.this.signDetail != null) {
                    showSignDialog(SoftwareCategoryFragment.this.signDetail);
                } else {
                    ActivityLauncher.showToast(activity,
                            String.format(Locale.getDefault(), "签到成功！增加%d经验值！", userSignIn.experienceVal));
                }
            }
        }

        // Stored only on success, so a failed reply keeps the previous regulation info. The
        // publish click reads it to decide whether to show the regulation dialog.
        @EventNotifyCenter.MessageHandler(message = 1042)
        public void onRecvBbsRegulationInfo(boolean succ, BbsRegulationInfo regulationInfo) {
            if (succ) {
                SoftwareCategoryFragment.this.regulationInfo = regulationInfo;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9621)
        public void onRecvSupplementSignInInfo(String sessionId, int year, int month,
                                               int day, UserSupplementSignIn signInInfo) {
            // A successful make-up sign-in refreshes the sign-in detail quietly, without a dialog.
            if (signInInfo != null && signInInfo.isSucc()) {
                TopicRequestManager.getInstance().requestUserSignInInfo(false);
            }
        }
    };

    /**
     * Runs at most once per view. With no tags there are no tabs to build, so the activity is
     * finished. pageTagList is copied only when empty, which fixes the tabs to the first tag set.
     */
    private void initPageAdapter(final BbsTopic topicInfo) {
        if (pageAdapter != null) {
            return;
        }

        if (StringUtils.isEmpty(tagList)) {
            Logger.e(TAG, "software category tag list is null ");
            activity.finish();
            return;
        }

        if (StringUtils.isEmpty(pageTagList)) {
            for (TagInfo tag : tagList) {
                pageTagList.add(tag);
            }
        }
        pageAdapter = new ScrollablePageAdapter(getChildFragmentManager()) {
            @Override
            public PagerFragment getItem(int i) {
                return createItem(i);
            }

            @Override
            public int getCount() {
                return pageTagList.size();
            }

            // Only the page whose tag id equals currentTagId receives the preloaded topicInfo.
            // Example: with currentTagId 5 and tags 5 and 8, page 5 gets the topics and page 8
            // gets null. Every page is given listCallback.
            public ScrollableFragment createItem(int pos) {
                TagInfo tag = pageTagList.get(pos);
                ScrollableFragment fragment;
                if (tag.getID() == currentTagId) {
                    fragment = SoftwareCateListFragment
                            .newInstance(categoryId, tag.getID(), sortType, topicInfo);
                } else {
                    fragment = SoftwareCateListFragment
                            .newInstance(categoryId, tag.getID(), sortType, null);
                }
                ((SoftwareCateListFragment) fragment).setScrollCallback(listCallback);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTagList.get(position).getName();
            }
        };

        contentViewPager.setAdapter(pageAdapter);
        tabStrip.setViewPager(contentViewPager);
    }

    /**
     * Opens the sign-in detail dialog; callers pass a detail that is already known to be present.
     */
    public void showSignDialog(@NonNull SignDetail signDetail) {
        SignInDialog dialog = new SignInDialog(activity, signDetail);
        dialog.show();
    }

    /**
     * On the first sign-in of the day, fetches the detail with the dialog flag set, and event 9619
     * shows it. Otherwise the detail is fetched quietly and a toast reports the experience gained.
     */
    private void handleSignInResult() {
        if (userSignIn.isFirstSignToday()) {
            TopicRequestManager.getInstance().requestUserSignInInfo(true);
        } else {
            TopicRequestManager.getInstance().requestUserSignInInfo(false);
            ActivityLauncher.showToast(activity,
                    String.format(Locale.getDefault(), "签到成功！增加%d经验值！", userSignIn.experienceVal));
        }
    }

    /**
     * Lets pages drive the return-top and publish buttons and the header. After a topic click, the
     * header collapses to its maximum scroll 600 ms later.
     */
    private SoftwareCateListFragment.ScrollCallback listCallback = new SoftwareCateListFragment.ScrollCallback() {
        @Override
        public void onScrollEdgeChanged(boolean onTop) {
            toggleReturnTopButton(onTop);
        }

        @Override
        public void onTopicClicked() {
            if (scrollableLayout != null) {
                scrollableLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollableLayout
                                .createScrollAnimator(scrollableLayout.getMaxScrollY())
                                .start();
                    }
                }, 600);
            }
        }
    };

    /**
     * Updates the header and follow state from the server category. tagList is replaced only when
     * the category carries at least one tag, so an empty tag set keeps the previous tabs. The
     * guide view is shown once, and the flag is cleared right after.
     */
    private void setCategory(TopicCategory category) {
        topicCategory = category;
        topicListTitle.setTopicCategory(category);
        isSubscribed = topicCategory.getIsSubscribe() == 1;
        updateSubscribeButton();
        if (category.getTags() != null && category.getTags().size() > 0) {
            tagList.clear();
            for (int i = 0; i < category.getTags().size(); i++) {
                TagInfo tag = (TagInfo) category.getTags().get(i);
                tagList.add(tag);
            }
        }
        if (AppPreferences.getInstance().isFirstBbsForum()) {
            showGuideView();
            AppPreferences.getInstance().setFirstBbsForum(false);
        }
    }

    /**
     * Repeats the network part of a cold start: first page, sign-in check when logged in, and the
     * regulation tip under the same conditions as onCreateView.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        loadTopicList("0");
        if (UserManager.getInstance().isLogin()) {
            signInTask.execute();
        }
        if (0 != categoryId && UserManager.getInstance().isLogin() && !AppPreferences.getInstance().isBbsRegulation()) {
            TopicRequestManager.getInstance().requestBbsRegulationTip();
        }
    }

    /**
     * The tab strip colors are set in code rather than through the themer, so they are reapplied
     * from the theme attributes on each theme change.
     */
    @Override
    protected void onThemeApplied(int index) {
        super.onThemeApplied(index);
        tabStrip.setTextColor(ThemeUtils.getTextColor(activity, R.attr.textColorSecondaryNew));
        tabStrip.setDividerColor(ThemeUtils.getColor(activity, R.attr.splitColorDimNew));
    }

    /**
     * The skin setter for the pinned list is added only when its adapter implements
     * GameItemListener. The builder chain registers the theme attribute for each title-bar, header
     * and button view.
     */
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        if (recommendAdapter instanceof GameItemListener) {
            ListViewSkinSetter setter = new ListViewSkinSetter(recommendListView);
            setter.bindAdapter(recommendAdapter);
            builder.addSetter(setter);
        }

        builder.backgroundById(R.id.root_view, R.attr.backgroundDefault)
                .background(titleBar, R.attr.backgroundTitleBar)
                .compoundDrawable((TextView) topicLeftLayout.findViewById(R.id.topic_back), R.attr.drawableTitleBack, 1)
                .textColor(filterTextView, android.R.attr.textColorPrimaryInverse)
                .compoundDrawable(filterTextView, R.attr.drawableTopicSpinner, 2)
                .imageById(R.id.btn_start_publish_topic, R.attr.drawableStartPublishTopic)
                .imageById(R.id.btn_top, R.attr.drawableReturnTop)
                .imageDrawable(messageButton, R.attr.drawableTitleMsg)
                .addSkinView(topicListTitle)
                .background(headerLayout, R.attr.listSelector)
                .backgroundById(R.id.view_sliding_divider, R.attr.topicListDividerColor);
    }

    /**
     * True starts the show sequence, but only while the return-top button is not visible and the
     * sequence is not running. False starts the hide sequence, but only while the button is
     * visible. The second animation of each sequence is started by the end listeners in
     * initAnimation.
     */
    private void toggleReturnTopButton(boolean scrollToEnd) {
        if (returnTopButton == null) {
            return;
        }
        if (scrollToEnd) {
            if (returnTopButton.getVisibility() != View.VISIBLE &&
                    !showPublishContainerAnim.isRunning()) {
                showPublishContainerAnim.start();
            }
        } else {
            if (returnTopButton.getVisibility() == View.VISIBLE &&
                    !hideReturnTopAnim.isRunning()) {
                hideReturnTopAnim.start();
            }

        }
    }

    /**
     * Registered as the message-tip receiver in onCreate; each broadcast re-reads the global
     * unread counts.
     */
    private class MsgCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    /**
     * Registered as the logout receiver. It clears the signed state and resets the label so the
     * next user sees the sign-in action; the null check covers broadcasts that arrive before the
     * views exist.
     */
    private class SignInResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            signedToday = false;
            if (null != signInText) {
                signInText.setText(R.string.signin);
            }
        }
    }
}
