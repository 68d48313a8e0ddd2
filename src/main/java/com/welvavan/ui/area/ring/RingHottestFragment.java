/*
 * Shows a pull-to-refresh list of rings fetched page by page from RingService with the hot-list
 * endpoint, and mirrors download and playback events in the list rows. onCreate registers three
 * CallbackHandlers with EventNotifyCenter and onDestroy removes them. onCreateView builds the
 * views and either starts the first request or restores the saved BellsInfo. Every request passes
 * the tag "from_list", and the response handler drops any answer without that tag or from another
 * URL. The accumulated BellsInfo is the one piece of state shared by the response handler, the
 * load-more listener and onSaveInstanceState.
 */
package com.welvavan.ui.area.ring;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.controller.OrderController;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.BellsInfo;
import com.welvavan.module.area.ring.RingService;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.res.R;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.LoadMoreScrollListener;

public class RingHottestFragment extends BaseThemeFragment implements RingListItemAdapter.DownloadDialog {
    private static final String ARG_UNIQUE_TAG = "PARAM_UNIQUE_TAG";
    
    private static final String STATE_BELL_DATA = "BELL_DATA";
    
    /**
     * Page length sent with every request; the response handler also compares the returned start
     * offset against it to choose between appending and replacing.
     */
    private static final int PAGE_SIZE = 20;
    
    private String uniqueTag;
    
    /**
     * Accumulated pages; null until the first successful response or a restore, and its start
     * field is the offset the next load-more request asks for.
     */
    private BellsInfo bellsInfo;
    private PullToRefreshListView ringListView;
    private RingListItemAdapter ringAdapter;
    private View readyDownloadLayout;
    private BaseLoadingLayout loadingLayout;
    private LoadMoreScrollListener loadMoreScrollListener;
    
    /**
     * Loading view shown only when a restored state had no rings and a fresh request was sent;
     * every response that reaches the handler hides it again.
     */
    private View loadView;

    /**
     * The tag travels in the arguments bundle so it survives re-creation; onCreate reads it back
     * and passes it to the adapter.
     */
    public static RingHottestFragment newInstance(@NonNull String uniqueTag) {
        RingHottestFragment fragment = new RingHottestFragment();

        Bundle args = new Bundle();
        args.putString(ARG_UNIQUE_TAG, uniqueTag);
        fragment.setArguments(args);

        return fragment;
    }
    

    /**
     * Handles the list responses and the ring-id updates; registered under TopicEvents in
     * onCreate, and each method is picked by its message number.
     */
    private CallbackHandler ringInfoCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 548)
        public void onRecvRingInfo(BellsInfo info, String url, String tag) {
            // Answers for other endpoints arrive at this same handler and must not touch this
            // list.
            if (!url.equals(ApiEndpoints.ringHotListUrl)) {
                return;
            }

            Logger.info(RingHottestFragment.this, "onRecvRecommendInfo info = " + info);
            ringListView.onRefreshComplete();
            loadView.setVisibility(View.GONE);
            // Pull-to-refresh, retry, load-more and first load all send "from_list", so only a
            // response with that tag and a success flag may change the data.
            if (ringAdapter != null && info != null && info.isSucc() && tag.equals("from_list")) {
                loadMoreScrollListener.reset();
                // Later pages are appended, the first page replaces the list
                if (info.start > PAGE_SIZE) {
                    // Example: with a page size of 20, a response whose start is 40 is appended,
                    // start becomes 40 and the next load-more asks from 40; a response whose start
                    // is 20 or less replaces the whole list.
                    bellsInfo.start = info.start;
                    bellsInfo.more = info.more;
                    bellsInfo.ringlist.addAll(info.ringlist);
                } else {
                    bellsInfo = info;
                }
                ringAdapter.updateRings(bellsInfo.ringlist, true);
                loadingLayout.showContent();
            } else if (loadingLayout.getState() == 0) {
                loadingLayout.showError();
            } else {
                loadMoreScrollListener.showLoadError();
                ActivityLauncher.showMessage(getActivity(), "数据请求失败，请下拉刷新重试");
            }
        }

        // Both of these handlers only move the adapter's current ring id and redraw; the adapter
        // is null until onCreateView runs.
        @EventNotifyCenter.MessageHandler(message = 549)
        public void onRingFavorCheck(int ringId) {
            if (ringAdapter != null) {
                ringAdapter.setCurrentRingId(ringId);
                ringAdapter.notifyChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 551)
        public void playCount(int ringId) {
            if (ringAdapter != null) {
                ringAdapter.setCurrentRingId(ringId);
                ringAdapter.notifyChanged();
            }
        }
    };
    
    /**
     * Registered under NetworkEvents; the same message numbers as in refreshCallback are told
     * apart by the class each handler is registered with. An error and a success both end the
     * row's download state through onDownloadFinish.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, DownloadProgressInfo progressInfo) {
            if (ringAdapter != null) {
                ringAdapter.onDownloadProgress(url, progressInfo);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            if (ringAdapter != null) {
                ringAdapter.onDownloadFinish(url);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            if (ringAdapter != null) {
                ringAdapter.onDownloadPause(url);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object context) {
            if (ringAdapter != null) {
                ringAdapter.onDownloadFinish(url);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload() {
            if (ringAdapter != null) {
                ringAdapter.onReload();
            }
        }
    };
    
    /**
     * Registered under OrderController; each of its handlers just redraws the whole list, whatever
     * arguments the event carries.
     */
    private CallbackHandler refreshCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String path) {
            if (ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, which holds when the fragment is built through
        // newInstance.
        uniqueTag = getArguments().getString(ARG_UNIQUE_TAG);

        // Registering here rather than in onCreateView keeps the handlers alive across view
        // re-creation; each add is paired with a remove in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, ringInfoCallback);

        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);

        EventNotifyCenter.add(OrderController.class, refreshCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return so states that changed while the fragment was paused show up.
        if (ringAdapter != null) {
            ringAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(ringInfoCallback);

        EventNotifyCenter.remove(downloadCallback);

        EventNotifyCenter.remove(refreshCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.include_ring_list, container, false);

        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.loading_layout);
        // Retry restarts from offset 0, the same request as a pull-to-refresh.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {

            @Override
            public void onRetryClick(View view) {
                RingService.getInstance().requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringHotListUrl, "from_list");
            }
        });

        ringListView = (PullToRefreshListView) view.findViewById(R.id.ring_listview);
        // The adapter is created with every view, so handlers that find it null are running before
        // the first onCreateView.
        ringAdapter = new RingListItemAdapter(getActivity(), RingStatistics.RingTagLabels.RING_HOT, uniqueTag);
        ringListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                RingService.getInstance().requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringHotListUrl, "from_list");
            }
        });
        ringListView.setAdapter(ringAdapter);

        loadMoreScrollListener = new LoadMoreScrollListener(ringListView.getRefreshableView());
        loadMoreScrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without data the request falls back to offset 0, although canLoadMore below
                // already blocks load-more while bellsInfo is null.
                int startPos = bellsInfo == null ? 0 : bellsInfo.start;
                RingService.getInstance().requestRingCatData(startPos, PAGE_SIZE, ApiEndpoints.ringHotListUrl, 
                        "from_list");
            }

            @Override
            public boolean canLoadMore() {
                // Reset clears the listener's loading state so a later scroll can trigger again
                // once data arrives.
                if (bellsInfo == null) {
                    loadMoreScrollListener.reset();
                    return false;
                } else if (bellsInfo.more > 0) {
                    return true;
                }
                return false;
            }
        });
        ringListView.setOnScrollListener(loadMoreScrollListener);
        
        loadView = view.findViewById(R.id.tv_load);
        loadView.setVisibility(View.GONE);
        
        readyDownloadLayout = view.findViewById(R.id.rly_readyDownload);
        readyDownloadLayout.setVisibility(View.GONE);
        ringAdapter.setDownloadDialog(this);
        // A fresh start shows the loading state and asks for the first page; a re-created view
        // tries the saved data first.
        if (savedInstanceState == null) {
            loadingLayout.showLoading();
            RingService.getInstance().requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringHotListUrl, "from_list");
        } else {
            loadingLayout.showContent();
            // May be null when the fragment was saved before any response arrived, because
            // onSaveInstanceState writes bellsInfo as it stands.
            bellsInfo = savedInstanceState.getParcelable(STATE_BELL_DATA);
            // An empty saved list is treated like no data, so the first page is requested again.
            if (bellsInfo != null && !StringUtils.isEmpty(bellsInfo.ringlist)) {
                ringAdapter.updateRings(bellsInfo.ringlist, true);
            } else {
                RingService.getInstance().requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringHotListUrl, "from_list");
                // The loading layout already shows content here, so this smaller loading view is
                // the only sign of the pending request.
                loadView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves all appended pages and the next offset, so restoring avoids fetching the list
        // again.
        outState.putParcelable(STATE_BELL_DATA, bellsInfo);
    }

    @Override
    public void setDialogVisible(boolean show) {
        // The adapter can call this before onCreateView has assigned the layout, so the null check
        // prevents a crash.
        if (readyDownloadLayout != null) {
            readyDownloadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        // Uses ringListView and ringAdapter, both assigned in onCreateView, so this must not run
        // before the view exists.
        ListViewSkinSetter setter = new ListViewSkinSetter(ringListView.getRefreshableView());
        setter.bindAdapter(ringAdapter);
        builder.add(setter);
    }
}
