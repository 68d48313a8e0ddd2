/*
 * Lists the gift packages of one game in a pull-to-refresh list and handles claiming a gift code.
 * The game id comes from the fragment arguments on first creation and from the saved state after
 * that. Requests go through HomeDataManager, and replies reach giftHandler through
 * EventNotifyCenter, which either fills the adapter or shows the claimed code. giftHandler is
 * registered in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.module.home.HomeDataManager;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.ui.itemadapter.game.GameGiftPkgAdapter;

public class ResourceGiftPkgFragment extends BaseFragment{
	private static final String TAG = "ResourceGiftPkgFragment";
	
	public static final String ARG_GAME_ID = "GAME_ID";
	private GameGiftPkgAdapter adapter;

	private PullToRefreshListView listView;
	private long gameId;
	private View loadingView;
	
	/**
	 * The id is put in the arguments bundle, which Android keeps when it recreates the fragment.
	 */
	public static ResourceGiftPkgFragment newInstance(long gameId){
		ResourceGiftPkgFragment frag = new ResourceGiftPkgFragment();
		
		Bundle b = new Bundle();
		b.putLong(ARG_GAME_ID, gameId);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null){
			gameId = getArguments().getLong(ARG_GAME_ID);
		}else{
			gameId = savedInstanceState.getLong(ARG_GAME_ID);
		}
		EventNotifyCenter.add(TopicEvents.class, giftHandler);
	}
	
	private CallbackHandler giftHandler = new CallbackHandler(){

        @EventNotifyCenter.MessageHandler(message = 556)
        public void onRecvGiftInfo(boolean succ, GiftsInfo info, String msg) {
			listView.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
			if (succ) {
				adapter.setGiftList(info.giftlist,true);
			} else {
				Logger.warn(this,"onRecvGiftInfo no recv, info = "+gameId);
				ActivityLauncher.showToast(getActivity(),msg);				
			}
        }
		@EventNotifyCenter.MessageHandler(message = 557)
		public void onRecvGiftCode(boolean isSucc,String gifCode) {
			// The receiving flag is cleared before the branch, so it is reset on both success and
			// failure; success shows a dialog with the code, failure a toast asking to retry.
			adapter.setReceiving(false);
			if (isSucc) {
				//領取成功
				adapter.showDialog();
				adapter.showGiftCode(gifCode);
			}else {
				//領取失敗
				ActivityLauncher.showToast(getActivity(), "领取失败,请重试！");
			}
		}
    };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_gift_package, container,
				false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_gift_package);
		loadingView = view.findViewById(R.id.tv_load);
		loadingView.setVisibility(View.VISIBLE);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestGiftList();
			}
		});
		// Only sends the request; the list is filled later, when onRecvGiftInfo runs.
		requestGiftList();
		adapter = new GameGiftPkgAdapter(String.valueOf(gameId), getActivity());
		listView.setAdapter(adapter);
		
		return  view;
	}
	
	private void requestGiftList(){
		// Long.valueOf boxes the id for requestGiftInfo.
		HomeDataManager.getInstance().requestGiftInfo(Long.valueOf(gameId));
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(ARG_GAME_ID, gameId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(giftHandler);
	}

}
