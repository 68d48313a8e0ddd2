/*
 * Shows a paged, pull-to-refresh list of recommended rings, fetched through RingService from the
 * recommend endpoint with the tag "from_list". Requests start on first creation, on retry, on
 * pull-to-refresh and when the list is scrolled to its end. Responses arrive later as events in
 * ringInfoHandler, which replaces or extends bellsInfo and hands its ring list to the adapter.
 * bellsInfo is the shared state: load-more reads its start and more, and onSaveInstanceState saves
 * it so the list can be rebuilt without a request. Download, order and unzip events are passed on
 * to the adapter so its rows redraw.
 */
package com.welvavan.ui.area.ring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.welvavan.module.area.ring.RingService;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.ActivityLauncher;

public class RingSettingRcmFragment extends BaseThemeFragment implements RingSelectItemAdapter.ReadyDownloadDialogListener{
    /**
     * Keys for the fragment arguments and for the saved-state bundle; the tag keys are written in
     * newInstance and read in onCreate.
     */
    private static final String KEY_RING_TAG = "ARG_RING_SETTING_RMD";
    private static final String KEY_UNIQUE_TAG = "PARAM_UNIQUE_TAG";
    private static final String KEY_BELL_DATA = "BELL_DATA";

    /**
     * Number of rings asked for per request; onRecvRingInfo also compares a response's start
     * against it to tell a first page from a later one.
     */
    private static final int PAGE_SIZE = 20;
    private String ringTag;
    private String uniqueTag;
    private PullToRefreshListView ringListView;
    private RingSelectItemAdapter ringAdapter;
    private BaseLoadingLayout loadingLayout;
    /**
     * Rings loaded so far; start is the offset for the next load-more and more above zero means
     * further pages exist. It stays null until a successful response arrives or saved state is
     * restored.
     */
    private BellsInfo bellsInfo;
    private View loadTipView;
    private View readyDownloadLayout;
    private LoadMoreScrollListener loadMoreListener;

    /**
     * Puts both tags into the arguments rather than fields, so they are still there when the
     * system recreates the fragment; onCreate reads them and onCreateView passes them to the
     * adapter.
     */
    public static RingSettingRcmFragment newInstance(String ringTag, @NonNull String uniqueTag) {
        RingSettingRcmFragment frag = new RingSettingRcmFragment();
        Bundle args = new Bundle();
        args.putString(KEY_RING_TAG, ringTag);
        args.putString(KEY_UNIQUE_TAG, uniqueTag);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ringTag = getArguments().getString(KEY_RING_TAG);
            uniqueTag = getArguments().getString(KEY_UNIQUE_TAG);
        }

        // The three handlers are registered for the fragment's lifetime and removed in onDestroy
        // with the same instances.
        EventNotifyCenter.add(TopicEvents.class, ringInfoHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadHandler);
        EventNotifyCenter.add(OrderController.class, orderUnzipHandler);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return, since download or order state may have changed while the
        // fragment was paused.
        if (ringAdapter != null) {
            ringAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(ringInfoHandler);
        EventNotifyCenter.remove(downloadHandler);
        EventNotifyCenter.remove(orderUnzipHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_ring_list, container, false);
        loadingLayout = (BaseLoadingLayout) view.findViewById(R.id.loading_layout);
        // Retry asks again for the first page at offset 0.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                RingService.getInstance()
                    .requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl, "from_list");
            }
        });

        ringListView = (PullToRefreshListView) view.findViewById(R.id.ring_listview);
        ringAdapter = new RingSelectItemAdapter(getActivity(), ringTag, uniqueTag);

        // Pull-to-refresh also asks from offset 0, so its response normally takes the replacing
        // branch in onRecvRingInfo.
        ringListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                RingService.getInstance()
                    .requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl, "from_list");
            }
        });

        ringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView, int position, long viewId) {
            }
        });

        ringListView.setAdapter(ringAdapter);
        loadMoreListener = new LoadMoreScrollListener(ringListView.getRefreshableView());
        loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the offset of the last response, or from 0 when nothing has been
                // loaded yet.
                int start = (bellsInfo == null) ? 0 : bellsInfo.start;
                RingService.getInstance()
                    .requestRingCatData(start, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl, "from_list");
            }

            @Override
            public boolean canLoadMore() {
                // With no data the listener is reset and load-more is refused; otherwise it is
                // allowed only while bellsInfo.more is positive.
                if (bellsInfo == null) {
                    loadMoreListener.reset();
                } else {
                    return bellsInfo.more > 0;
                }
                return false;
            }
        });
        ringListView.setOnScrollListener(loadMoreListener);
        loadTipView = view.findViewById(R.id.tv_load);
        loadTipView.setVisibility(View.GONE);

        readyDownloadLayout = view.findViewById(R.id.rly_readyDownload);
        readyDownloadLayout.setVisibility(View.GONE);
        ringAdapter.setReadyDownloadDialog(this);

        // On first creation the loading state shows and the first page is requested; on recreation
        // the saved bellsInfo fills the adapter directly and no request is sent.
        if (savedInstanceState == null) {
            loadingLayout.showLoading();
            RingService.getInstance()
                    .requestRingCatData(0, PAGE_SIZE, ApiEndpoints.ringRecommendIndexUrl, "from_list");
        } else {
            loadingLayout.showContent();
            bellsInfo = savedInstanceState.getParcelable(KEY_BELL_DATA);
            if (bellsInfo != null) {
                ringAdapter.setRings(bellsInfo.ringlist, true);
            }
        }
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateView; bellsInfo may be null here if no page was
        // loaded.
        outState.putParcelable(KEY_BELL_DATA, bellsInfo);
    }


    @Override
    public void onVisibilityChanged(boolean show) {
        // Can be called before onCreateView has assigned the layout, hence the null check.
        if(readyDownloadLayout != null) {
            readyDownloadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themeer) {
        super.configureThemer(themeer);
        // Relies on ringListView and ringAdapter, which are assigned in onCreateView, and binds
        // the adapter so list theming follows it.
        ListViewSkinSetter listViewSkinSetter = new ListViewSkinSetter(ringListView.getRefreshableView());
        listViewSkinSetter.bindAdapter(ringAdapter);
        themeer.addSetter(listViewSkinSetter);
    }

    private CallbackHandler ringInfoHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 548)
        public void onRecvRingInfo(BellsInfo info, String url, String tag) {
            // Ring data for other URLs arrives on the same topic and is ignored here.
            if (url.equals(ApiEndpoints.ringRecommendIndexUrl)) {
                Logger.info(RingSettingRcmFragment.this, "onRecvRecommendInfo info = " + info);
                // The refresh indicator and load tip are cleared whether the request succeeded or
                // failed.
                ringListView.onRefreshComplete();
                loadTipView.setVisibility(View.GONE);
                // Only a successful, non-null response tagged "from_list" updates the list; any
                // other case falls to the error branch.
                if (ringAdapter != null && info != null && info.isSucc() && tag.equals("from_list")) {
                    // Resets the scroll listener so the next scroll to the end can trigger another
                    // load-more.
                    loadMoreListener.reset();
                    // A response start above PAGE_SIZE counts as a later page: with PAGE_SIZE 20,
                    // start 40 copies start and more into bellsInfo and appends the new rings,
                    // while start 20 replaces bellsInfo entirely.
                    if (info.start > PAGE_SIZE) {
                        bellsInfo.start = info.start;
                        bellsInfo.more = info.more;
                        bellsInfo.ringlist.addAll(info.ringlist);
                    } else {
                        bellsInfo = info;
                    }

                    // The full accumulated list is handed to the adapter each time, not only the
                    // newly received rings.
                    ringAdapter.setRings(bellsInfo.ringlist, true);
                    loadingLayout.showContent();
                } else {
                    // When getState() returns 0 the whole layout switches to its error view with
                    // retry; otherwise the list keeps its rows, load-more shows an error and a
                    // message is displayed.
                    if (loadingLayout.getState() == 0) {
                        loadingLayout.showError();
                    } else {
                        loadMoreListener.showLoadError();
                        ActivityLauncher.showMessage(getActivity(), "数据请求失败，请下拉刷新重试");
                    }
                }
            }
        }

        // Marks the given ring as the adapter's playing id and redraws the rows.
        @EventNotifyCenter.MessageHandler(message = 549)
        public void onRingFavorCheck(int ringId) {
            if (ringAdapter != null) {
                ringAdapter.setPlayingId(ringId);
                ringAdapter.notifyChanged();
            }
        }

        // Same handling as the favor check: set the playing id and redraw.
        @EventNotifyCenter.MessageHandler(message = 551)
        public void playCount(int ringId) {
            if (ringAdapter != null) {
                ringAdapter.setPlayingId(ringId);
                ringAdapter.notifyChanged();
            }
        }
    };

    private CallbackHandler downloadHandler = new CallbackHandler() {
        // Progress is matched to a row by download URL inside the adapter.
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String file, DownloadProgressInfo progressInf) {
            if (ringAdapter != null) {
                ringAdapter.onDownloadProgress(url, progressInf);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String file) {
            if (ringAdapter != null) {
                ringAdapter.onDownloadStart(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String file) {
            Logger.info(this, "recv download cancel url = " + url);
            if (ringAdapter != null) {
                ringAdapter.onDownloadStop(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String file, Object ex) {
            if (ringAdapter != null) {
                ringAdapter.onDownloadStop(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onReload() {
            if (ringAdapter != null) {
                ringAdapter.onReload();
            }
        }
    };

    private CallbackHandler orderUnzipHandler = new CallbackHandler() {
        // Every handler in this group ignores its argument and just redraws all rows so they
        // reflect current order and unzip state.
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if(ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderError(String url) {
            if(ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if(ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String path) {
            if(ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String path) {
            if(ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String path) {
            if(ringAdapter != null) {
                ringAdapter.notifyDataSetChanged();
            }
        }
    };

}
