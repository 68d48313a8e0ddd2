/*
 * Shows a pull-to-refresh list of downloadable games, fills it from resource list responses, and
 * keeps its rows in step with download events. onCreate registers three event handlers and two
 * broadcast receivers, and onDestroy removes the same five. onCreateView builds the list, the
 * adapter and a load-more helper, then either requests the first page or restores the saved info.
 * Replies reach resourceInfoHandler, which replaces or extends recommendInfo and pushes its lists
 * into the adapter; the load-more helper asks for the next page at recommendInfo.start while
 * recommendInfo.more is positive. The adapter calls back through showReadyDownload and showPatch
 * to show an overlay and a patch panel whose buttons hand the entered code back to the adapter.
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
 * Implements the adapter's download listener so the adapter can toggle the ready-download overlay
 * and the patch panel that live in this fragment's layout.
 */
public class ResourceLatestFragment extends PagerFragment implements AbstractGameDownloadItemAdapter.GameDownloadListener
{
    /**
     * Bundle key shared by onSaveInstanceState, which writes recommendInfo, and onCreateView,
     * which reads it back.
     */
    private static final String RESOURCE_RECOMMEND_KEY = "RESOURCE_RECOMMEND_DATA";
    /**
     * Used as the size of every list request and also as the threshold in onRecvResourceInfo that
     * decides between replacing and appending a page.
     */
    private static final int PAGE_SIZE = 20;
    
    /**
     * Null until the first successful reply or a restore; its start is sent as the offset of the
     * next page, and its more decides whether loading continues.
     */
    private FineResourceInfo recommendInfo;

    private PullToRefreshListView listView;
    
    private GameDownloadItemAdapter downloadAdapter;
    
    private LoadMoreHelper loadMoreHelper;
    
    private View readyDownloadView;
    private View loadingView;
    private View patchLayout;
    private NetImageView patchImage;
    private EditText patchInput;
    private Button patchButton;
    private Button patchCancelButton;
    /**
     * patchInfo and patchVersion are set by showPatch and read by patchClickListener; only
     * showPatch with show false clears them.
     */
    private GameDownloadPatch.PatchInfo patchInfo;
    private String patchVersion;
    
    public static ResourceLatestFragment newInstance()
    {
    	return new ResourceLatestFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.info(this, "resource latest create", new Object[0]);
        // The handlers are added before any view exists and outlive onDestroyView, which is why
        // most of them check downloadAdapter for null before using it.
        EventNotifyCenter.add(TopicEvents.class, resourceInfoHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadProgressHandler);
        EventNotifyCenter.add(OrderController.class, downloadStateHandler);
        DownloadService.registerResultReceiver(taskResultReceiver);
        DownloadService.registerTaskReceiver(taskIdReceiver);
    }
    
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.info(this, "resource recommend detroy", new Object[0]);
        EventNotifyCenter.remove(resourceInfoHandler);
        EventNotifyCenter.remove(downloadProgressHandler);
        EventNotifyCenter.remove(downloadStateHandler);
        DownloadService.unregisterReceiver(taskResultReceiver);
        DownloadService.unregisterReceiver(taskIdReceiver);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // downloadAdapter stays null until onCreateView runs; when set, this rebinds the rows so
        // they reflect download changes made while the fragment was paused.
        if (downloadAdapter != null)
        {
            downloadAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.include_resource_game_recommend, container, false);
        listView = (PullToRefreshListView)view.findViewById(R.id.game_listview);
        downloadAdapter = new GameDownloadItemAdapter(getActivity(), "new_0");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh restarts from offset 0, so the reply carries a small start and replaces
				// recommendInfo instead of being appended to it.
				HomeDataManager.getInstance().requestResourceList(0, PAGE_SIZE);
				HomeDataManager.getInstance().requestResourceHeader();
			}
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
        	
		});
        listView.setAdapter(downloadAdapter);
        
        // The helper wraps the inner ListView of the pull-to-refresh widget and is also installed
        // as its scroll listener below, so it sees the scroll position.
        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setCallback(new LoadMoreHelper.Callback() {
            @Override
            public void onLoadData()
            {
                // Falls back to offset 0 when no page has arrived yet.
                int nextStart = recommendInfo == null ? 0 : recommendInfo.start;
                HomeDataManager.getInstance().requestResourceList(nextStart, PAGE_SIZE);
            }
            
            @Override
            public boolean shouldLoadData()
            {
                boolean hasMore = false;
                // With no data yet, the helper is marked complete and false is returned, so
                // nothing is requested; a more of zero or less also returns false and stops
                // loading.
                if (recommendInfo == null)
                {
                    loadMoreHelper.onLoadComplete();
                }
                else if (recommendInfo.more > 0)
                {
                    hasMore = true;
                }
                return hasMore;
            }
        });
        this.listView.setOnScrollListener(loadMoreHelper);
        
        loadingView = view.findViewById(R.id.tv_load);
        // Both views start hidden; the loading view is shown only while a first-page request is
        // pending, and the overlay only when the adapter asks for it.
        loadingView.setVisibility(View.GONE);
        readyDownloadView = view.findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
        
        downloadAdapter.setDownloadListener(this);
        // A fresh view requests the first page and the header, and shows the loading indicator. A
        // restored view reuses the info saved in onSaveInstanceState without a request. That info
        // may be null if nothing had loaded before the save; then the first page is requested.
        if (savedInstanceState == null)
        {
            HomeDataManager.getInstance().requestResourceList(0, PAGE_SIZE);
            HomeDataManager.getInstance().requestResourceHeader();
            loadingView.setVisibility(View.VISIBLE);
        }
        else
        {
            recommendInfo = savedInstanceState.getParcelable(RESOURCE_RECOMMEND_KEY);
            if (recommendInfo != null)
            {
                // Restored data goes straight to the adapter with no network request.
                downloadAdapter.setData(recommendInfo.gameapps, recommendInfo.postList, true);
            }
            else
            {
                HomeDataManager.getInstance().requestResourceList(0, PAGE_SIZE);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        
        patchLayout = view.findViewById(R.id.rly_patch);
        patchImage = (NetImageView) view.findViewById(R.id.iv_patch);
        patchInput = (EditText) view.findViewById(R.id.tv_patch);
        patchButton = (Button) view.findViewById(R.id.btn_patch);
        patchCancelButton = (Button) view.findViewById(R.id.btn_patchcancle);
        // One listener serves the image and both buttons and tells them apart by view id.
        patchImage.setOnClickListener(patchClickListener);
        patchButton.setOnClickListener(patchClickListener);
        patchCancelButton.setOnClickListener(patchClickListener);
        return view;
    }

    
    private CallbackHandler resourceInfoHandler = new CallbackHandler() {
        
        @EventNotifyCenter.MessageHandler(message = 537)
        public void onRecvResourceInfo(boolean isSucc, FineResourceInfo info)
        {
            Logger.debug(ResourceLatestFragment.this, "onRecvRecommendInfo info = " + info);
            // The refresh indicator and loading view are cleared on every reply, success or
            // failure, so neither stays on screen after an error.
            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            // Any of a false isSucc, a null info or a failed info.isSucc takes the error branch,
            // which tells the helper the load failed and shows a message to the user.
            if (isSucc && downloadAdapter != null && info != null && info.isSucc())
            {
                loadMoreHelper.onLoadComplete();
                // Example: a reply with start 20 is not greater than PAGE_SIZE, so it replaces
                // recommendInfo; a later reply with start 40 copies start and more and appends its
                // gameapps, while the postList from the earlier reply is kept.
                if (info.start > PAGE_SIZE)
                {
                    recommendInfo.start = info.start;
                    recommendInfo.more = info.more;
                    recommendInfo.gameapps.addAll(info.gameapps);
                }
                else
                {
                    recommendInfo = info;
                }
                // The adapter always gets the whole accumulated list, not just the new page.
                downloadAdapter.setData(recommendInfo.gameapps, recommendInfo.postList, true);
            }
            else
            {
                loadMoreHelper.onLoadError();
                ActivityLauncher.showMessage(getActivity(), "数据请求失败，请下拉刷新重试");
            }
        }
        
        // Forwards the app id, url and name unchanged to the adapter, which handles the download
        // itself.
        @EventNotifyCenter.MessageHandler(message = 534)
        public void onWapDownload(String appId, String url, String name)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.handleWapDownload(appId, url, name);
            }
        }
    };
    
    /**
     * Registered with NetworkEvents; each callback forwards the url to the adapter so it can
     * update the matching row.
     */
    private CallbackHandler downloadProgressHandler = new CallbackHandler() {
        
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String savePath, DownloadProgress progressInfo)
        {
            if (downloadAdapter != null)
            {
                // Only the url is passed on; the adapter receives null in place of the progress
                // details.
                downloadAdapter.onDownloadProgress(url, null);
            }
        }
        
        
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String savePath)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.onDownloadChanged(url);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String savePath)
        {
            Logger.debug(this, "recv download cancel url = " + url);
            if (downloadAdapter != null)
            {
                downloadAdapter.onDownloadChanged(url);
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String savePath, Object userCB)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.onDownloadChanged(url);
            }
        }
    };
    
    /**
     * Registered with OrderController; message numbers 256 to 259 also appear in
     * downloadProgressHandler, which is registered with a different class. Each state handled here
     * just redraws the whole list.
     */
    private CallbackHandler downloadStateHandler = new CallbackHandler() {
        
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadErrorRetry(String oldUrl, String newUrl, long errid)
        {
            
        }
        
        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.notifyDataSetChanged();
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url)
        {
            if (downloadAdapter != null)
            {
                downloadAdapter.notifyDataSetChanged();
            }
        }
        
    };
    
    /**
     * Registered through DownloadService in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver taskResultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getStringExtra("taskid");
            intent.getIntExtra("success", 0);
        }
    };
    
    private BroadcastReceiver taskIdReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getStringExtra("taskid");
        }
    };
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // May store null when nothing has loaded yet; the restore path in onCreateView handles
        // that by requesting the first page.
        outState.putParcelable(RESOURCE_RECOMMEND_KEY, recommendInfo);
    }
    
    public void refresh()
    {

    }

    @Override
    public void showReadyDownload(boolean show)
    {
        // The adapter may call this before the view exists, when readyDownloadView is still null;
        // the call is then ignored.
        if (readyDownloadView != null)
        {
            readyDownloadView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override
    public void showPatch(GameDownloadPatch.PatchInfo info, String url, String gameVersion,boolean show)
    {
    	// Hiding also forgets the stored patch data, so a later button click passes null patchInfo
    	// and patchVersion to the adapter.
    	if (!show) {
			this.patchInfo = null;
			this.patchVersion = null;
			this.patchLayout.setVisibility(View.GONE);
		} else {
			this.patchInfo = info;
			this.patchVersion = gameVersion;
			this.patchLayout.setVisibility(View.VISIBLE);
			// The image url is loaded each time the panel is shown; the stored patchInfo is what
			// later clicks hand back to the adapter.
			patchImage.loadImage(url);
		}
    }
    
    private View.OnClickListener patchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the image asks the adapter to reload it for the currently stored patchInfo.
			if (v.getId() == R.id.iv_patch) {
				downloadAdapter.reloadPatchImage(patchInfo);
			} else if (v.getId() == R.id.btn_patch) {
				// Whatever text is in the input is sent, with no check here for empty text,
				// together with the version stored by showPatch; the panel is then hidden.
				String code = patchInput.getText().toString();
				downloadAdapter.submitPatch(patchInfo, code, patchVersion);
				patchLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.btn_patchcancle) {
				// Cancel only hides the panel; patchInfo and patchVersion stay set until the next
				// showPatch call.
				patchLayout.setVisibility(View.GONE);
			}
		}
	};
}
