/*
 * Shows a paged, pull-to-refresh list of items for one category id and type id, with results
 * arriving as message 539 through the event center. The ids come from the arguments set by
 * newInstance or from saved state. The last loaded ResourceInfo is also saved, so a recreated view
 * can show it without a new request. onCreate registers three handlers and onDestroy removes them;
 * besides loading pages, they keep rows in step with download, install and task events by
 * refreshing the adapter. Later pages are requested from the start offset in the last response and
 * appended when that offset lies past the first page.
 */
package com.welvavan.ui.game;

import com.skin.theme.ThemeDelegate;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.skin.theme.setter.ListViewSkinSetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.controller.OrderController;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class ResourceCatNewFragment extends BaseLoadingFragment
{
	private static final String RESOURCE_DATA_KEY = "RESOURCE_DATA";
	private static final String CAT_ID_KEY = "CAT_ID";
	private static final String TYPE_ID_KEY = "TYPE_ID";
	
	/**
	 * Items asked for per request; also the threshold the result handler uses to tell a first page
	 * from an appended one.
	 */
	private static final int PAGE_SIZE = 20;

	private PullToRefreshListView listView;
	private GameDownloadItemAdapter adapter;
	private LoadMoreScrollListener loadMoreHelper;
	private long catId;
	private long typeId;
	/**
	 * Merged response holding the running item list plus start and more, which drive the next
	 * load-more request; null until a successful response or a restored state fills it.
	 */
	private ResourceInfo resourceInfo;
	
	/**
	 * Keeps both ids as arguments so they survive the system recreating the fragment; onCreate
	 * reads them back only when there is no saved state.
	 */
	public static ResourceCatNewFragment newInstance(long catId, long typeId)
	{
		ResourceCatNewFragment fragment = new ResourceCatNewFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(CAT_ID_KEY, catId);
		bundle.putLong(TYPE_ID_KEY, typeId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(this, "resource recommend create");
		// Handlers stay registered from onCreate to onDestroy, so they can fire while no view
		// exists; each one checks listView or adapter before using it.
		EventNotifyCenter.add(TopicEvents.class, recommendCallback);
		EventNotifyCenter.add(NetworkEvents.class, downloadCallback);
		EventNotifyCenter.add(OrderController.class, taskCallback);
		// Saved state wins over arguments; both paths read the same keys that onSaveInstanceState
		// writes.
		if (savedInstanceState == null) {
			catId = getArguments().getLong(CAT_ID_KEY);
			typeId = getArguments().getLong(TYPE_ID_KEY);
		} else {
			catId = savedInstanceState.getLong(CAT_ID_KEY);
			typeId = savedInstanceState.getLong(TYPE_ID_KEY);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(this, "resource recommend detroy");
		EventNotifyCenter.remove(recommendCallback);
		EventNotifyCenter.remove(downloadCallback);
		EventNotifyCenter.remove(taskCallback);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.include_resource_game_recommend, container, false);
		listView = (PullToRefreshListView)view.findViewById(R.id.game_listview);
		// Page name built from the category, for example "cate_36" when catId is 36.
		String tongjiPage = String.format("cate_%d", catId);
		adapter = new GameDownloadItemAdapter(getActivity(), tongjiPage);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh always asks from start 0, so its response takes the replace
				// branch in onRecvResourceInfo.
				ResourceRequester.getInstance().requestResourceCatData(catId, typeId, 1, 0, PAGE_SIZE);
			}
		});
		
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            }
        });
		listView.setAdapter(adapter);
		
		// Only category ids 36, 52 and 10 set origin statistics here; any other category leaves
		// the adapter as constructed.
		if(catId == 36) {
			adapter.setOriginStatisticsLegacy("movie", getActivity().getString(R.string.movie_update), "", getActivity().getString(R.string.movie_update), "");
		}
		else if(catId == 52) {
			adapter.setOriginStatisticsLegacy("movie", getActivity().getString(R.string.movie_classic), "", getActivity().getString(R.string.movie_update), "");
		}
		else if(catId == 10) {
			adapter.setOriginStatisticsLegacy("movie", getActivity().getString(R.string.movie_hd), "", getActivity().getString(R.string.movie_update), "");
		}
		loadMoreHelper = new LoadMoreScrollListener(listView.getRefreshableView());
		loadMoreHelper.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Continues from the start reported in the last response; with nothing loaded it
				// asks from 0.
				int startLoc = resourceInfo == null ? 0 : resourceInfo.start;
				ResourceRequester.getInstance().requestResourceCatData(catId, typeId, 1, startLoc, PAGE_SIZE);
			}
			
			@Override
			public boolean canLoadMore() {
				// With no data yet the helper is reset and loading is refused; otherwise more
				// loads are allowed only while the last response reported more greater than zero.
				if (resourceInfo == null) {
					loadMoreHelper.reset();
				} else {
					return resourceInfo.more > 0;
				}
				return false;
			}
		});
		
		listView.setOnScrollListener(loadMoreHelper);

		// A fresh start requests page one and shows the loading view; after recreation the saved
		// list is shown, and page one is requested only when none was saved.
		if (savedInstanceState == null) {
			ResourceRequester.getInstance().requestResourceCatData(catId, typeId, 1, 0, PAGE_SIZE);
			showLoading();
		} else {
			showContent();
			resourceInfo = savedInstanceState.getParcelable(RESOURCE_DATA_KEY);
			if (resourceInfo != null) {
				adapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);
			} else {
				ResourceRequester.getInstance().requestResourceCatData(catId, typeId, 1, 0, PAGE_SIZE);
				showLoading();
			}
		}

		setTitleBarVisible(false);
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// resourceInfo may still be null here; a restore then finds nothing and onCreateView
		// requests page one again.
		outState.putParcelable(RESOURCE_DATA_KEY, resourceInfo);
		outState.putLong(CAT_ID_KEY, catId);
		outState.putLong(TYPE_ID_KEY, typeId);
	}

	private CallbackHandler recommendCallback = new CallbackHandler() {
		@MessageHandler(message = 539)
		public void onRecvResourceInfo(ResourceInfo info, long idCategory, long idType, long rankType) {
			// Drops responses for another category, type or rank type; every request this fragment
			// makes passes 1 as the rank type.
			if (catId == idCategory && typeId == idType && rankType == 1)
			{
				Logger.debug(ResourceCatNewFragment.this, "onRecvRecommendInfo info = " + info);
				// Before onCreateView there is no list yet; onCreateView requests the first page
				// itself.
				if (listView == null)
					return;
				listView.onRefreshComplete();
				if (adapter != null && info!= null && info.isSucc())
				{
					// Resets the load-more helper so it can ask for the next page after this one
					// is shown.
					loadMoreHelper.reset();
					
					// a start beyond the first page means this is an appended page
					if (info.start > PAGE_SIZE) {
						// With PAGE_SIZE 20, a response with start 40 copies its start and more
						// and appends its gameapps to the kept list, while a start of 0 or 20
						// replaces resourceInfo whole. Appending relies on an earlier page having
						// set resourceInfo, and postList keeps the value from the page that was
						// replaced in.
						resourceInfo.start = info.start;
						resourceInfo.more = info.more;
						resourceInfo.gameapps.addAll(info.gameapps);
					} else {
						resourceInfo = info;
					}
					
					adapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);
					showContent();
				}
				else
				{
					// A failure while the full loading view shows switches to the error view,
					// where onRetry requests page one. Otherwise the current list stays, the
					// helper shows a load error and a notice asks the user to pull to refresh.
					if (getState() == STATE_LOADING)
						showError();
					else
					{
						loadMoreHelper.showLoadError();
                        ActivityLauncher.showNotice(getActivity(), "数据请求失败，请下拉刷新重试");
					}
				}
			}
		}
		
		// Install events for any package redraw the whole list; pkgname and uin are not used.
		@MessageHandler(message = 2049)
		public void onVirtualAppInstallComplete(final String pkgname, long uin){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		@MessageHandler(message = 2050)
		public void onVirtualAppInstallFailed(final String pkgname, long uin){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		@MessageHandler(message = 2051)
		public void onVirtualAppInstalling(final String pkgname, long uin){
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		
	};

	/**
	 * Routes download events by URL to the adapter, with progress, success, cancel and error each
	 * calling a different adapter method.
	 */
	private CallbackHandler downloadCallback = new CallbackHandler() {
		@MessageHandler(message = 258)
		public void onProgress(String url, String path, DownloadProgressInfo info)
		{
			if (adapter != null)
				adapter.onDownloadProgress(url, info);
		}
		
		@MessageHandler(message = 256)
		public void onDownloadSucc(String url, String path)
		{
			if (adapter != null)
				adapter.refreshOnUrlChanged(url);
		}
		
		@MessageHandler(message = 259)
		public void onDownloadCancel(String url, String path)
		{
			Logger.debug(this, "recv download cancel url = " + url);
			if (adapter != null)
				adapter.onDownloadChanged(url);
		}
		
		@MessageHandler(message = 257)
		public void onDownloadError(String url, String path, Object info)
		{
			if (adapter != null)
				adapter.onInstallChanged(url);
		}
	};
	
	/**
	 * Each task event from this registration redraws the whole list; the key argument is not used.
	 */
	private CallbackHandler taskCallback = new CallbackHandler() {
		@MessageHandler(message = 3858)
		public void onRefresh () {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		@MessageHandler(message = 258)
		public void onFinish (String key) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		@MessageHandler(message = 256)
		public void onTaskPrepare (String key) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		@MessageHandler(message = 257)
		public void onTaskWaiting (String key) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		@MessageHandler(message = 260)
		public void onUnzipStart (String key) {
			if (adapter != null) 
				adapter.notifyDataSetChanged();
		}
		
		@MessageHandler(message = 261)
		public void onUnzipProgress (String key) {
			if (adapter != null) 
				adapter.notifyDataSetChanged();
		}
		
		@MessageHandler(message = 262)
		public void onUnzipComplete (String key) {
			if (adapter != null) 
				adapter.notifyDataSetChanged();
		}
		
		@MessageHandler(message = 263)
		public void onDownloadComplete (String key) {
			if (adapter != null) 
				adapter.notifyDataSetChanged();
		}
	};

	public void onEmptyHook()
	{
	}

	@Override
	protected void onRetry() {
		super.onRetry();
		ResourceRequester.getInstance().requestResourceCatData(catId, typeId, 1, 0, PAGE_SIZE);
	}

	@Override
	protected void configureThemer(ThemeDelegate.ThemeBuilder themer) {
		super.configureThemer(themer);

		// Dereferences listView without a check, so this depends on onCreateView having already
		// set it.
		ListViewSkinSetter listSetter = new ListViewSkinSetter(listView.getRefreshableView());
		listSetter.bindAdapter(adapter);
		themer.add(listSetter);
	}

	@Override
	protected void onThemeApplied(int styleId) {
		super.onThemeApplied(styleId);
		// Redraws rows after a theme change so visible items are rebound with the new style.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
