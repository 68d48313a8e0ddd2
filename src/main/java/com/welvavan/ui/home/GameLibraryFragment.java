/*
 * Shows a paged, pull-to-refresh list of recommended games under a title bar with a rotating
 * search hint and download-manager and message buttons that carry count badges. loadData asks
 * HomeModule for the first page, and the reply comes back as EventNotifyCenter message 533 to
 * callbackHandler. That handler replaces homeList when start is 0 and appends to it otherwise;
 * LoadMoreScrollListener asks for later pages from homeList.start. Search hints come in as message
 * 584 and rotate every 5 seconds on mHandler; onPause stops the rotation and onResume starts it
 * again. onCreateView builds the views and registers the handler and receiver, onActivityCreated
 * applies the theme and starts loading, and onDestroy unregisters both.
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
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.HTApplication;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.game.HomeList;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.res.R;
import com.welvavan.service.DownloadService;
import com.welvavan.statistics.StatisticsKeys;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.game.GameLibraryAdapter;
import com.welvavan.utils.ViewClickUtils;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.widget.ThemeTitleBar;
import com.skin.theme.ThemeUtils;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ImageDrawableSetter;
import com.skin.theme.setter.TextViewAttrSetter;

import java.util.ArrayList;

/**
 * 首页 -> 游戏库 Fragment
 */
public class GameLibraryFragment extends BaseThemeFragment {

    /**
     * Page size for every requestHomeList call, both the first page and each load-more page.
     */
    private static final int PAGE_SIZE = 20;

    // View components
    private ThemeTitleBar titleBar;
    private TextView searchText;
    private ImageButton downloadButton;
    protected TextView downloadCountView;
    private ImageButton msgButton;
    protected TextView msgCountView;
    private PullToRefreshListView refreshListView;
    private BaseLoadingLayout loadingLayout;
    private GameLibraryAdapter adapter;
    private LoadMoreScrollListener loadMoreHelper;

    // Data
    private HomeList homeList;
    /**
     * Kept so the same instance can be unregistered later, either when views are rebuilt or in
     * onDestroy.
     */
    private BroadcastReceiver msgTipReceiver;
    private ArrayList<String> searchHints = new ArrayList<>();
    /**
     * Index into searchHints of the hint now shown. It is also passed to the search screen so that
     * screen opens on the same hint.
     */
    private int hintIndex = 0;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; the hint rotation runs there.
     */
    private final Handler mHandler = new Handler();
    private final Runnable hintRotator = new Runnable() {
        @Override
        public void run() {
            // With no hint or a single hint there is nothing to rotate, so the runnable stops
            // scheduling itself.
            if (StringUtils.isEmpty(searchHints) || searchHints.size() <= 1) {
                mHandler.removeCallbacks(this);
                return;
            }
            // Wraps around: with 3 hints, index 2 becomes (2+1)%3 = 0.
            hintIndex = (hintIndex + 1) % searchHints.size();
            // showNextHint reposts this runnable, which keeps the 5-second cycle going.
            showNextHint();
        }
    };

    // Callback handler
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 533)
        public void onRecvResourceInfo(int start, HomeList homeListV) {
            // The pull-to-refresh spinner is stopped on both success and failure.
            refreshListView.onRefreshComplete();
            if (homeListV != null && homeListV.isSucc()) {
                loadMoreHelper.onLoadComplete();
                // State 0 is also the state the failure branch checks to choose a full-screen
                // error over a toast. Here it decides whether the loading overlay is hidden.
                if (loadingLayout.getVisibility() == View.VISIBLE && loadingLayout.getState() == 0) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // A nonzero start marks a load-more reply. The new offset, the more flag and the
                // items are merged into the existing homeList. onLoadMore only runs after
                // shouldLoadMore saw a non-null homeList.
                if (start != 0) {
                    // Load more
                    GameLibraryFragment.this.homeList.start = homeListV.start;
                    GameLibraryFragment.this.homeList.more = homeListV.more;
                    GameLibraryFragment.this.homeList.recommend_list.addAll(homeListV.recommend_list);
                } else {
                    // Refresh
                    GameLibraryFragment.this.homeList = homeListV;
                }
                // The adapter always gets the whole accumulated list, not just the newest page.
                adapter.updateItems(GameLibraryFragment.this.homeList.recommend_list, true);
            } else {
                loadMoreHelper.onLoadFailed();
                // In state 0 a full error view with a retry button replaces the content. In any
                // other state only a toast is shown and the list already shown stays.
                if (loadingLayout.getState() == 0) {
                    loadingLayout.showError();
                } else {
                    ActivityLauncher.showToast(getActivity(),
                            getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 584)
        public void onRecvSearchSuggest(boolean succ, ArrayList<String> words, String msg) {
            // A failed or empty suggestion reply leaves the current hints unchanged.
            if (succ && !StringUtils.isEmpty(words)) {
                searchHints = words;
                hintIndex = 0;
                // Restarts the rotation from the first new hint.
                showNextHint();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            updateDownloadCount();
        }
    };

    private void showNextHint() {
        // Guards against an index left out of range, for example when there are no hints yet.
        if (StringUtils.isEmpty(searchHints) || hintIndex >= searchHints.size()) {
            return;
        }
        String hint = searchHints.get(hintIndex);
        searchText.setHint(hint);
        // Removing any pending rotation before posting keeps at most one rotation queued. Without
        // it, calls from onResume, the suggestion handler and the rotator itself would stack up
        // and speed the cycle.
        mHandler.removeCallbacks(hintRotator);
        mHandler.postDelayed(hintRotator, 5000);
    }

    public static GameLibraryFragment newInstance() {
        return new GameLibraryFragment();
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The trace section only opens in debug builds where tracing is supported. The finally
        // block closes it even if inflation throws, so begin and end stay paired.
        if (AppConfig.getInstance().isDebug() && AndroidVersion.isTraceSupported()) {
            Trace.beginSection("ResourceFragment-onCreateView");
        }
        try {
            return createContentView(inflater, container, savedInstanceState);
        } finally {
            if (AppConfig.getInstance().isDebug() && AndroidVersion.isTraceSupported()) {
                Trace.endSection();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyTheme();
        // The request is sent here, but its result arrives through callbackHandler, which
        // createContentView registered earlier. The loading overlay is shown right after the
        // request.
        loadData();
        loadingLayout.showLoading();
        updateMsgCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the hint rotation while paused; onResume restarts it through showNextHint.
        mHandler.removeCallbacks(hintRotator);
    }

    @Override
    public void onResume() {
        super.onResume();
        showNextHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the event handler and the receiver. Clearing mHandler with a null token
        // drops any pending hint rotation.
        EventNotifyCenter.remove(callbackHandler);
        if (msgTipReceiver != null) {
            DownloadService.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    // =========================================================================
    // Setup
    // =========================================================================

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_game_library, container, false);
        // bindViews must run first, because setListeners and initAdapter use its fields, including
        // loadMoreHelper, which bindViews creates.
        bindViews(viewRoot);
        setListeners();
        initAdapter();
        registerReceivers();
        return viewRoot;
    }

    private void initAdapter() {
        adapter = new GameLibraryAdapter(getActivity());
        refreshListView.setAdapter(adapter);
        // Making loadMoreHelper the scroll listener lets scrolling near the end of the list
        // trigger onLoadMore.
        refreshListView.setOnScrollListener(loadMoreHelper);
    }

    private void bindViews(View root) {
        titleBar = (ThemeTitleBar) root.findViewById(R.id.title_bar);
        searchText = (TextView) root.findViewById(R.id.txt_search);
        downloadButton = (ImageButton) root.findViewById(R.id.img_dm);
        downloadCountView = (TextView) root.findViewById(R.id.tv_dm);
        msgButton = (ImageButton) root.findViewById(R.id.img_msg);
        msgCountView = (TextView) root.findViewById(R.id.tv_msg);
        refreshListView = (PullToRefreshListView) root.findViewById(R.id.game_listview);
        loadingLayout = (BaseLoadingLayout) root.findViewById(R.id.resource_loading_layout);

        // Wraps the inner ListView of the pull-to-refresh widget rather than the widget itself.
        loadMoreHelper = new LoadMoreScrollListener(refreshListView.getRefreshableView());
    }

    private void setListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startDownloadManager(getActivity(), 0, false);
                StatisticsManager.getInstance().logEvent("click_home_page_download_manager");
            }
        });

        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startMessageCenter(getActivity());
            }
        });

        ViewClickUtils.setOnClickListener(searchText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceSearchWithSuggest(getActivity(), searchHints, hintIndex);
            }
        });

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the offset the last reply reported.
                int start = homeList == null ? 0 : homeList.start;
                com.welvavan.module.home.HomeModule.getInstance().requestHomeList(start, PAGE_SIZE);
                StatisticsManager.getInstance().logEvent(StatisticsKeys.GAME_LIBRARY_LOAD_MORE);
            }

            @Override
            public boolean shouldLoadMore() {
                // With no data yet, this resets the helper's loading state and refuses the
                // request.
                if (homeList == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                }
                // A positive more value from the last reply means further pages exist.
                return homeList.more > 0;
            }
        });

        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                // Retry asks for the first page again, so a successful reply replaces homeList.
                loadData();
            }
        });
    }

    private void registerReceivers() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        // If the view is rebuilt, the earlier receiver is unregistered first, so only one stays
        // registered.
        if (msgTipReceiver != null) {
            DownloadService.unregisterReceiver(msgTipReceiver);
        }
        msgTipReceiver = new MsgTipReceiver();
        DownloadService.registerMsgTipReceiver(msgTipReceiver);
    }

    protected class MsgTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    // =========================================================================
    // Data Loading
    // =========================================================================

    private void loadData() {
        // Start 0 marks a refresh, so the reply replaces homeList instead of appending to it.
        com.welvavan.module.home.HomeModule.getInstance().requestHomeList(0, PAGE_SIZE);
        searchText.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1500);
    }

    @SuppressWarnings("unused")
    private void clearHomeCache() {
        com.welvavan.module.home.HomeCacheManager.getInstance().clearCache();
    }

    // =========================================================================
    // Theme
    // =========================================================================

    private void applyTheme() {
        // With a theme enabled, the title bar loads the theme's image; otherwise it takes its
        // background from the current theme attribute.
        if (ThemeDressUp.isThemeEnabled()) {
            HlxTheme hlxTheme = ThemeDressUp.getCurrentHlxTheme();
            applyThemeBackground(hlxTheme);
        } else {
            titleBar.setBackgroundResource(
                    ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar));
        }
        // The title bar buttons are updated in both cases.
        updateTitleBarButtons();
    }

    private void applyThemeBackground(HlxTheme hlxTheme) {
        String path = ThemeDressUp.getTitleBarImagePath(hlxTheme);
        // With no image path, the title bar background is left as it is.
        if (StringUtils.isNotEmpty(path)) {
            Config config = Config.defaultConfig();
            // If the image fails to load, the attribute background is used instead.
            config.errorHolder = ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar);
            titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
                @Override
                public void onFinalImage(Drawable drawable) {
                    // Checks again whether a theme is enabled when the final image arrives, not
                    // when the load started.
                    if (ThemeDressUp.isThemeEnabled()) {
                        ThemeDressUp.applyTitleBarBackground(getActivity(), titleBar.getBackground());
                    } else {
                        titleBar.setBackgroundResource(
                                ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBar));
                    }
                }

                @Override
                public void onFailure() {
                    // no-op
                }

                @Override
                public void onProgress(float percent) {
                    // no-op
                }
            });
        }
    }

    protected void updateTitleBarButtons() {
        // Themed icons and button backgrounds apply only in day mode with a theme enabled. In
        // every other case attribute drawables are used.
        if (ThemeUtils.isDayMode() && ThemeDressUp.isThemeEnabled()) {
            downloadButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            ThemeDressUp.setThemeIcon(getActivity(), downloadButton, R.drawable.ic_home_game_manager);
            ThemeDressUp.setThemeIcon(getActivity(), msgButton, R.drawable.ic_message);
        } else {
            downloadButton.setBackgroundResource(
                    ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBarButton));
            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(
                    ThemeUtils.getAttrResourceId(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    protected void updateMsgCount() {
        MsgCounts msgs = HTApplication.getMsgCounts();
        // A missing MsgCounts counts as 0, which hides the badge.
        long count = msgs == null ? 0 : msgs.getAll();
        if (count > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            // Caps the badge text: 150 shows "99+" and 42 shows "42".
            if (count > 99) {
                msgCountView.setText("99+");
            } else {
                msgCountView.setText(String.valueOf(msgs.getAll()));
            }
        } else {
            msgCountView.setVisibility(View.GONE);
        }
    }

    private void updateDownloadCount() {
        // The download badge shows the pending upgrade count, capped at "99+" in the same way as
        // the message badge.
        int pendingUpgrade = com.welvavan.data.topic.UpgradeInfoManager.getInstance().getUpgradeCount();
        if (pendingUpgrade > 0) {
            downloadCountView.setVisibility(View.VISIBLE);
            if (pendingUpgrade > 99) {
                downloadCountView.setText("99+");
            } else {
                downloadCountView.setText(String.valueOf(pendingUpgrade));
            }
        } else {
            downloadCountView.setVisibility(View.GONE);
        }
    }

    // =========================================================================
    // Theme attribute builder
    // =========================================================================

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // Maps the download button, the search box, its text colour and the message icon to the
        // theme attributes the theme delegate applies.
        builder.backgroundResourceById(R.id.img_dm, R.attr.backgroundTitleBarButton)
                .background(searchText, R.attr.backgroundSearchView)
                .addSetter(new TextViewAttrSetter(searchText, R.attr.textColorSearch))
                .addSetter(new ImageDrawableSetter(msgButton, R.attr.drawableTitleMsg));
    }
}
