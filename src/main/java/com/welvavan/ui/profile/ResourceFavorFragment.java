/*
 * Shows a paged, pull-to-refresh list of the games a user has favorited, either for the signed-in
 * user or for another user given by userId. Every load goes through loadFavorList, which only
 * sends a request. The reply arrives later on favorCallback, which drops replies for other users,
 * replaces or extends the pages held in resourceInfo, and feeds them to the adapter.
 * downloadCallback and taskCallback keep the rows current as downloads, installs and unzip tasks
 * change. The three handlers are registered in onCreate and removed in onDestroy, while adapter is
 * created only in onCreateView, which is why most handlers check adapter for null.
 */
package com.welvavan.ui.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.resource.R;
import com.welvavan.controller.OrderController;
import com.welvavan.data.UserManager;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.statistics.gameexposure.ListViewExposureScrollListener;
import com.welvavan.statistics.gameexposure.PageExposureHelper;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

/**
 * 游戏收藏列表
 */
public class ResourceFavorFragment extends BaseLoadingFragment {

    /**
     * Each key is used both in the arguments bundle and in the saved-state bundle, so onCreate
     * reads either source with the same names.
     */
    private static final String USER_ID_KEY = "USER_ID";
    private static final String OPEN_LAZY_KEY = "EXTRA_OPEN_LAZY";
    /**
     * Sent as the page size with every request, and also used in onRecvResourceInfo as the
     * threshold that decides whether a reply extends the list or replaces it.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView refreshListView;
    private TextView emptyTipView;
    private LoadMoreScrollListener loadMoreHelper;

    /**
     * Holds every page merged so far. Its start is the offset for the next load-more request, and
     * its more value decides whether paging may continue. It stays null until the first successful
     * reply.
     */
    private ResourceInfo resourceInfo;
    private GameDownloadItemAdapter adapter;
    private View mContent;
    private long userId;
    /**
     * When true, the first load is moved from onCreateView to lazyLoadData.
     */
    private boolean openLazyLoad = false;
    private PageExposureHelper exposureTracker = new PageExposureHelper("空间-游戏收藏");

    /**
     * Puts the user id and the lazy flag into the arguments, where onCreate reads them on first
     * creation.
     */
    public static ResourceFavorFragment newInstance(long userId, boolean isOpenLazyLoadData){
        ResourceFavorFragment fragment = new ResourceFavorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(USER_ID_KEY, userId);
        bundle.putBoolean(OPEN_LAZY_KEY, isOpenLazyLoadData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(this,"resource favor create");
        // The handlers are registered before any view or adapter exists.
        EventNotifyCenter.add(TopicEvents.class, favorCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);
        // On first creation the values come from the arguments; after re-creation they come from
        // the bundle written by onSaveInstanceState. Both sources default to 0 and false.
        if(savedInstanceState == null){
            userId = getArguments().getLong(USER_ID_KEY, 0);
            openLazyLoad = getArguments().getBoolean(OPEN_LAZY_KEY, false);
        }else{
            userId = savedInstanceState.getLong(USER_ID_KEY, 0);
            openLazyLoad = savedInstanceState.getBoolean(OPEN_LAZY_KEY, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this, "resource favor detroy");
        EventNotifyCenter.remove(favorCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(taskCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = inflater.inflate(R.layout.include_resource_game_recommend, container, false);

        refreshListView = (PullToRefreshListView) mContent.findViewById(R.id.game_listview);
        emptyTipView = (TextView) mContent.findViewById(R.id.tv_no_resource_tip);

        adapter = new GameDownloadItemAdapter(getActivity(), "favorite_0");
        //个人收藏页,Ta收藏页
        String pageLabel = userId == UserManager.getInstance().getUserid() ? "个人收藏页" : "Ta收藏页";
        adapter.setOriginStatistics("page_game_favorite","","","","",pageLabel,"collection");

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always restarts at offset 0.
                loadFavorList(0);
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });

        refreshListView.setAdapter(adapter);

        loadMoreHelper = new LoadMoreScrollListener(refreshListView.getRefreshableView());
        loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the offset stored by the last merged reply, and falls back to 0
                // if nothing has loaded yet.
                int start = (resourceInfo == null) ? 0 : resourceInfo.start;
                loadFavorList(start);
            }

            @Override
            public boolean canLoadMore() {
                // With no page loaded yet, the helper is reset and load-more is refused, so paging
                // cannot begin before a first page exists.
                if (resourceInfo == null){
                    loadMoreHelper.reset();
                    return false;
                }
                else {
                    return resourceInfo.more > 0 ;
                }
            }
        });
        // Chains the exposure listener behind the load-more helper. The list takes a single scroll
        // listener, so both scroll consumers are fed through that one listener.
        loadMoreHelper.setOnScrollListener(new ListViewExposureScrollListener(exposureTracker));
        refreshListView.setOnScrollListener(loadMoreHelper);

        setTitleBarVisible(false);
        // The loading view is shown in both cases, so a lazy instance shows loading until
        // lazyLoadData runs and its reply arrives.
        if(!openLazyLoad){
            loadFavorList(0);
        }
        showLoading();

        return mContent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_ID_KEY, this.userId);
        outState.putBoolean(OPEN_LAZY_KEY, openLazyLoad);
    }

    @Override
    protected void lazyLoadData() {
        // Only lazy instances load here, because non-lazy ones already requested the first page in
        // onCreateView.
        super.lazyLoadData();
        if(openLazyLoad)
            loadFavorList(0);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // A retry always reloads from the first page.
        loadFavorList(0);
    }

    private void loadFavorList(int start) {
        // Returns at once; the result arrives as a message handled by onRecvResourceInfo.
        ResourceRequester.getInstance().requestResourceFavor(start, PAGE_SIZE, userId);
    }

    private CallbackHandler favorCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 542)
        public void onRecvResourceInfo(ResourceInfo info, long bizUserId) {

            // Replies are matched to this page by user id, and any reply for a different user is
            // ignored.
            if(bizUserId != userId)
                return;

            Logger.debug(ResourceFavorFragment.this, "onRecvResourceInfo info = " + info);
            // Stops the pull-to-refresh indicator before the success or failure branch, so it
            // stops in either case.
            refreshListView.onRefreshComplete();

            if (adapter != null && info != null && info.isSucc()) {
                showContent();
                loadMoreHelper.reset();
                // A reply whose start is 20 or below replaces the list outright. For example, a
                // reply with start 20 replaces it, and a later reply with start 40 copies start
                // and more and appends its games to the existing list.
                if (info.start > ResourceFavorFragment.PAGE_SIZE) {
                    resourceInfo.start = info.start;
                    resourceInfo.more = info.more;
                    resourceInfo.gameapps.addAll(info.gameapps);
                } else {
                    resourceInfo = info;
                }

                adapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);

                // Exposure collection is scheduled only after the new rows have been handed to the
                // adapter.
                exposureTracker.scheduleListViewCollect((ListView) refreshListView.getRefreshableView());

                // An empty result shows the tip with a theme-resolved drawable. The text depends
                // on whether the list belongs to the signed-in user.
                if (adapter.getCount() == 0) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    Drawable empty = ThemeUtils.getDrawable(getActivity(), R.attr.drawable_no_favor_info);
                    emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, empty, null, null);
                    if(userId == UserManager.getInstance().getUserid())
                        emptyTipView.setText(R.string.my_game_favor_list_empty);
                    else
                        emptyTipView.setText(R.string.ta_game_favor_list_empty);

                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            } else {
                // In state 0 the whole page switches to the error view. In any other state the
                // current list stays, only the load-more footer is marked as failed, and a notice
                // asks the user to pull to refresh.
                if (getState() == 0) {
                    showError();
                } else {
                    loadMoreHelper.showLoadError();
                    ActivityLauncher.showNotice(getActivity(), "数据请求失败，请下拉刷新重试");
                }
            }
        }

        // Install events carry no row data, so the whole list is redrawn.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkg, long appid) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkg, long appid) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkg, long appid) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Download events are passed to the adapter together with their URL.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String saveTo, DownloadProgressInfo progressInfo) {

            if (adapter != null) {
                adapter.onDownloadProgress(url, progressInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String saveTo) {

            if (adapter != null) {
                adapter.refreshOnUrlChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String saveTo) {
            Logger.debug(this, "recv download cancel url = " + url);
            if (adapter != null) {
                adapter.onDownloadChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String saveTo, Object e) {

            if (adapter != null) {
                adapter.onInstallChanged(url);
            }
        }
    };

    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);
        // The list skin setter is added only once the list and adapter exist. The empty tip is
        // themed by view id regardless.
        if (adapter != null && refreshListView != null) {
            ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(refreshListView.getRefreshableView());
            listViewSkinSetter.setAdapter(adapter);
            builder.addSetter(listViewSkinSetter);
        }

        builder.textColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
                .compoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_favor_info, 0);
    }

    @Override
    protected void onThemeApplied(int theme) {
        super.onThemeApplied(theme);
    }

    /**
     * Each task event redraws the whole list; the task id or md5 it receives is not used.
     */
    private CallbackHandler taskCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String taskId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String taskId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String taskId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String md5) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String md5) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String md5) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String md5) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
