/*
 * Shows a home page made of a title bar, a search box and a pull-to-refresh list of recommended
 * resources with a header view. The download and message buttons carry count badges. The view is
 * built in a fixed order: bind views, set click listeners, build the adapter and load-more helper,
 * wire scroll and refresh listeners, then register event handlers. Once the activity exists, the
 * title bar is themed and the first page is requested. Responses come back through
 * EventNotifyCenter handler objects, which replace or append list data stored in homeList; the
 * load-more listener reads the same homeList to pick the next offset. Search hints rotate every
 * five seconds through a Handler while the fragment is resumed, and handlers and the broadcast
 * receiver are released in onDestroy.
 */
package com.welvavan.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ImageDrawableSetter;
import com.skin.theme.setter.ListViewSkinSetter;
import com.skin.theme.setter.TextViewAttrSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.HTApplication;
import com.welvavan.login.AppEventCenter;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.StyleSwitchInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.HomeList;
import com.welvavan.data.game.book.AppBookStatus;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.news.AreaCheckInfo;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.db.DatabaseManager;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.GameResourceRequester;
import com.welvavan.module.home.TabBtnInfo;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.resource.R;
import com.welvavan.service.PushBroadcasts;
import com.welvavan.statistics.gameexposure.ExposureCollector;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.tencentgame.statistics.AbsListExposureListener;
import com.welvavan.tencentgame.statistics.ExposureTracker;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.game.GameRecommendTitle;
import com.welvavan.ui.itemadapter.game.HomeResourceAdapter;
import com.welvavan.utils.ViewClickUtils;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.ThemeTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeCallback so a host can start a refresh through notifyRefresh and identify this
 * page by TAG through getPagerTag.
 */
public class ResourceFragment extends BaseThemeFragment implements HomeCallback {

    /**
     * Item count sent with every recommend request, both for the first page (start 0) and for each
     * load-more request.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set to this in onCreate; the download and message click listeners use it to reach the
     * hosting activity.
     */
    private ResourceFragment currentFragment;

    /**
     * Value returned by getPagerTag.
     */
    public static final String TAG = "ResourceFragment";

    private View rootView;
    private PullToRefreshListView listView;
    private ThemeTitleBar titleBar;
    private ImageButton downloadButton;
    /**
     * Badge over the download button; updateDownloadCount shows it only when the count is above
     * zero.
     */
    protected TextView downloadCountView;
    private ImageButton messageButton;
    /**
     * Badge over the message button; updateMessageCount shows it only when the unread total is
     * above zero.
     */
    protected TextView messageCountView;
    private TextView searchText;
    // listView 相关变量
    private HomeList homeList;
    private HomeResourceAdapter adapter;
    /**
     * Created in initAdapter and installed as the list's scroll listener in bindListeners, so it
     * has to exist before bindListeners runs.
     */
    private LoadMoreScrollListener loadMoreHelper;
    private BaseLoadingLayout loadingLayout;

    /**
     * Registered in registerCallbacks and unregistered and cleared in onDestroy; it stays null
     * until the view has been created.
     */
    private BroadcastReceiver msgTipReceiver;

    // 搜索框相关变量
    private ArrayList<String> searchHints = new ArrayList<>();
    /**
     * Position in searchHints of the hint now shown in the search box; the search screen receives
     * it, and it returns to 0 whenever new hints arrive.
     */
    private int searchHintIndex = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; here it only schedules
     * hintRotator.
     */
    private Handler mHandler = new Handler();

    // 统计相关变量
    private ExposureCollector exposureCollector = new ExposureCollector();
    /**
     * Page tracker shared by the adapter and the ListViewExposureScrollListener; a collection is
     * scheduled on it after each successful list response.
     */
    private PageExposureHelper homePageTracker = new PageExposureHelper("首页");
    /**
     * Tracker shared by the adapter and the AbsListExposureListener in the scroll chain.
     */
    private ExposureTracker tencentStatistics = new ExposureTracker();

    /**
     * Takes no arguments; the fragment loads everything itself once its view and activity exist.
     */
    public static ResourceFragment newInstance() {
        ResourceFragment fragment = new ResourceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so the anonymous click listeners can call getActivity on this fragment.
        currentFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the hint rotation that onPause stopped, then redraws the visible game rows so
        // their state matches any events received meanwhile.
        showSearchHint();
        if (adapter != null) {
            adapter.refreshVisibleGameItems(listView.getRefreshableView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending rotation so hints do not change while the page is not in front.
        mHandler.removeCallbacks(hintRotator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three handler objects added in registerCallbacks so that no event calls into
        // this destroyed fragment.
        EventNotifyCenter.remove(resourceCallbackHandler);
        EventNotifyCenter.remove(downloadCallbackHandler);
        EventNotifyCenter.remove(noopsycheCallbackHandler);

        if (msgTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }

        // A null token removes every pending callback and message on this Handler, including any
        // queued hintRotator.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs each time the view is created. It adds the three handler objects to their event classes
     * and replaces the message-tip receiver.
     */
    private void registerCallbacks() {
        EventNotifyCenter.add(TopicEvents.class, resourceCallbackHandler);
        EventNotifyCenter.add(OrderController.class, downloadCallbackHandler);
        EventNotifyCenter.add(NetworkEvents.class, noopsycheCallbackHandler);

        // Unregisters a receiver left over from an earlier view creation so that two receivers are
        // never registered at once.
        if (msgTipReceiver != null) {
            PushBroadcasts.unregisterReceiver(msgTipReceiver);
        }
        msgTipReceiver = new MsgTipReceiver();
        PushBroadcasts.registerMsgTipReceiver(msgTipReceiver);
    }

    /**
     * Depends on listView, loadMoreHelper and loadingLayout, so it must run after bindViews and
     * initAdapter.
     */
    private void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the offset the last response stored in homeList.start.
                // Before any list has loaded, it starts at 0.
                int start = (homeList == null) ? 0 : homeList.start;
                com.welvavan.module.home.ResourceRequester.getInstance().requestResourceRecommend(start, PAGE_SIZE);
                StatisticsManager.getInstance().reportEvent(StatisticsKeys.requestResourceListCount);
            }

            @Override
            public boolean canLoadMore() {
                // Loading more is allowed only when a list exists and its more field is positive.
                // For example, after a response with more = 0 this returns false and paging stops.
                // With no list yet, the helper is reset instead.
                boolean canLoad = false;
                if (homeList == null) {
                    loadMoreHelper.reset();
                } else if (homeList.more > 0) {
                    canLoad = true;
                }
                return canLoad;
            }
        });

        // Both exposure listeners are fed by the collector. The collector is placed behind
        // loadMoreHelper, so one scroll stream drives both paging and exposure statistics.
        exposureCollector.addListener(new ListViewExposureScrollListener(homePageTracker));
        exposureCollector.addListener(new AbsListExposureListener(tencentStatistics));
        loadMoreHelper.setOnScrollListener(exposureCollector);

        // Installed on the pull-to-refresh wrapper; loadMoreHelper forwards scroll events on to
        // exposureCollector.
        listView.setOnScrollListener(loadMoreHelper);
        // Retry repeats the full initial load, including the delayed suggestion and area-check
        // requests.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                loadData();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Trace sections are opened only in debuggable builds on API 18 or higher, because
        // android.os.Trace is missing on older platforms. The same condition is checked in finally
        // so that begin and end calls always pair.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("ResourceFragment-onCreateView");
        }
        try {
            // finally closes the trace section even if inflation or binding throws.
            return createContentView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. rootView must be set before
        // applyStyleSwitch, which returns early while it is null.
        rootView = inflater.inflate(R.layout.include_resource, container, false);
        // make the initial style covered layout gray at the creation of view. will be controlled when request success of switch action
        applyStyleSwitch(AppEventCenter.getInstance().styleSwitchInfo);

        // Order matters: the views must be bound before listeners use them, and initAdapter
        // creates loadMoreHelper, which bindListeners needs.
        bindViews(rootView);
        bindClickListeners();
        initAdapter();
        bindListeners();
        registerCallbacks();

        return rootView;
    }

    /**
     * Turns the whole page grayscale only when both the view and the switch info exist and the
     * home-page flag is open. This method never clears the grayscale; a closed flag just leaves
     * the view unchanged.
     */
    protected void applyStyleSwitch(@Nullable StyleSwitchInfo appStyleSwitchInfo) {
        if (rootView != null && appStyleSwitchInfo != null && appStyleSwitchInfo.isOpenHomePage()) {
            ThemeDressUp.setViewGrayscale(rootView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Themes the title bar, sends the first requests, shows the loading layout, queries
        // download info and sets the message badge. The loading layout's state is what
        // onRecvResourceInfo later checks to decide between hiding it and showing an error.
        super.onActivityCreated(savedInstanceState);
        applyTitleBarTheme();
        loadData();
        loadingLayout.showLoading();
        DatabaseManager.getInstance().queryDownloadInfo(null);
        updateMessageCount();
    }

    /**
     * Looks up every view field; the other setup methods assume these lookups have already run.
     */
    private void bindViews(@NonNull View view) {
        titleBar = (ThemeTitleBar) view.findViewById(R.id.title_bar);

        downloadButton = (ImageButton) view.findViewById(R.id.img_dm);
        downloadCountView = (TextView) view.findViewById(R.id.tv_dm);
        messageButton = (ImageButton) view.findViewById(R.id.img_msg);
        messageCountView = (TextView) view.findViewById(R.id.tv_msg);

        searchText = (TextView) view.findViewById(R.id.txt_search);
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.resource_loading_layout);
    }

    /**
     * Download opens the download center, message opens message history, and the search text opens
     * the search screen.
     */
    protected void bindClickListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page index 0 is passed to the download center as its starting page.
                int pageIndex = 0;
                ActivityLauncher.openDownloadCenter(currentFragment.getActivity(), pageIndex, false);
                StatisticsManager.getInstance().reportEvent("click_home_page_download_manager");
            }
        });
        messageButton.setOnClickListener(messageClickListener);
        ViewClickUtils.setClickListener(searchText, searchClickListener);
    }

    /**
     * Configures the adapter's statistics origin, its book channel of 2 and both exposure
     * trackers, then builds the recommend header.
     */
    private void initAdapter() {
        adapter = new HomeResourceAdapter(getActivity(), StatisticsKeys.homeVariant);
        adapter.setOriginStatistics("page_home", "", "", "", "", "列表", "home");
        adapter.setAppBookChannel(2);
        adapter.setPageExposureHelper(homePageTracker);
        adapter.setExposureHelper(tencentStatistics);

        recommendTitle = new GameRecommendTitle(getActivity());

        // The header is added before setAdapter, which older ListView versions require for header
        // views to appear.
        listView.getRefreshableView().addHeaderView(recommendTitle);
        listView.setAdapter(adapter);

        // Wraps the inner ListView so it can track how far the list has scrolled when deciding on
        // load-more.
        loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
    }

    /**
     * Any delivered broadcast refreshes the message badge; the intent's contents are not read.
     */
    protected class MsgTipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageCount();
        }
    }

    /**
     * Requests the first page and the tab buttons right away and posts event 4641 on the UI
     * thread. After a 1.5 second delay posted on searchText, it sends the search-suggestion and
     * area-check requests.
     */
    private void loadData() {
        com.welvavan.module.home.ResourceRequester.getInstance()
                .requestResourceRecommend(0, PAGE_SIZE);
        com.welvavan.module.home.ResourceRequester.getInstance()
                .requestTabBtn();
        EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 4641);
        searchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestHomeData();
            }
        }, 1500);
    }

    /**
     * Sends the deferred requests: search suggestions, a request-count statistic and the area
     * check.
     */
    private void requestHomeData() {
        GameResourceRequester.getInstance().loadSearchSuggest();
        StatisticsManager.getInstance().reportEvent(StatisticsKeys.requestResourceListCount);
        com.welvavan.module.home.ResourceRequester.getInstance()
                        .requestAreaCheck();
    }

    /**
     * Pull-to-refresh path. It re-requests the tab buttons and the first page (start 0) but not
     * the suggestions or area check; both response handlers call onRefreshComplete to end the
     * gesture.
     */
    private void reload() {
        com.welvavan.module.home.ResourceRequester.getInstance()
                .requestTabBtn();
        com.welvavan.module.home.ResourceRequester.getInstance()
                .requestResourceRecommend(0, PAGE_SIZE);
        StatisticsManager.getInstance().reportEvent(StatisticsKeys.requestResourceListCount);
    }

    /**
     * Uses the dress-up theme image when theming is enabled, otherwise the attribute-based title
     * bar background. Button styling is applied in both cases.
     */
    private void applyTitleBarTheme() {
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
            applyTheme(hlxTheme);
        } else {
            titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar));
        }
        applyTitleButtonTheme();
    }

    /**
     * Does nothing if the theme's background file is missing. The default title bar background
     * serves as the error placeholder. Once the image finishes, logged-in users get the themed
     * background applied and logged-out users get the default restored.
     */
    private void applyTheme(HlxTheme hlxTheme) {
        final String path = ThemeDressUp.findBackgroundImage0(hlxTheme);
        if (FileUtils.exists(path)) {
            Config config = Config.defaultConfig();
            config.errorHolder = ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onProgress(float fadeRate) {

                }

                @Override
                public void onFinalImage(Drawable result) {
                    if (UserManager.getInstance().isLogin()) {
                        ThemeDressUp.applyTitleBackground(getActivity(), titleBar.getBackground());
                    } else {
                        titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar));
                    }
                }
            });
        }
    }

    /**
     * In day mode with dress-up enabled, the buttons get themed icons and the shared button
     * selector. Otherwise their backgrounds and the message icon come from theme attributes.
     */
    protected void applyTitleButtonTheme() {
        if (ThemeUtils.isDayMode() && ThemeDressUp.isThemeEnabled()) {
            downloadButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            messageButton.setBackgroundResource(R.drawable.sl_title_bar_button);

            ThemeDressUp.setThemeIcon(getActivity(), downloadButton, R.drawable.ic_home_game_manager);
            ThemeDressUp.setThemeIcon(getActivity(), messageButton, R.drawable.ic_message);
        } else {
            downloadButton.setBackgroundResource(ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBarButton));
            messageButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            messageButton.setBackgroundResource(ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBarButton));


        }
    }

    /**
     * Reports home_movie_tab_yes if any nav item has tabid 6, otherwise home_movie_tab_no. A null
     * or empty list reports no; for example, tab ids [1, 6, 3] report yes.
     */
    private void reportMovieTab(List<TabBtnItem> navList) {
        boolean bTab = false;
        if (!StringUtils.isEmpty(navList)) {
            for (TabBtnItem tabBtnItem : navList) {
                if (tabBtnItem.tabid == 6) {
                    bTab = true;
                }
            }
        }

        if (bTab) {
            StatisticsManager.getInstance().reportEvent("home_movie_tab_yes");
        } else {
            StatisticsManager.getInstance().reportEvent("home_movie_tab_no");
        }
    }

    /**
     * A missing counts object counts as 0 and hides the badge. Totals above 99 show "99+" (for
     * example 150 becomes "99+" and 7 shows "7").
     */
    protected void updateMessageCount() {
        MsgCounts counts = HTApplication.getMsgCounts();
        long count = (counts == null) ? 0 : counts.getAll();

        if (count > 0) {
            messageCountView.setVisibility(View.VISIBLE);
            if (count > 99) {
                messageCountView.setText("99+");
            } else {
                messageCountView.setText(String.valueOf(counts.getAll()));
            }
        } else {
            messageCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens message history, then reports the entry statistic based on the unread total at click
     * time.
     */
    protected View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.openMessageHistory(currentFragment.getActivity());
            reportMessageCenterEnter();
        }
    };
    /**
     * Chooses one of two event names depending on whether the unread total is above zero; null
     * counts report the no-tip event.
     */
    private void reportMessageCenterEnter() {
        MsgCounts counts = HTApplication.getMsgCounts();
        if (counts != null && counts.getAll() > 0) {
            StatisticsManager.getInstance().reportEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            StatisticsManager.getInstance().reportEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    /**
     * Uses the same badge rules as the message count: hidden at 0, the number up to 99, "99+"
     * above that.
     */
    private void updateDownloadCount() {
        int count = DownloadCountsManager.getInstance().getDownloadCount();
        if (count > 0) {
            downloadCountView.setVisibility(View.VISIBLE);
            if (count > 99) {
                downloadCountView.setText("99+");
            } else {
                downloadCountView.setText(String.valueOf(count));
            }
        } else {
            downloadCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Registered under TopicEvents. EventNotifyCenter calls each method whose annotation matches
     * the message number, and the methods read this fragment's current fields when invoked.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler resourceCallbackHandler = new CallbackHandler() {

        // Replaces the hints only when the request succeeded with a non-empty list. Resetting the
        // index before showSearchHint restarts the rotation at the first new hint.
        @EventNotifyCenter.MessageHandler(message = 584)
        public void onRecvSearchSuggest(boolean success, ArrayList<String> searchs, String key) {
            if (success && !StringUtils.isEmpty(searchs)) {
                searchHints = searchs;
                searchHintIndex = 0;
                showSearchHint();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            updateDownloadCount();
        }

        // cat 0 replaces homeList with the response; any other cat appends its items and copies
        // its start and more values. For example, a first page with start 20 and more 1 leads to a
        // load-more from 20, and that page's items are appended until a response brings more = 0.
        @EventNotifyCenter.MessageHandler(message = 533)
        public void onRecvResourceInfo(int cat, HomeList resourceInfo) {
            // Ends the pull-to-refresh indicator whether the response succeeded or failed.
            listView.onRefreshComplete();
            if (resourceInfo != null && resourceInfo.isSucc()) {
                loadMoreHelper.reset();
                // The loading layout is hidden only while visible and in state 0, so an error or
                // other state is left on screen.
                if (loadingLayout.getVisibility() == View.VISIBLE && loadingLayout.getState() == 0) {
                    loadingLayout.setVisibility(View.GONE);
                }

                if (cat != 0) {
                    homeList.start = resourceInfo.start;
                    homeList.more = resourceInfo.more;
                    homeList.recommend_list.addAll(resourceInfo.recommend_list);
                } else {
                    homeList = resourceInfo;
                }
                // The adapter always receives the whole accumulated list, not just the new page.
                adapter.updateItems(homeList.recommend_list, true);
                // Exposure is collected again once the list contents have changed.
                homePageTracker.scheduleListViewCollect((ListView)listView.getRefreshableView());
            } else {
                // On failure the footer shows a load error. The full error layout appears only
                // when the loading layout is in state 0; otherwise a retry notice is shown.
                loadMoreHelper.showLoadError();
                if (loadingLayout.getState() == 0) {
                    loadingLayout.showError();
                } else {
                    String str = getResources().getString(R.string.loading_failed_please_retry);
                    ActivityLauncher.showNotice(getActivity(), str);
                }
            }
        }

        // Resets paging and ends the refresh indicator before checking success. On success it
        // hides a visible loading layout whatever its state, fills the header and reports the
        // movie-tab statistic.
        @EventNotifyCenter.MessageHandler(message = 769)
        public void onRecvTabBtnInfo(TabBtnInfo info) {
            loadMoreHelper.reset();
            listView.onRefreshComplete();
            if (info != null && info.isSucc()) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                recommendTitle.bindData(info);

                reportMovieTab(info.nav_list);
            }
        }

        // Passes the area-check flag to the recommend header; failures leave the header as it was.
        @EventNotifyCenter.MessageHandler(message = 1040)
        public void onRecvAreaCheckInfo(boolean isSucc, AreaCheckInfo info) {
            if (isSucc && info != null) {
                recommendTitle.setEntryFlag(info.getFlag());
            }
        }

        // The virtual-app install events below all just redraw the visible game rows so their
        // install state is current.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        // Updates a single app's book status, and only for a successful response.
        @EventNotifyCenter.MessageHandler(message = 4362)
        public void onRecvAppBookStatus(long appId, AppBookStatus bookStatus) {
            if (bookStatus != null && bookStatus.isSucc()) {
                adapter.updateBookStatus(appId, bookStatus.getBookStatus());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4363)
        public void onRecvAppBookSuccess(long appId, int currentStatus) {
            // Book success is applied without a success check; the status comes directly from the
            // event.
            adapter.updateBookStatus(appId, currentStatus);
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onLogin(SessionInfo session, String key) {
            // After login the adapter syncs its app book state.
            adapter.syncAppBooks();
        }

        @EventNotifyCenter.MessageHandler(message = 12869)
        public void onRecvStyleSwitchInfoResult(StyleSwitchInfo styleSwitchInfo) {
            // Lets a later style-switch result gray the page after the view was first created.
            applyStyleSwitch(styleSwitchInfo);
        }
    };

    /**
     * Registered under NetworkEvents. The boolean argument is ignored and the visible rows are
     * simply redrawn.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler noopsycheCallbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = NetworkEvents.NETWORK_CONNECTIVITY_CHANGED)
        public void onReceiveNoopsycheDownload(boolean shown) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }
    };

    /**
     * Registered under OrderController. Every handler in it redraws the visible game rows, so
     * order, download and unzip progress show up in the list.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler downloadCallbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order o) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String link) {
            if (adapter != null) {
                adapter.refreshVisibleGameItems(listView.getRefreshableView());
            }
        }
    };

    @Override
    public void notifyRefresh() {
        // Puts the pull-to-refresh list into its refreshing state for callers going through
        // HomeCallback.
        listView.setRefreshing();
    }

    @Override
    public String getPagerTag() {
        return TAG;
    }

    /**
     * Passes the current hint list and index so the search screen opens on the hint now displayed.
     */
    protected View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.txt_search) {
                ActivityLauncher.openResourceSearchWithSuggest(getActivity(), searchHints, searchHintIndex);
                StatisticsManager.getInstance().reportEvent("click_home_page_search");
            }
        }
    };

    /**
     * Advances the index cyclically and shows the next hint, and showSearchHint reposts this
     * runnable, forming a loop. For example, with 3 hints index 2 moves to 0. With 0 or 1 hints
     * the loop stops.
     */
    private Runnable hintRotator = new Runnable() {

        @Override
        public void run() {
            if (!StringUtils.isEmpty(searchHints) && searchHints.size() > 1) {
                searchHintIndex = (searchHintIndex + 1) % searchHints.size();
                showSearchHint();
            } else {
                mHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Shows a hint only when the index is inside the list. Removing any pending rotation before
     * posting keeps only one scheduled at a time, 5000 ms later.
     */
    private void showSearchHint() {
        if (!StringUtils.isEmpty(searchHints) && searchHintIndex < searchHints.size()) {
            String hint = searchHints.get(searchHintIndex);
            searchText.setHint(hint);
            mHandler.removeCallbacks(hintRotator);
            mHandler.postDelayed(hintRotator, 5000);
        }
    }

    /**
     * The list skin setter is added only once both adapter and list exist. The remaining mappings
     * bind theme attributes to the title bar, its buttons, the search box, separators, the loading
     * layout and the recommend header.
     */
    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        if (adapter != null && listView != null) {
            ListViewSkinSetter skinSetter = new ListViewSkinSetter(listView.getRefreshableView());
            skinSetter.attachAdapter(adapter);
            builder.addSetter(skinSetter);
        }

        loadingLayout.buildTheme(builder);

        builder.backgroundColor(R.id.split_top, R.attr.splitColorDim)
                .textColor(R.id.tv_home_movie, R.attr.textColorTitleBarWhite)
                .textColor(R.id.tv_home_game, R.attr.textColorTitleBarWhite)
                .textColor(R.id.tv_home_Res, R.attr.textColorTitleBarWhite)
                .textColor(R.id.tv_home_digest, R.attr.textColorTitleBarWhite)
                .backgroundColor(R.id.view_divider, R.attr.splitColorDim)
                .backgroundColor(R.id.block_split_top, R.attr.splitColor)
                .backgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .backgroundDrawable(R.id.title_bar, R.attr.backgroundTitleBar)
                .backgroundDrawable(R.id.img_dm, R.attr.backgroundTitleBarButton)
                .backgroundDrawable(R.id.img_msg, R.attr.backgroundTitleBarButton)
                .addSetter(new ImageDrawableSetter(messageButton, R.attr.drawableTitleMsg))
                .viewBackground(searchText, R.attr.backgroundSearchView)
                .addSetter(new TextViewAttrSetter(searchText, R.attr.textColorSearch))
                .backgroundColor(R.id.resource_loading_layout, R.attr.normalBackgroundNew)
                .addThemeView(recommendTitle);
    }

    /**
     * After a theme change it rebinds the adapter rows, re-themes the header and re-applies the
     * title bar, whose background may come from a dress-up image rather than an attribute.
     */
    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        recommendTitle.onThemeChanged();
        applyTitleBarTheme();
    }

    @Override
    protected void onThemeDressUp(HlxTheme hlxTheme) {
        // A null dress-up theme leaves the title bar unchanged.
        if (hlxTheme != null) {
            applyTitleBarTheme();
        }
    }

    /**
     * Header view created in initAdapter; the tab-button, area-check and theming code all use it.
     */
    private GameRecommendTitle recommendTitle;
}
