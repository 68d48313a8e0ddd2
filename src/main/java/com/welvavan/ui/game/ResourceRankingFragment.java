/*
 * Shows a paged, pull-to-refresh list of ranked game resources, with download controls and a patch
 * input panel. Data is requested from HomeDataManager and arrives later through an
 * EventNotifyCenter handler. That handler either replaces the accumulated rankInfo or appends a
 * page to it, then pushes the whole list into GameDownloadItemAdapter. Download and task events
 * from the notification center are forwarded to the adapter so rows redraw, and the adapter calls
 * back through GameDownloadListener to show the ready-download view and the patch panel. Handlers
 * are registered in onCreate and removed in onDestroy, but the views and adapter exist only after
 * onCreateView, which is why the handlers check the adapter for null.
 */
package com.welvavan.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderController;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.http.module.DownloadProgress;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.FineResourceInfo;
import com.welvavan.module.home.HomeDataManager;
import com.welvavan.service.DownloadService;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.GameDownloadPatch;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.widget.NetImageView;

/**
 * @brief 资源排行页面
 */
public class ResourceRankingFragment extends PagerFragment implements AbstractGameDownloadItemAdapter.GameDownloadListener {

    /**
     * Sent as the page size with every rank request. It is also the threshold that decides whether
     * a response is appended or replaces the list.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Bundle key under which rankInfo is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String rankDataKey = "RESOURCE_RANK_DATA";

    private PullToRefreshListView listView;
    /**
     * Accumulated ranking data. gameapps grows as pages arrive, start holds the offset sent with
     * the next load-more request, and more above zero means further pages exist. Null until the
     * first successful response or a restore.
     */
    private FineResourceInfo rankInfo;

    private GameDownloadItemAdapter adapter;

    private LoadMoreHelper loadMoreListener;

    /* 加载等待 */
    private View loadingView;

    private View readyDownloadView;
    private NetImageView patchImage;

    private EditText patchEditText;
    private Button patchButton;

    private Button patchCancelButton;

    private View patchLayout;

    /**
     * Set together with patchCode by showPatch and read by the patch click listener. Only
     * showPatch with onShow false clears them.
     */
    private GameDownloadPatch.PatchInfo patchInfo;
    private String patchCode;

    public static ResourceRankingFragment newInstance() {
        return new ResourceRankingFragment();
    }

    /**
     * Uses listView, loadingView and loadMoreListener without null checks, so it relies on
     * onCreateView having assigned them before a result arrives.
     */
    private CallbackHandler gameCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 538)
        public void onRecvResourceInfo(boolean succ, FineResourceInfo info) {
            Logger.debug(ResourceRankingFragment.this, "onRecvRecommendInfo info = " + info);
            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);

            // Only a true flag, a non-null info that reports isSucc and an existing adapter take
            // the data path. Anything else marks the load-more as failed and shows a toast asking
            // for a pull-down retry.
            if (succ && adapter != null && info != null && info.isSucc()) {

                // A response whose start exceeds PAGE_SIZE is treated as a later page: its start
                // and more are copied and its games appended, while the earlier postList is kept.
                // Otherwise the response replaces rankInfo entirely. With PAGE_SIZE 20, a response
                // with start 40 appends, while start 20 or 0 replaces, as after a pull-to-refresh.
                loadMoreListener.loadMoreComplete();
                /* 追加下一页数据 */
                if (info.start > PAGE_SIZE) {
                    rankInfo.start = info.start;
                    rankInfo.more = info.more;
                    rankInfo.gameapps.addAll(info.gameapps);
                } else {
                    rankInfo = info;
                }
                // The adapter always receives the full accumulated list, not just the new page.
                adapter.setData(rankInfo.gameapps, rankInfo.postList, true);
            } else {
                loadMoreListener.loadMoreError();
                ActivityLauncher.showToast(getActivity(), "数据请求失败，请下拉刷新重试");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 534)
        public void onWapDownload(String appid, String url, String name) {
            if (adapter != null)
                adapter.handleWapDownload(appid, url, name);
        }
    };

    /**
     * Download events are handled per file URL, so the adapter can update only the affected entry.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String fileUrl, String path, DownloadProgress progress) {
            // Only the URL reaches the adapter; the path and progress values are not passed on.
            if (adapter != null) adapter.onDownloadProgress(fileUrl, null);
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String fileUrl, String path) {
            if (adapter != null) adapter.onDownloadChanged(fileUrl);
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String fileUrl, String path) {
            Logger.debug(this, "recv download cancel url = " + fileUrl);
            if (adapter != null) {
                adapter.onDownloadChanged(fileUrl);
            }
        }

        /* 下载出错 */
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String fileUrl, String path, Object errInfo) {
            if (adapter != null) {
                adapter.onDownloadChanged(fileUrl);
            }
        }
    };

    /**
     * Every task status event redraws the whole list instead of locating the row for appKey.
     */
    private CallbackHandler taskStatusCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String appKey) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String appKey) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String appKey) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String appKey) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String appKey) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String appKey) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String appKey) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadErrorRetry(String appKey, String groupKey, long retryCount) {

        }
    };

    private BroadcastReceiver taskResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent target) {
            target.getStringExtra("taskid");
            target.getIntExtra("success", 0);
        }
    };
    private BroadcastReceiver taskIdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("taskid");
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info(this, "resource rank create");

        // Registration here is paired with removal in onDestroy, so the handlers outlive any
        // single view. Between onCreate and onCreateView the adapter is still null.
        EventNotifyCenter.add(TopicEvents.class, gameCallback);
        EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
        EventNotifyCenter.add(OrderController.class, taskStatusCallback);
        DownloadService.registerTaskResultReceiver(taskResultReceiver);
        DownloadService.registerTaskIdReceiver(taskIdReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return so the shown download state matches the adapter's current
        // state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this, "resource recommend detroy");
        EventNotifyCenter.remove(gameCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(taskStatusCallback);
        DownloadService.unregisterReceiver(taskResultReceiver);
        DownloadService.unregisterReceiver(taskIdReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_resource_game_recommend, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);

        // A new adapter is built for each view creation. Its data is then reapplied from restored
        // rankInfo or from a fresh request below.
        adapter = new GameDownloadItemAdapter(getActivity(), "rank_0");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always restarts at offset 0, so the response falls into the
                // replace branch of onRecvResourceInfo.
                HomeDataManager.getInstance().requestResourceRank(0, PAGE_SIZE);
                HomeDataManager.getInstance().requestExtraData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setAdapter(adapter);

        // The helper wraps the inner ListView and is installed as the scroll listener further
        // down. Its callback supplies both the check for more data and the request itself.
        loadMoreListener = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreListener.setCallback(new LoadMoreHelper.Callback() {
            @Override
            public void onLoadMore() {
                // After a response with start 40, the next request is (40, 20). With no data yet
                // it falls back to offset 0.
                int start = rankInfo == null ? 0 : rankInfo.start;
                HomeDataManager.getInstance().requestResourceRank(start, PAGE_SIZE);
            }

            @Override
            public boolean shouldLoadMore() {
                boolean isMore = false;
                // With no data, the helper is told loading has finished and false is returned, so
                // no page request is issued from scrolling.
                if (rankInfo == null) {
                    loadMoreListener.loadMoreComplete();
                } else {
                    isMore = (rankInfo.more > 0);
                }
                return isMore;
            }
        });

        listView.setOnScrollListener(loadMoreListener);

        loadingView = view.findViewById(R.id.tv_load);
        // Hidden at first and shown only where a page-0 request is issued below. Every rank result
        // hides it again.
        loadingView.setVisibility(View.GONE);

        readyDownloadView = view.findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);

        // Routes the adapter's showReadyDownload and showPatch calls back to this fragment.
        adapter.setDownloadListener(this);

        // A fresh creation fetches page 0 and shows the loading view. A recreated fragment
        // restores rankInfo from the saved state and skips the request. If nothing was saved, it
        // fetches page 0 again.
        if (savedInstanceState == null) {
            HomeDataManager.getInstance().requestResourceRank(0, PAGE_SIZE);
            HomeDataManager.getInstance().requestExtraData();
            loadingView.setVisibility(View.VISIBLE);
        } else {
            rankInfo = savedInstanceState.getParcelable(rankDataKey);
            if (rankInfo != null) {
                adapter.setData(rankInfo.gameapps, rankInfo.postList, true);
            } else {
                HomeDataManager.getInstance().requestResourceRank(0, PAGE_SIZE);
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        patchLayout = view.findViewById(R.id.rly_patch);
        patchImage = (NetImageView) view.findViewById(R.id.iv_patch);
        patchEditText = (EditText) view.findViewById(R.id.tv_patch);
        patchButton = (Button) view.findViewById(R.id.btn_patch);

        patchCancelButton = (Button) view.findViewById(R.id.btn_patchcancle);
        patchImage.setOnClickListener(patchClickListener);
        patchButton.setOnClickListener(patchClickListener);
        patchCancelButton.setOnClickListener(patchClickListener);

        return view;
    }

    public void onEmptyRefresh() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // rankInfo may be null here. The restore branch in onCreateView then requests page 0
        // again.
        outState.putParcelable(rankDataKey, rankInfo);
    }

    @Override
    public void showReadyDownload(boolean showReady) {
        // readyDownloadView is assigned only in onCreateView, so calls before that are ignored.
        if (readyDownloadView != null) {
            readyDownloadView.setVisibility(showReady ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showPatch(GameDownloadPatch.PatchInfo patch, String imgUrl, String code, boolean onShow) {
        // Hiding clears the stored patch and code. Showing stores them and loads the image from
        // imgUrl.
        if (!onShow) {
            patchInfo = null;
            patchCode = null;
            patchLayout.setVisibility(View.GONE);
        } else {
            patchInfo = patch;
            patchCode = code;
            patchLayout.setVisibility(View.VISIBLE);
            patchImage.loadImage(imgUrl);
        }
    }

    private View.OnClickListener patchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the image and both buttons, dispatching on the clicked view's
            // id.
            if (v.getId() == R.id.iv_patch) {
                adapter.reloadPatchImage(patchInfo);
            } else if (v.getId() == R.id.btn_patch) {
                String input = patchEditText.getText().toString();
                // Submits the typed text with the patch and code saved by the last showPatch, then
                // hides the panel at once.
                adapter.submitPatch(patchInfo, input, patchCode);
                patchLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btn_patchcancle) {
                // Cancel only hides the panel. patchInfo and patchCode stay set until showPatch is
                // called again.
                patchLayout.setVisibility(View.GONE);
            }
        }
    };

}
