/*
 * Shows the recommended-rings list as a pull-to-refresh list backed by
 * ApiEndpoints.ringRecommendIndexUrl, requesting PAGE_SIZE rings per page from RingService and
 * extending the list as the user scrolls. Each request (first load, pull, retry, load-more) gets
 * its answer asynchronously through ringInfoCallback. That handler checks the URL and the success
 * flags, then either swaps bellsInfo for the reply or appends the reply's rings, and gives the
 * adapter the full list. Download and order-task events drive row redraws through the same
 * adapter. Handlers live from onCreate to onDestroy, and bellsInfo goes into the saved state so a
 * recreated view can show it without fetching again.
 */
package com.welvavan.ui.area.ring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.ring.BellsInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingService;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RingRecommendFragment extends BaseThemeFragment implements RingListItemAdapter.DownloadDialog {

    /**
     * Page length for every request and the boundary between a first page and a further page in
     * onRecvRingInfo.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Key for the tag in the arguments; bellDataKey below holds bellsInfo in the saved state.
     */
    private static final String uniqueTagKey = "PARAM_UNIQUE_TAG";
    private static final String bellDataKey = "BELL_DATA";

    /**
     * Keeps the tag in the arguments so it survives recreation; onCreate reads it back.
     */
    public static RingRecommendFragment newInstance(@NonNull String uniqueTag) {
        RingRecommendFragment fragment = new RingRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(uniqueTagKey, uniqueTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handed to the adapter with the RING_RECOM statistics label.
     */
    private String uniqueTag;

    private PullToRefreshListView ringListView;
    private LoadMoreScrollListener endlessScrollListener;
    private View loadingTextView;
    private BaseLoadingLayout loadingLayout;
    /**
     * Current data: ringlist is what the adapter shows, start is where the next load-more begins,
     * and more above zero means another page exists; it is null until the first success or a
     * restore.
     */
    private BellsInfo bellsInfo;
    private List<RingInfo> ringlist = new ArrayList<>();

    private RingListItemAdapter adapter;
    /**
     * Toggled by the adapter through setDialogVisible.
     */
    private View readyDownloadLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, as newInstance guarantees.
        uniqueTag = getArguments().getString(uniqueTagKey);
        EventNotifyCenter.add(TopicEvents.class, ringInfoCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, taskCallback);
    }

    /**
     * Rebuilds the rows on resume so that states changed while the fragment was in the background
     * are shown.
     */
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
        // Must remove exactly the instances added in onCreate.
        EventNotifyCenter.remove(ringInfoCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(taskCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_ring_list, container, false);

        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry from the error view asks again for offset 0.
                RingService.getInstance().requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl,
                    "from_list");
            }
        });

        ringListView = view.findViewById(R.id.ring_listview);

        adapter = new RingListItemAdapter(getActivity(), RingStatistics.RingTagLabels.RING_RECOM, uniqueTag);

        // Pull-to-refresh restarts at offset 0, so a successful reply takes the replacing branch
        // in onRecvRingInfo.
        ringListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                RingService.getInstance().requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl,
                    "from_list");
            }
        });

        ringListView.setAdapter(adapter);

        // Watches the inner ListView of the pull-to-refresh wrapper; onLoadMore requests the page
        // at bellsInfo.start, or 0 if there is no data.
        endlessScrollListener = new LoadMoreScrollListener(ringListView.getRefreshableView());
        endlessScrollListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                int start = (bellsInfo == null) ? 0 : bellsInfo.start;
                RingService.getInstance().requestRingCatData(start, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl,
                    "from_list");
            }

            @Override
            public boolean canLoadMore() {
                boolean canLoad = false;
                if (bellsInfo == null) {
                    endlessScrollListener.reset();
                } else if (bellsInfo.more > 0) {
                    canLoad = true;
                }
                return canLoad;
            }
        });
        ringListView.setOnScrollListener(endlessScrollListener);

        loadingTextView = view.findViewById(R.id.tv_load);
        loadingTextView.setVisibility(View.GONE);

        readyDownloadLayout = view.findViewById(R.id.rly_readyDownload);
        readyDownloadLayout.setVisibility(View.GONE);

        adapter.setDownloadDialog(this);

        // Without saved state the first page is requested and the spinner shown; with saved state
        // bellsInfo is restored and shown directly, or the list stays empty if none was saved.
        if (savedInstanceState == null) {
            RingService.getInstance().requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl, "from_list");
            loadingLayout.showLoading();
        } else {
            loadingLayout.showContent();
            bellsInfo = savedInstanceState.getParcelable(bellDataKey);
            if (bellsInfo != null) {
                adapter.updateRings(bellsInfo.ringlist, true);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the full accumulated list; null is allowed.
        outState.putParcelable(bellDataKey, bellsInfo);
    }

    @Override
    public void setDialogVisible(boolean show) {
        // Guards against calls before onCreateView has assigned the layout.
        if (readyDownloadLayout != null) {
            readyDownloadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private CallbackHandler ringInfoCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 548)
        public void onRecvRingInfo(BellsInfo info, String cateUrl, String startFrom) {
            // Replies for other list URLs are ignored by this handler.
            if (cateUrl.equals(ApiEndpoints.ringRecommendIndexUrl)) {
                Logger.info(RingRecommendFragment.this, "onRecvRecommendInfo info = " + info);
                // Ends the pull spinner for success and failure alike.
                ringListView.onRefreshComplete();
                loadingTextView.setVisibility(View.GONE);

                // Fails on a missing adapter or info, an unsuccessful info, or a request not
                // tagged "from_list".
                if (adapter == null || info == null || !info.isSucc() || !startFrom.equals("from_list")) {
                    // State 0 of the loading layout shows the full error view; any other state
                    // marks the load-more footer as failed and shows a message asking the user to
                    // pull down and retry.
                    if (loadingLayout.getState() == 0) {
                        loadingLayout.showError();
                    } else {
                        endlessScrollListener.showLoadError();
                        ActivityLauncher.showMessage(getActivity(), "数据请求失败，请下拉刷新重试");
                    }
                    return;
                }

                // Lets the scroll listener fire again at the end of the list.
                endlessScrollListener.reset();

                // a start beyond the first page means this is a further page, appended to the loaded list
                if (info.start > PAGE_SIZE) {
                    // For example, a reply with start 60 keeps the current rows, adds its own
                    // after them, and makes 60 the next load-more offset.
                    bellsInfo.start = info.start;
                    bellsInfo.more = info.more;
                    bellsInfo.ringlist.addAll(info.ringlist);
                } else {
                    // A start of 20 or less means a first page, so the previous data is discarded.
                    bellsInfo = info;
                }

                // The adapter always receives the whole list.
                adapter.updateRings(bellsInfo.ringlist, true);
                loadingLayout.showContent();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 549)
        public void onRingFavorCheck(int ringId) {
            if (adapter != null) {
                adapter.setCurrentRingId(ringId);
                adapter.notifyChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 551)
        public void playCount(int id) {
            if (adapter != null) {
                adapter.setCurrentRingId(id);
                adapter.notifyChanged();
            }
        }
    };

    /**
     * Forwards download events by url to the adapter: progress, start, pause on cancel, finish on
     * error, and reload.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String action, DownloadProgressInfo progressInfo) {
            if (adapter != null) {
                adapter.onDownloadProgress(url, progressInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String action) {
            if (adapter != null) {
                adapter.onDownloadStart(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String action) {
            Logger.info(this, "recv download cancel url = " + url);
            if (adapter != null) {
                adapter.onDownloadPause(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String action, Object e) {
            if (adapter != null) {
                adapter.onDownloadFinish(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload() {
            if (adapter != null) {
                adapter.onReload();
            }
        }
    };

    /**
     * Each task event ignores its url and rebuilds every visible row.
     */
    private CallbackHandler taskCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);
        ListViewSkinSetter setter = new ListViewSkinSetter(ringListView.getRefreshableView());
        setter.setAdapter(adapter);
        builder.add(setter);
    }
}
