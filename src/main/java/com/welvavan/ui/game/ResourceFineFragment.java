/*
 * Shows a pull-to-refresh list of recommended games and posts, loaded page by page through
 * HomeDataManager. It also keeps the download buttons and a patch panel (an image, a text field,
 * and submit and cancel buttons) in step with download state. Requests go out through
 * HomeDataManager and replies come back through EventNotifyCenter to resourceInfoHandler, which
 * merges pages into fineData and hands them to the adapter. Download and task events only make the
 * adapter refresh. The adapter calls back through the GameDownloadListener methods at the end,
 * which show or hide the ready-download view and the patch panel.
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

public class ResourceFineFragment extends PagerFragment implements AbstractGameDownloadItemAdapter.GameDownloadListener {
	/**
	 * Number of items asked for per request, and also the threshold resourceInfoHandler uses to
	 * tell a first page from a later one.
	 */
	private static final int PAGE_SIZE = 20;
	private PullToRefreshListView listView;

	/**
	 * Bundle key under which fineData is parcelled in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String DATA_KEY = "RESOURCE_FINE_DATA";
	public static ResourceFineFragment newInstance(){
		ResourceFineFragment frag = new ResourceFineFragment();
		return frag;
	}
	
	private GameDownloadItemAdapter adapter;
	private LoadMoreHelper loadMoreHelper;
	/**
	 * Result of all pages loaded so far; start is the offset for the next load-more request and
	 * more decides whether one is allowed. It stays null until a successful reply or a restore.
	 */
	private FineResourceInfo fineData;
	
	private View loadingView;
	
	private View readyDownloadView;

	/**
	 * Set by showPatch and passed back to the adapter when the patch image is reloaded or text is
	 * submitted; cleared together with patchCode when the panel is hidden.
	 */
	private GameDownloadPatch.PatchInfo patchInfo;
	private String  patchCode;
	private View patchLayout;
	private NetImageView patchImageView;
	private EditText patchEditText;
	private Button patchButton;
	private Button patchCancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(this, "resource fine create", new Object[0]);
		// These registrations last until onDestroy, across view recreations; each add or register
		// here has a matching remove or unregister there.
		EventNotifyCenter.add(TopicEvents.class, resourceInfoHandler);
		EventNotifyCenter.add(NetworkEvents.class, downloadHandler);
		EventNotifyCenter.add(OrderController.class, taskStateHandler);
		DownloadService.registerTaskCompleteReceiver(taskReceiver);
		DownloadService.registerTaskStatusReceiver(taskStatusReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return so that download states changed while paused are shown.
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(this, "resource fine detroy", new Object[0]);
		EventNotifyCenter.remove(resourceInfoHandler);
		EventNotifyCenter.remove(downloadHandler);
		EventNotifyCenter.remove(taskStateHandler);
		DownloadService.unregisterReceiver(taskReceiver);
		DownloadService.unregisterReceiver(taskStatusReceiver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.include_resource_game_recommend, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
		adapter = new GameDownloadItemAdapter(getActivity(), "fine_0");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-to-refresh always restarts at offset 0, so its reply replaces fineData
				// instead of being appended.
				HomeDataManager.getInstance().requestResourceInfo(0, PAGE_SIZE);
				HomeDataManager.getInstance().refreshData(); 
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		listView.setAdapter(adapter);
		// LoadMoreHelper drives paging through this callback and is also set as the list's scroll
		// listener below.
		loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
		loadMoreHelper.setCallback(new com.welvavan.utils.LoadMoreHelper.Callback() {

			@Override
			public void onLoadData() {
				// Requests the page at the offset stored from the last reply; for example, after a
				// first reply with start 20 the next call is requestResourceInfo(20, 20), and with
				// no data yet it starts at 0.
				int start = fineData == null ? 0 : fineData.start;
				HomeDataManager.getInstance().requestResourceInfo(start, PAGE_SIZE);
			}

			@Override
			public boolean shouldLoadData() {
				// With nothing loaded, the helper is told loading is complete so it leaves its
				// loading state, and no request is made.
				if(fineData == null){
					loadMoreHelper.onLoadComplete();
					return false;
				}
				// Paging goes on only while the last reply reported more greater than 0.
				return fineData.more > 0;
			}
		});
		listView.setOnScrollListener(loadMoreHelper);
		
		loadingView = view.findViewById(R.id.tv_load);
		// Both views start hidden; the loading view is shown below only when a request goes out
		// with no data to display.
		loadingView.setVisibility(View.GONE);
		readyDownloadView = view.findViewById(R.id.rly_readyDownload);
		readyDownloadView.setVisibility(View.GONE);
		
		adapter.setDownloadListener(this);
		// A fresh creation requests the first page and shows the loading view. A recreation
		// restores the data saved in onSaveInstanceState, and requests the first page only when
		// none was saved.
		if(savedInstanceState == null){
			HomeDataManager.getInstance().requestResourceInfo(0, PAGE_SIZE);
			HomeDataManager.getInstance().refreshData(); 
			loadingView.setVisibility(View.VISIBLE);
		}else{
			fineData = savedInstanceState.getParcelable(DATA_KEY);
			if(fineData != null)
				adapter.setData(fineData.gameapps, fineData.postList, true);
			else {
				HomeDataManager.getInstance().requestResourceInfo(0, PAGE_SIZE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		
		// The patch panel views are used by clickListener and showPatch.
		patchLayout = view.findViewById(R.id.rly_patch);
		patchImageView = (NetImageView) view.findViewById(R.id.iv_patch);
		patchEditText = (EditText) view.findViewById(R.id.tv_patch);
		patchButton = (Button) view.findViewById(R.id.btn_patch);
		patchCancelButton = (Button) view.findViewById(R.id.btn_patchcancle);
		
		patchImageView.setOnClickListener(clickListener);
		patchButton.setOnClickListener(clickListener);
		patchCancelButton.setOnClickListener(clickListener);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// fineData may be null here, in which case the restore branch of onCreateView requests the
		// first page again.
		outState.putParcelable(DATA_KEY, fineData);
	}
	
	//推荐数据请求
	private CallbackHandler resourceInfoHandler = new CallbackHandler(){
		@EventNotifyCenter.MessageHandler(message = 553)
        public void onRecvResourceInfo(boolean succ, FineResourceInfo info){
			Logger.debug(ResourceFineFragment.this, "onRecvResourceInfo info = "+info);
			listView.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
			if (succ && adapter != null && info != null && info.isSucc()) {
				loadMoreHelper.onLoadComplete();
				
				if(info.start>PAGE_SIZE){
					fineData.start = info.start;
					fineData.more = info.more;
					fineData.gameapps.addAll(info.gameapps);
				}else{
					fineData = info;
				}
				adapter.setData(fineData.gameapps, fineData.postList, true);
			} else {
				// Any failure, including a null or unsuccessful info, puts the helper into its
				// error state and shows a toast asking the user to pull to refresh.
				loadMoreHelper.onLoadError();
				
				ActivityLauncher.showToast(getActivity(),"数据请求失败，请下拉刷新重试");				
			}
		}
		
		@EventNotifyCenter.MessageHandler(message = 534)
		public void onWapDownload(String appid, String url, String name){
			// Forwards the download request to the adapter once the view has created it.
			if(adapter != null)
				adapter.handleWapDownload(appid, url, name);
		}
	};
	
	//下载进度回调广播
	private CallbackHandler downloadHandler = new CallbackHandler(){
		@EventNotifyCenter.MessageHandler(message = 258)
		public void onProgress(String url, String path, DownloadProgress progressInfo){
			if(adapter != null)
				adapter.onDownloadProgress(url, null);
		}

		@EventNotifyCenter.MessageHandler(message = 256)
		public void onDownloadSucc(String url, String path){
			// Success, cancel and error all end in onDownloadChanged with the URL, so the adapter
			// learns which download changed but not how.
			if(adapter != null)
				adapter.onDownloadChanged(url);
		}

		@EventNotifyCenter.MessageHandler(message = 259)
		public void onDownloadCancel(String url, String path){
			Logger.debug(this, "recv download cancel url = " + url);
			if(adapter != null)
				adapter.onDownloadChanged(url);
		}

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onDownloadError(String url, String path, Object context){
			if(adapter != null)
				adapter.onDownloadChanged(url);
		}
	};
	
	//下载任务状态回调
	private CallbackHandler taskStateHandler = new CallbackHandler(){
		@EventNotifyCenter.MessageHandler(message = 259)
		public void onDownloadErrorRetry(String oldUrl, String newUrl, long errid){
			
		}

		// Each task state below only redraws the whole list through notifyDataSetChanged.
		@EventNotifyCenter.MessageHandler(message = 256)
		public void onTaskPrepare(String url){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 257)
		public void onTaskWaiting(String url){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		@EventNotifyCenter.MessageHandler(message = 258)
		public void onFinish(String url){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		@EventNotifyCenter.MessageHandler(message = 260)
		public void onUnzipStart(String url){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 261)
		public void onUnzipProgress(String url){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}

		@EventNotifyCenter.MessageHandler(message = 262)
		public void onUnzipComplete(String url){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		@EventNotifyCenter.MessageHandler(message = 263)
		public void onDownloadComplete(String url){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	};
	
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String url = intent.getStringExtra("taskid");
			int succ = intent.getIntExtra("success", 0);
		}
	};
	
	private BroadcastReceiver taskStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
			final String url = intent.getStringExtra("taskid");
		}
	};
	
	/**
	 * Tapping the image asks the adapter to reload it with the current patchInfo. Submit passes
	 * the typed text with patchInfo and patchCode and then hides the panel. Cancel only hides it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.iv_patch){
				adapter.reloadPatchImage(patchInfo);
			}else if(v.getId() == R.id.btn_patch){
				String patchText = patchEditText.getText().toString();
				adapter.submitPatch(patchInfo,patchText,patchCode);
				patchLayout.setVisibility(View.GONE);
			}else if(v.getId() == R.id.btn_patchcancle){
				patchLayout.setVisibility(View.GONE);
			}
		}
	};

	public void onPatchDismiss() {
		
	}

	@Override
	public void showReadyDownload(boolean type) {
		if(readyDownloadView != null){
			readyDownloadView.setVisibility(type ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showPatch(GameDownloadPatch.PatchInfo patchInfo, String patchUrl,String code, boolean exist) {
		if(!exist){
			this.patchInfo = null;
			this.patchCode = null;
			patchLayout.setVisibility(View.GONE);
		}else{
			this.patchInfo = patchInfo;
			this.patchCode = code;
			patchLayout.setVisibility(View.VISIBLE);
			patchImageView.loadImage(patchUrl);
		}
	}
}
