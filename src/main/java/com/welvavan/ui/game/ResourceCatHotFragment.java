/*
 * Shows a pull-to-refresh, endlessly scrolling list of downloadable items for one category, type
 * and ordering, fetched in pages of 20 through ResourceRequester. Requests go out from
 * onCreateView, from pull-to-refresh, from onRetry and from the load-more scroll listener, and the
 * answers come back asynchronously as a topic event handled by resourceHandler, which either
 * replaces or extends resourceInfo and pushes it into the adapter. Three CallbackHandlers are
 * registered in onCreate and removed in onDestroy, so they outlive the view and must tolerate a
 * null list or adapter. Download and install events only refresh the adapter's rows. The category,
 * type, ordering and loaded data survive recreation through the saved instance state.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.controller.OrderController;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class ResourceCatHotFragment extends BaseLoadingFragment {

    /**
     * Page length used for every request, and also the threshold that separates a first-page reply
     * from a later page in onRecvResourceInfo.
     */
    private final static int PAGE_SIZE = 20;

    /**
     * Bundle keys shared by the arguments and the saved state, so onCreate can read either source
     * the same way.
     */
    private static final String CAT_ID = "CAT_ID";
    private static final String TYPE_ID = "TYPE_ID";
    private static final String ORDER_TYPE = "ORDER_TYPE";
    private static final String RESOURCE_DATA = "RESOURCE_DATA";

    private PullToRefreshListView listView;
    private GameDownloadItemAdapter adapter;
    /**
     * Accumulated list state; its start is the offset for the next load-more request and its more
     * flag decides whether another page may be fetched. Null until the first successful reply or a
     * restore.
     */
    private ResourceInfo resourceInfo;

    private long typeId;
    private long catId;
    /** 2 = hot; other orderings (the movie "classic" tab) reuse this page. */
    private long orderType = 2L;
    private LoadMoreScrollListener loadMoreScrollListener;

    /**
     * Never stores ORDER_TYPE, so onCreate falls back to the default ordering of 2 for instances
     * made here.
     */
    public static ResourceCatHotFragment newInstance(long catId, long typeId) {
        ResourceCatHotFragment fragment = new ResourceCatHotFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(CAT_ID, catId);
        bundle.putLong(TYPE_ID, typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The same page for another ordering of the category. */
    public static ResourceCatHotFragment newInstance(long catId, long typeId, long orderType) {
        // Builds the two-id bundle first, then adds the ordering to that same arguments bundle
        // before the fragment is attached.
        ResourceCatHotFragment fragment = newInstance(catId, typeId);
        fragment.getArguments().putLong(ORDER_TYPE, orderType);
        return fragment;
    }

    /**
     * Receives category results and virtual-app install changes for the whole app, so each handler
     * must filter or guard by itself.
     */
    private CallbackHandler resourceHandler = new CallbackHandler() {


        @EventNotifyCenter.MessageHandler(message = 539)
        public void onRecvResourceInfo(ResourceInfo info, long catId, long typeId, long resType) {
            // Replies for every category page arrive here; matching both ids and the ordering lets
            // several instances, such as a hot tab and a classic tab of one category, coexist
            // without taking each other's data.
            if (ResourceCatHotFragment.this.catId != catId || ResourceCatHotFragment.this.typeId != typeId)
                return;
            // only the "hot" ordering belongs to this page
            if (resType != orderType)
                return;
            Logger.debug(ResourceCatHotFragment.this, "onRecvRecommendInfo info = " + info);
            // Before onCreateView there is no list yet; onCreateView requests the first page itself.
            if (listView == null)
                return;
            // Ends the pull-to-refresh spinner whether the reply succeeded or not.
            listView.onRefreshComplete();
            if (adapter != null && info != null && info.isSucc()) {
                // Lets the scroll listener ask for the next page again once this one is in.
                loadMoreScrollListener.reset();
                // A reply whose start has moved beyond one page is a later page and is appended,
                // which needs resourceInfo to already hold the earlier pages; for example a reply
                // with start 40 adds its items and sets the next offset to 40, while a reply with
                // start 20 or less replaces everything.
                if (info.start > PAGE_SIZE) {
                    resourceInfo.start = info.start;
                    resourceInfo.more = info.more;

                    resourceInfo.gameapps.addAll(info.gameapps);

                } else {
                    resourceInfo = info;
                }
                adapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);
                showContent();
            } else {
                // A failure during the initial load shows the full error view with retry; a
                // failure after content is shown only marks the load-more footer as failed and
                // shows a notice asking the user to pull down to retry.
                if (getState() == STATE_LOADING) {
                    showError();
                } else {
                    loadMoreScrollListener.showLoadError();
                    ActivityLauncher.showNotice(getActivity(), "数据请求失败，请下拉刷新重试");
                }
            }
        }

        // Install-state changes only affect how rows render, so a redraw of the current data is
        // enough.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String tag, long dependId) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String tag, long dependId) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String tag, long dependId) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Forwards download progress and state changes to the adapter by URL; skipped while no adapter
     * exists.
     */
    private CallbackHandler downloadHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgressInfo info) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.onDownloadProgress(url, info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String fileName) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.refreshOnUrlChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            Logger.debug(this, "recv download cancel url = " + url);
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.onDownloadChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object errorInfo) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.onInstallChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload() {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.onReload();
            }
        }
    };

    /**
     * Install and unzip task events; each one only redraws the rows so their buttons reflect the
     * new task state.
     */
    private CallbackHandler installHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (ResourceCatHotFragment.this.adapter != null) {
                ResourceCatHotFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(this, "resource recommend create");
        // Handlers are registered here rather than in onCreateView, so events may arrive before
        // the list exists; the listView and adapter checks in each handler cover that window.
        EventNotifyCenter.add(TopicEvents.class, resourceHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadHandler);
        EventNotifyCenter.add(OrderController.class, installHandler);

        // A restored instance reads its ids from the saved state, which onSaveInstanceState fills,
        // instead of the original arguments; both sources default the ordering to 2.
        if (savedInstanceState == null) {
            orderType = getArguments().getLong(ORDER_TYPE, 2L);
            catId = getArguments().getLong(CAT_ID);
            typeId = getArguments().getLong(TYPE_ID);
        } else {
            orderType = savedInstanceState.getLong(ORDER_TYPE, 2L);
            catId = savedInstanceState.getLong(CAT_ID);
            typeId = savedInstanceState.getLong(TYPE_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, since download or install state may have changed while the page
        // was hidden.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this, "resource recommend detroy");
        // Pairs with the registrations in onCreate; without these removals the handlers would keep
        // this fragment reachable after destruction.
        EventNotifyCenter.remove(resourceHandler);
        EventNotifyCenter.remove(downloadHandler);

        EventNotifyCenter.remove(installHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.include_resource_game_recommend, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);

        // Gives the adapter a per-category page name, for example cate_36 for category 36.
        String pageName = String.format("cate_%d", catId);
        adapter = new GameDownloadItemAdapter(getActivity(), pageName);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always restarts from offset 0, so its reply takes the replace
                // branch in onRecvResourceInfo.
                ResourceRequester.getInstance().requestResourceCatData(catId, typeId, orderType, 0, PAGE_SIZE);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setAdapter(adapter);

        // movie categories get their own statistics labels
        if (catId == 36L) {
            adapter.setOriginStatisticsLegacy("movie", getActivity().getString(R.string.movie_update), "", getActivity().getString(R.string.movie_hot), "");
        } else if (catId == 52L) {
            adapter.setOriginStatisticsLegacy("movie", getActivity().getString(R.string.movie_classic), "", getActivity().getString(R.string.movie_hot), "");
        } else if (catId == 10L) {
            adapter.setOriginStatisticsLegacy("movie", getActivity().getString(R.string.movie_hd), "", getActivity().getString(R.string.movie_hot), "");
        }

        // Watches the inner ListView, not the pull-to-refresh wrapper, to detect the end of the
        // list.
        this.loadMoreScrollListener = new LoadMoreScrollListener(listView.getRefreshableView());
        loadMoreScrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the offset stored with the last reply; with no data yet it starts
                // at 0.
                int start = (resourceInfo == null) ? 0 : resourceInfo.start;
                ResourceRequester.getInstance().requestResourceCatData(catId, typeId, orderType, start, PAGE_SIZE);
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoadMore = false;

                // With no data loaded there is nothing to continue, so loading more is refused and
                // the listener is reset; otherwise only a positive more value allows another page.
                if (resourceInfo == null) {
                    loadMoreScrollListener.reset();
                } else if (resourceInfo.more > 0) {
                    canLoadMore = true;
                }

                return canLoadMore;
            }
        });
        listView.setOnScrollListener(loadMoreScrollListener);

        // A fresh page fetches its first page. A restored page reuses the parcelled data, and
        // fetches the first page only when that data is null.
        if (savedInstanceState == null) {
            ResourceRequester.getInstance().requestResourceCatData(catId, typeId, orderType, 0, PAGE_SIZE);
            showLoading();
        } else {
            // The restored data is taken from the saved state; if it is null the first page is
            // requested and the loading view replaces the content view just shown.
            showContent();
            resourceInfo = savedInstanceState.getParcelable(RESOURCE_DATA);
            if (resourceInfo != null) {
                adapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);
            } else {
                ResourceRequester.getInstance().requestResourceCatData(catId, typeId, orderType, 0, PAGE_SIZE);
                showLoading();
            }
        }

        setTitleBarVisible(false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the loaded pages together with the ids and ordering so a restored page can show
        // them without refetching and so onCreate restores the same query.
        outState.putParcelable(RESOURCE_DATA, this.resourceInfo);
        outState.putLong(CAT_ID, this.catId);
        outState.putLong(TYPE_ID, this.typeId);
        outState.putLong(ORDER_TYPE, this.orderType);
    }

    public void refresh() {
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retries from offset 0 after the error view; the result arrives through
        // onRecvResourceInfo like any other reply.
        ResourceRequester.getInstance().requestResourceCatData(catId, typeId, orderType, 0, PAGE_SIZE);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // Uses listView without a null check, so this must run only after onCreateView has created
        // the list.
        ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(this.listView.getRefreshableView());
        listViewSkinSetter.bindAdapter(this.adapter);
        builder.addSetter(listViewSkinSetter);
    }

    @Override
    protected void onThemeApplied(int currentSkinIndex) {
        super.onThemeApplied(currentSkinIndex);
        if (this.adapter != null) {
            // Redraws rows so they pick up the newly applied skin.
            this.adapter.notifyDataSetChanged();
        }
    }
}
