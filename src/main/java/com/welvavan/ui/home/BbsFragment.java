/*
 * Drives the forum home tab: a pull-to-refresh list of forum categories with one swappable header
 * above it, a title bar with message and add-board buttons, and a one-time guide overlay. Requests
 * go out through requestData, and their answers come back as events handled by callbackHandler.
 * Each of the three header-related answers sets a bit in loadFlags, and also a bit in dataFlags
 * when it carried usable data. Only once all three bits are set does updateHeaderView pick a
 * header and clear both masks. Push broadcasts registered in onCreate trigger reloads, badge
 * updates and message count changes, and onDestroy unregisters them.
 */
package com.welvavan.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.res.R;
import com.welvavan.login.AppEventCenter;
import com.welvavan.data.StyleSwitchInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.action.ActionListInfo;
import com.welvavan.data.action.ActionRecommendInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.BbsRecommendTopicInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.action.ActionModule;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.topic.BbsClass;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.home.bbsheader.ActionRecommendHeader;
import com.welvavan.ui.home.bbsheader.BbsHeaderViewContainer;
import com.welvavan.ui.home.bbsheader.BbsRecommendTopicHeader;
import com.welvavan.ui.home.bbsheader.BbsTopicHeader;
import com.welvavan.ui.itemadapter.category.ClassListAdapter;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;
import com.welvavan.widget.caseview.Case;
import com.welvavan.widget.caseview.CaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Bbs版块
 */
public class BbsFragment extends BaseThemeFragment {
    private static final String KEY_CONTENT = "BbsFragment:tableList";
    private static final String KEY_TOPIC = "BbsFragment:topic";

    private static final String TAG = "BbsFragment";

    /**
     * Tag passed with the action list request made in loadInitialData.
     */
    private static final int REQUEST_CATEGORY = 0x111;

    private static final int FLAG_NONE = 0;

    /**
     * The three flags are separate bits (0x001, 0x010 and 0x100 in hex), so OR-ing all three gives
     * 0x111, the exact value updateHeaderView waits for.
     */
    private static final int FLAG_CATEGORY = 0x0001;
    private static final int FLAG_RECOMMEND_TOPIC = 0x0010;
    private static final int FLAG_ACTION_RECOMMEND = 0x0100;

    /**
     * Bits for the answers received since the last header update, whether they succeeded or
     * failed.
     */
    private int loadFlags = FLAG_NONE;
    /**
     * Bits for the answers that also carried data worth showing; read and then reset by
     * updateHeaderView.
     */
    private int dataFlags = FLAG_NONE;

    //view
    private View rootView;
    private ThemeTitleBar titleBar ;
    private TextView msgCountText;
    private ImageButton msgButton; //消息的按钮
    private ImageButton addBoardButton; //所有分类的按钮
    private CaseView guideCaseView;
    private BaseLoadingLayout loadingLayout;
    private PullToRefreshListView pullToRefreshList;

    /**
     * Only one of these three headers is shown at a time, and it sits inside headerContainer.
     */
    private BbsTopicHeader postInfoHeader;
    private BbsRecommendTopicHeader recommendTopicHeader;
    private ActionRecommendHeader actionRecommendHeader;
    private BbsHeaderViewContainer headerContainer;


    //receiver
    private BroadcastReceiver reloadReceiver;
    //接收到分类订阅信息的reveiver
    private BroadcastReceiver categoryCountReceiver;
    //提醒改变消息栏提示的图标消息的更新
    private MsgTipReceiver msgTipReceiver;
    private ServiceRefreshReceiver serviceRefreshReceiver;
    //接收到登陆成功后的广播
    private RefreshRequestReceiver refreshRequestReceiver;

    /**
     * Built over bbsClassInfo.categories, the list that handleCategoryData clears and refills.
     */
    private ClassListAdapter classAdapter;
    private BbsClass bbsClassInfo;

    /**
     * The hosting activity, captured in onCreate; used for pixel sizes and for building the header
     * container.
     */
    private Context mContext;

    protected ViewClickListener clickListener = new ViewClickListener();
    /**
     * Receives events posted to TopicEvents. It is added in onCreate and removed in onDestroy, so
     * these methods run only between those two calls.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 529)
        public void onRecvBbsCategory(boolean flag, BbsClass category) {
            // Ends the pull animation whether or not the request succeeded.
            if (pullToRefreshList != null) {
                pullToRefreshList.onRefreshComplete();
            }

            if (flag) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }

                handleCategoryData(category);

            } else {
                // On failure, a loading layout still in state 0 shows its error view with retry;
                // otherwise the current list is kept and only a notice is shown, and only while
                // the fragment is attached to an activity.
                if (loadingLayout.getState() == 0) {
                    loadingLayout.showError();
                } else if (getActivity() != null) {
                    ActivityLauncher.showNotice(getActivity(),
                            getResources().getString(R.string.loading_failed_please_retry));
                }
            }
            // Marked as arrived even on failure, so a failed category request does not stop the
            // header from updating once the other two answers are in.
            loadFlags |= FLAG_CATEGORY;
            updateHeaderView(loadFlags);
        }

        @EventNotifyCenter.MessageHandler(message = 640)
        public void onTopicCategoryAddOrAbolish(String creator) {
            Logger.d("onTopicCategoryAddOrAbolish", "flag is " + creator);
            // Adding or removing a category triggers a full re-request; the creator value is only
            // logged.
            reload();
        }

        @EventNotifyCenter.MessageHandler(message = 1546)
        public void onReceiveActionRecommendInfo(boolean flag, ActionRecommendInfo info) {
            if (flag) {
                // The header is fed only when recommend and detail are both present; otherwise the
                // bit stays clear and a lower-priority header wins.
                if (info != null && info.recommend != null && info.detail != null) {
                    dataFlags |= FLAG_ACTION_RECOMMEND;
                    actionRecommendHeader.setInfo(info);
                }
            }
            loadFlags |= FLAG_ACTION_RECOMMEND;
            updateHeaderView(loadFlags);
        }

        @EventNotifyCenter.MessageHandler(message = 682)
        public void onReceiveRecommendTopic(boolean flag, BbsRecommendTopicInfo info) {
            if (flag) {
                // Only a non-empty post list counts as data; an empty one still marks the request
                // as arrived below.
                if (StringUtils.getListSize(info.postList) > 0) {
                    recommendTopicHeader.setTopics(info.postList);
                    dataFlags |= FLAG_RECOMMEND_TOPIC;
                }
            }
            loadFlags |= FLAG_RECOMMEND_TOPIC;
            updateHeaderView(loadFlags);
        }

        @EventNotifyCenter.MessageHandler(message = 1545)
        public void onReceiveActionListInfo(int tag, boolean success, ActionListInfo info) {
            // Counts actions whose start time is later than the stored one and whose status is 1,
            // and finds the newest of them. For example, with a stored time of 100 and actions
            // starting at 90, 150 and 120, all with status 1, count is 2 and the action at 150 is
            // chosen.
            if (success && info != null && info.list != null && !info.list.isEmpty()) {
                List<ActionInfo> actionList = info.list;
                long count = 0;

                long previousStartTime = AppPreferences.getInstance().getPreviousActionStartTime();

                // Starts from the first entry and is replaced only by a qualifying action that
                // started later, so if none qualify the first entry is still passed to the
                // adapter.
                ActionInfo lastestAction = actionList.get(0);
                for (ActionInfo ainfo : actionList) {
                    if (ainfo.startTime > previousStartTime && ainfo.activityStatus == 1) {
                        count++;

                        if (ainfo.startTime > lastestAction.startTime) {
                            lastestAction = ainfo;
                        }
                    }
                }

                classAdapter.setAction(lastestAction);

                classAdapter.setBadgeCount(count);
                // The count is also sent as event 1550. onReceiveActionCount in this same handler
                // receives it, sets the badge again and redraws the list; this method itself never
                // calls notifyDataSetChanged.
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1550,
                        count);
            }

        }

        @EventNotifyCenter.MessageHandler(message = 1550)
        public void onReceiveActionCount(long count) {
            classAdapter.setBadgeCount(count);
            classAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 12869)
        public void onRecvStyleSwitchInfoResult(StyleSwitchInfo styleSwitchInfo) {
            // Result of the gray switch request that requestData sends while no switch info is
            // cached.
            applyStyleSwitch(styleSwitchInfo);
        }
    };

    public static BbsFragment newInstance() {
        return new BbsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate, before onCreateView sends the first requests, so no
        // answer arrives before the handler is in place.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        mContext = getActivity();
        bbsClassInfo = new BbsClass();

        reloadReceiver = new ReloadReceiver();
        categoryCountReceiver = new CategoryCountReceiver();
        serviceRefreshReceiver = new ServiceRefreshReceiver();
        refreshRequestReceiver = new RefreshRequestReceiver();
        // Each receiver is kept in a field so that onDestroy can unregister the same instance.
        PushBroadcasts.registerRefreshReceiver(reloadReceiver);
        PushBroadcasts.registerClassTipReceiver(categoryCountReceiver);
        PushBroadcasts.registerLogoutReceiver(serviceRefreshReceiver);
        PushBroadcasts.registerLoginReceiver(refreshRequestReceiver);
        msgTipReceiver = new MsgTipReceiver();
        PushBroadcasts.registerMsgTipReceiver(msgTipReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations in onCreate; each field is nulled, so a second pass skips it.
        EventNotifyCenter.remove(callbackHandler);
        if (reloadReceiver != null) {
            PushBroadcasts.unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        if (categoryCountReceiver != null) {
            PushBroadcasts.unregisterReceiver(categoryCountReceiver);
            categoryCountReceiver = null;
        }
        if (msgTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }
        if (serviceRefreshReceiver != null) {
            PushBroadcasts.unregisterReceiver(serviceRefreshReceiver);
            serviceRefreshReceiver = null;
        }
        if (refreshRequestReceiver != null) {
            PushBroadcasts.unregisterReceiver(refreshRequestReceiver);
            refreshRequestReceiver = null;
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posted so that it runs after the current message on this thread; the check then sees the
        // state left once the visibility change has been handled.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // The guide appears at most once. It needs the tab to be visible and resumed, the
                // first-time preference to be set and categories to be loaded, and the preference
                // is cleared right after. In every other case a guide already on screen is
                // dismissed.
                if (isVisibleToUser && isResumed() && AppPreferences.getInstance().isFirstBbsTab()
                        && !StringUtils.isEmpty(bbsClassInfo.categories)) {
                    showGuide();
                    AppPreferences.getInstance().setFirstBbsTab(false);
                } else {
                    if (guideCaseView != null) {
                        guideCaseView.dismiss();
                        guideCaseView = null;
                    }
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tracing runs only in debuggable builds on API 18 or later, where android.os.Trace is
        // available.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("BbsFragment-onCreateView");
        }

        // The finally block ends the trace section even if building the view throws, so begin and
        // end stay paired.
        try {
            rootView = createContentView(inflater, container, savedInstanceState);

            StyleSwitchInfo styleSwitchInfo = AppEventCenter.getInstance().styleSwitchInfo;
            // Applies the gray styling from switch info cached before this view existed; later
            // results come in through event 12869.
            applyStyleSwitch(styleSwitchInfo);
        } finally {

            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }

        return rootView;
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local rootView hides the field, which is set only after this method returns, so
        // applyStyleSwitch must run afterwards.
        View rootView = inflater.inflate(R.layout.fragment_bbs, container, false);

        // Order matters: findViews fills the fields that every later step uses, and
        // loadInitialData calls loadingLayout.showLoading, so it has to follow findViews.
        findViews(rootView);
        initTitleButtons();
        setupListView();
        setupListeners();
        loadInitialData();
        applyTitleBarTheme();

        updateMsgCount();

        return rootView;
    }

    protected void applyStyleSwitch(@Nullable StyleSwitchInfo appStyleSwitchInfo) {
        if (rootView != null) {
            // Grayscale is applied only when the switch is on; nothing here removes it when the
            // switch is off.
            if (appStyleSwitchInfo != null && appStyleSwitchInfo.isOpenBbsPage()) {
                ThemeDressUp.setViewGrayscale(rootView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void initTitleButtons() {
        msgButton.setOnClickListener(clickListener);
        // The icon set here is set again by applyTitleButtonTheme, which applyTitleBarTheme calls
        // later in createContentView.
        addBoardButton.setImageDrawable(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleAddBoard));
        addBoardButton.setOnClickListener(clickListener);
    }

    private void findViews(View rootView) {
        titleBar = (ThemeTitleBar) rootView.findViewById(R.id.title_bar);
        msgCountText = (TextView) rootView.findViewById(R.id.tv_msg);
        msgButton = (ImageButton) rootView.findViewById(R.id.img_msg);
        addBoardButton = (ImageButton) rootView.findViewById(R.id.ImageButtonLeft);
        // The headers are created here but are attached only by updateHeaderView.
        postInfoHeader = new BbsTopicHeader(getActivity());

        recommendTopicHeader = new BbsRecommendTopicHeader(getActivity());

        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // The list passed here is the object that handleCategoryData later clears and refills,
        // rather than replaces.
        classAdapter = new ClassListAdapter(rootView.getContext(), bbsClassInfo.categories);

        headerContainer = new BbsHeaderViewContainer(mContext);

        actionRecommendHeader = new ActionRecommendHeader(getActivity());

        loadingLayout = (BaseLoadingLayout) rootView.findViewById(R.id.bbs_loading_layout);
    }

    private void setupListView() {
        // The container is added before setAdapter, the order that ListView requires on older
        // Android versions; headers are then swapped inside the container instead of being added
        // to the list.
        pullToRefreshList.getRefreshableView().addHeaderView(headerContainer);
        pullToRefreshList.setAdapter(classAdapter);
    }

    private void loadInitialData() {
        //获取之前所有的活动列表
        ActionModule.getInstance().requestActionList(REQUEST_CATEGORY, 0, 100);

        requestData();

        StatisticsManager.getInstance().reportEvent(StatisticsKeys.requestBbsListCount);
        // The loading view stays until the first successful category answer hides it.
        loadingLayout.showLoading();
    }

    private void setupListeners() {
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                reload();
            }
        });
    }

    private void updateHeaderView(int currentRequest) {
        // Returns until all three answers have arrived; because the comparison is exact, loadFlags
        // must equal 0x111.
        if (currentRequest != (FLAG_CATEGORY | FLAG_RECOMMEND_TOPIC | FLAG_ACTION_RECOMMEND)) {
            return;
        }

        int headerViewFlag = FLAG_NONE;

        // Priority goes action recommend, then recommend topic, then category post info. For
        // example, dataFlags 0x011 shows the recommend topic header, while dataFlags 0 clears the
        // container.
        if ((dataFlags & FLAG_ACTION_RECOMMEND) > FLAG_NONE) {
            headerViewFlag = FLAG_ACTION_RECOMMEND;
        } else if ((dataFlags & FLAG_RECOMMEND_TOPIC) > FLAG_NONE) {
            headerViewFlag = FLAG_RECOMMEND_TOPIC;
        } else if ((dataFlags & FLAG_CATEGORY) > FLAG_NONE) {
            headerViewFlag = FLAG_CATEGORY;
        }

        switch (headerViewFlag) {
            case FLAG_NONE:
                headerContainer.clear();
                break;

            case FLAG_CATEGORY:
                // Comparing layout ids avoids removing and re-adding the header that is already
                // shown; its content is still rebound below.
                if (headerContainer.getHeaderLayoutId() != postInfoHeader.getLayoutId()) {
                    headerContainer.clear();
                    headerContainer.setHeader(postInfoHeader);
                }

                postInfoHeader.render();
                break;

            case FLAG_RECOMMEND_TOPIC:
                if (headerContainer.getHeaderLayoutId() != recommendTopicHeader.getLayoutId()) {
                    headerContainer.clear();
                    headerContainer.setHeader(recommendTopicHeader);
                }

                recommendTopicHeader.refresh();
                break;

            case FLAG_ACTION_RECOMMEND:
                if (headerContainer.getHeaderLayoutId() != actionRecommendHeader.getLayoutId()) {
                    headerContainer.clear();
                    headerContainer.setHeader(actionRecommendHeader);
                }

                actionRecommendHeader.bindData();
                break;
        }

        // Both masks are reset, so the next refresh round has to collect all three answers again.
        loadFlags = FLAG_NONE;
        dataFlags = FLAG_NONE;
    }

    private void applyTitleBarTheme() {
        // A dressed-up theme loads a background image; otherwise the title bar takes the
        // background from the theme attribute.
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
            loadTitleBackground(hlxTheme);
        } else {
            titleBar.setBackgroundResource(ThemeUtils.getThemeBackgroundRes(getActivity(), R.attr.backgroundTitleBar));
        }

        applyTitleButtonTheme();
    }

    private void loadTitleBackground(HlxTheme hlxTheme) {
        String bgPath = ThemeDressUp.findBackgroundImage0(hlxTheme);
        // Nothing is loaded when the image file is missing, and the current background stays as it
        // is.
        if (FileUtils.isFileExists(bgPath)) {
            Config config = Config.defaultConfig();
            // Falls back to the themed title background if the image fails to load.
            config.errorHolder = ThemeUtils.getThemeBackgroundRes(getActivity(), R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(bgPath), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFinalImage(Drawable resource) {
                    //应用亮度过滤，否则恢复换肤之前的标题栏背景
                    if (UserManager.getInstance().isLogin()) {
                        ThemeDressUp.applyBrightnessFilter(getActivity(), titleBar.getBackground());
                    } else {
                        //将颜色改成之前那样
                        titleBar.setBackgroundResource(
                                ThemeUtils.getThemeBackgroundRes(getActivity(), R.attr.backgroundTitleBar));
                    }
                }
            });
        }
    }

    protected void applyTitleButtonTheme() {
        // Dress-up themes get theme drawables plus a fixed selector background; otherwise both
        // icons and backgrounds come from theme attributes.
        if (ThemeDressUp.isThemeEnabled()) {
            ThemeDressUp.applyThemeDrawable(getActivity(), addBoardButton, R.drawable.ic_class_add);
            ThemeDressUp.applyThemeDrawable(getActivity(), msgButton, R.drawable.ic_message);
            addBoardButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        } else {
            addBoardButton.setImageDrawable(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleAddBoard));
            addBoardButton.setBackgroundResource(ThemeUtils.getThemeBackgroundRes(getActivity(), R.attr.backgroundTitleBarButton));
            msgButton.setImageDrawable(ThemeUtils.getThemeDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getThemeBackgroundRes(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    private void reportMessageCenterEntry() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();

        // Which event is reported depends on whether any messages were pending when the center was
        // opened.
        if (msgCounts != null && msgCounts.getAll() > 0) {
            StatisticsManager.getInstance().reportEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().reportEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    protected class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches by view id, because one listener instance serves both title buttons.
            int id = v.getId();
            if (id == R.id.img_msg) {
                ActivityLauncher.openMessageHistory(getActivity());
                reportMessageCenterEntry();
            } else if (id == R.id.ImageButtonLeft) {
                ActivityLauncher.openCategoryVote(getActivity());
                StatisticsManager.getInstance().reportEvent("click_bbs_board_add");
            }
        }
    }

    /**
     * Unlike loadInitialData, this neither re-requests the action list nor shows the loading view.
     */
    public void reload() {
        requestData();
        StatisticsManager.getInstance().reportEvent(StatisticsKeys.requestBbsListCount);
    }

    private void requestData() {
        // The second argument is 1 when the individuation push preference is on, and 0 when it is
        // off.
        ResourceRequester.getInstance().requestBbsCategories(1, AppPreferences.getInstance().isIndividuationPush() ? 1 : 0);
        ResourceRequester.getInstance().requestBbsRecommendTopic();
        ActionModule.getInstance().requestRecommendActions();

        // The gray switch is fetched only while AppEventCenter has no value cached.
        if (AppEventCenter.getInstance().styleSwitchInfo == null) {
            AppEventCenter.getInstance().requestGrayActivitySwitch();
        }
    }

    private void handleCategoryData(BbsClass category) {
        // Post info feeds the lowest-priority header, and its bit is set only when post info is
        // present.
        if (category != null && category.postInfo != null) {
            postInfoHeader.setTopicData(category.postInfo);
            dataFlags |= FLAG_CATEGORY;
        }

        // Two shared marker entries, with ids -2 and -3, are reused for every insertion.
        TopicCategory item = new TopicCategory(-2);
        TopicCategory emptyCate = new TopicCategory(-3);

        List<TopicCategory> objs = new ArrayList<>();
        for (int i = 0; i < category.categories.size(); i++) {
            TopicCategory cate = category.categories.get(i);
            // In that app variant, categories with id 1 or 6, or with that exact title, are
            // dropped.
            if (ActivityLauncher.isIccgameApp() && (cate.categoryID == 1 || cate.categoryID == 6 || cate
                .title.equals("系统推荐"))) {
                continue;
            }

            // Types 2 and 3 go in as single entries. Each type 1 entry is placed at an even index
            // and followed by the -2 marker, with the -3 marker inserted first when the size is
            // odd. For example, after one type 2 entry the size is 1, so a type 1 entry adds -3,
            // itself and -2, giving a size of 4.
            if (cate.getType() == 2 || cate.getType() == 3) {
                objs.add(cate);
            } else if (cate.getType() == 1) {
                if (objs.size() % 2 == 0) {
                    objs.add(cate);
                    objs.add(item);
                } else {
                    objs.add(emptyCate);
                    objs.add(cate);
                    objs.add(item);
                }
            }
        }

        // Refills the list in place, so the list object handed to the adapter stays the same.
        bbsClassInfo.categories.clear();
        bbsClassInfo.categories.addAll(objs);
        classAdapter.notifyDataSetChanged();
    }

    private class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    }

    private class ServiceRefreshReceiver extends BroadcastReceiver {
        @Override

        public void onReceive(Context context, Intent intent) {
            if (pullToRefreshList != null) {
                // Puts the list into its refreshing state, the same as a user pull, so the
                // listener set in setupListeners calls reload.
                pullToRefreshList.setRefreshing();
            }
        }
    }

    private class RefreshRequestReceiver extends BroadcastReceiver {
        @Override

        public void onReceive(Context context, Intent intent) {
            if (pullToRefreshList != null) {
                // Same behaviour as ServiceRefreshReceiver, triggered by a different broadcast.
                pullToRefreshList.setRefreshing();
            }
        }
    }

    protected class MsgTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs whenever a message tip broadcast arrives, so the badge follows the global
            // counts.
            updateMsgCount();
        }
    }

    protected void updateMsgCount() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();

        // A missing counts object is treated as zero, which hides the badge.
        long count = msgCounts == null ? 0 : msgCounts.getAll();

        if (count > 0) {
            msgCountText.setVisibility(View.VISIBLE);

            // Counts above 99 are shown as "99+".
            if (count > 99) {
                msgCountText.setText("99+");
            } else {
                msgCountText.setText(String.valueOf(msgCounts.getAll()));
            }
        } else {
            msgCountText.setVisibility(View.GONE);
        }
    }

    private class CategoryCountReceiver extends BroadcastReceiver {
        @Override

        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0 and -1, so the update runs only when both a nonzero
            // count and a category are supplied.
            long count = intent.getLongExtra("count", 0);
            long cate = intent.getLongExtra("cate", -1);
            if (count != 0 && cate != -1) {
                if (bbsClassInfo == null || classAdapter == null) {
                    return;
                }
                // The count is stored in preferences and broadcast as event 1549 before the list
                // is redrawn.
                AppPreferences.getInstance().setFollowingMsgCount(count);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1549, count);

                classAdapter.notifyDataSetChanged();
            }
        }
    }


    private void showGuide() {
        final int[] location = new int[2];
        // The overlay and its target rectangles are built on the first call and reused on later
        // calls.
        if (guideCaseView == null) {
            int offset1 = DensityUtils.dipToPx(mContext, 15);
            int offset2 = DensityUtils.dipToPx(mContext, 5);
            int caseHeight = DensityUtils.dipToPx(getActivity(), 65);
            pullToRefreshList.getLocationInWindow(location);
            // guide for class card
            int bottom = location[1] + pullToRefreshList.getMeasuredHeight() - offset1;
            int top = bottom - caseHeight;

            RectF bottomCard = new RectF(location[0] + (pullToRefreshList.getMeasuredWidth() / 2),
                    top,
                    location[0] + pullToRefreshList.getMeasuredWidth() - offset2,
                    bottom);

            RectF rankCard = new RectF(location[0] - offset2,
                    top,
                    location[0] + (pullToRefreshList.getMeasuredWidth() / 2),
                    bottom);

            // Three steps in order: the add-board button inside a circle, then the right card,
            // then the left card.
            guideCaseView = new CaseView(getActivity())
                    .addCase(new Case.Builder()
                            .setTargetView(addBoardButton)
                            .setImageRes(R.drawable.img_guide_bbs1)
                            .setMode(Case.Mode.CIRCLE)
                            .setAlignVertical(false)
                            .setGravity(Gravity.START)
                            .setMarginLeft(DensityUtils.dipToPx(mContext, 46))
                            .setMarginTop(DensityUtils.dipToPx(mContext, 40))
                            .build())
                    .addCase(new Case.Builder()
                            .setTargetRect(bottomCard)
                            .setImageRes(R.drawable.img_guide_bbs2)
                            .setAlignVertical(true)
                            .setGravity(Gravity.END)
                            .setMarginRight(DensityUtils.dipToPx(mContext, 15))
                            .setMarginBottom(DensityUtils.dipToPx(mContext, 15))
                            .build())
                    .addCase(new Case.Builder()
                            .setTargetRect(rankCard)
                            .setImageRes(R.drawable.img_guide_bbs3)
                            .setAlignVertical(true)
                            .setGravity(Gravity.START)
                            .setMarginLeft(DensityUtils.dipToPx(mContext, 15))
                            .setMarginBottom(DensityUtils.dipToPx(mContext, 15))
                            .build());
            guideCaseView.setListener(new CaseView.CaseListener() {
                @Override
                public void onCaseEnter(int index) {

                }

                @Override
                public void onCaseExit(int index) {

                    // When the case at index 1 exits, the list jumps to position getCount(), its
                    // last row.
                    if (index == 1) {
                        ListView listView = pullToRefreshList.getRefreshableView();
                        listView.setSelection(classAdapter.getCount());
                    }
                }
            });
        }
        guideCaseView.show();
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // The skin setter gets the list and the same adapter, so theme changes reach the list
        // rows.
        ListViewSkinSetter setter = new ListViewSkinSetter(pullToRefreshList.getRefreshableView());
        setter.setAdapter(classAdapter);
        builder.addSetter(setter);

        loadingLayout.buildTheme(builder);

        builder.textColor(R.id.tv_bbs_title, R.attr.textColorSeventhNew)
                .backgroundRes(msgButton, R.attr.backgroundTitleBarButton)
                .drawable(msgButton, R.attr.drawableTitleMsg)
                .backgroundRes(addBoardButton, R.attr.backgroundTitleBarButton)
                .drawable(addBoardButton, R.attr.drawableTitleAddBoard)
                .background(R.id.bbs_loading_layout, R.attr.normalBackgroundNew);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);

        // A theme change re-runs the title bar styling and lets the header container restyle
        // whichever header it holds.
        applyTitleBarTheme();

        headerContainer.onThemeChanged();
    }

    @Override
    protected void onThemeDressUp(HlxTheme hlxTheme) {
        // A null theme is ignored, and the current title styling is kept.
        if (hlxTheme != null) {
            applyTitleBarTheme();
        }
    }
}
