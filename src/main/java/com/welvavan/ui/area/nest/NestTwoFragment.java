/*
 * Shows one nest's article list in a pull-to-refresh list whose header holds the topic title and
 * description. Pages of 40 are requested with NestApi's requestNestTwo, and the replies arrive
 * through an event handler. That handler lives from onCreate to onDestroy. onCreateView either
 * requests the first page or restores saved NestData. Refresh and load-more send further requests,
 * and every reply replaces or extends nestData before the header, the NestTwoAdapter list and the
 * activity's header title are redrawn.
 */
package com.welvavan.ui.area.nest;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.nest.NestApi;
import com.welvavan.module.area.nest.NestData;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.utils.LoadMoreHelper;

public class NestTwoFragment extends BaseFragment {
	
	private final static String KEY_TITLE = "NEST_TITLE";
	private final static String KEY_DESC = "NEST_DESC";
	private final static String KEY_DATA = "NEST_DATA";
	private final static String KEY_ID = "OPEN_ID";
	private final static String KEY_URI = "OPEN_URI";
	
	/**
	 * Puts the nest id and uri into the arguments Bundle, where onCreateView reads them to build
	 * requests; title and desc are stored alongside.
	 */
	public static NestTwoFragment newInstance(int id, String title, String desc, String uri) {
		NestTwoFragment fragment = new NestTwoFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_DESC, desc);
		bundle.putInt(KEY_ID, id);
		bundle.putString(KEY_URI, uri);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Used as the size of every request and as the threshold that separates a first-page reply
	 * from a later page.
	 */
	private static final int PAGE_SIZE = 40;

	private PullToRefreshListView listView;
	private TextView titleView;
	private TextView descView;
	private NestTwoAdapter adapter;
	/**
	 * Null until a reply arrives or a restore supplies it; start is the offset for the next page
	 * and more gates load-more.
	 */
	private NestData nestData;
	private ViewGroup mContainer;
	
	private LoadMoreHelper scrollHelper;
	
	private int nestId;
	private String openUri;
	
	private CallbackHandler callbackHandler = new CallbackHandler() {
		
		// Stops the refresh spinner and the load-more state even when the reply failed. Example:
		// start 120 appends the reply's articles and takes its start and more; start 0 or 40 makes
		// the reply the whole new nestData.
		@EventNotifyCenter.MessageHandler(message = 528)
		public void onRecvNestTwo(NestData info) {
			Logger.debug(NestTwoFragment.this, "onRecvNestTwo info = " + info);
			listView.onRefreshComplete();
			scrollHelper.onLoadComplete();
			if (adapter != null && info.isSucc()) {
				// a start beyond the first page means this is a further page to append
				if (info.start > PAGE_SIZE) {
					nestData.start = info.start;
					nestData.more = info.more;
					nestData.articlelist.addAll(info.articlelist);
				} else {
					nestData = info;
				}
				titleView.setText(nestData.topic.name);
				descView.setText(nestData.topic.desc);
				// updateData with true clears the adapter's list and copies in the whole
				// accumulated list, so an appended page shows without duplicating earlier rows.
				adapter.updateData(nestData.articlelist, true);
				setHeaderTitle(nestData.topic.name);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life, not just while its view exists, so a reply
		// sent before the view is rebuilt is still delivered.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(callbackHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_special_zone_1, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// The transparent selector removes the row highlight on tap.
		listView.getRefreshableView().setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
		mContainer = (ViewGroup) view.findViewById(R.id.container);
		
		// The header scrolls with the rows and is added before setAdapter, which older ListView
		// versions require.
		View header = inflater.inflate(R.layout.layout_special_zone_head_1, null);
		titleView = (TextView) header.findViewById(R.id.title);
		descView = (TextView) header.findViewById(R.id.desc);
		listView.getRefreshableView().addHeaderView(header);
		
		adapter = new NestTwoAdapter(getActivity());
		listView.setAdapter(adapter);
		
		// Without saved state the first page is requested at offset 0. With saved state the saved
		// id and data are used, and a request is made only if no data was saved.
		if (savedInstanceState == null) {
			nestId = getArguments().getInt(KEY_ID);
			openUri = getArguments().getString(KEY_URI);
			NestApi.getInstance().requestNestTwo(nestId, 0, PAGE_SIZE, openUri);
		} else {
			nestId = savedInstanceState.getInt(KEY_ID);
			// The uri always comes from the arguments, which survive recreation unchanged.
			openUri = getArguments().getString(KEY_URI);
			nestData = (NestData) savedInstanceState.getParcelable(KEY_DATA);
			if (nestData == null) {
				NestApi.getInstance().requestNestTwo(nestId, 0, PAGE_SIZE, openUri);
			} else {
				adapter.updateData(nestData.articlelist, true);
				titleView.setText(nestData.topic.name);
				descView.setText(nestData.topic.desc);
				setHeaderTitle(nestData.topic.name);
			}
		}
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull always restarts the list from offset 0.
				NestApi.getInstance().requestNestTwo(nestId, 0, PAGE_SIZE, openUri);
			}
		});
		
		scrollHelper = new LoadMoreHelper(listView.getRefreshableView());
		scrollHelper.setCallback(new LoadMoreHelper.Callback() {
			
			@Override
			public void onLoadMore() {
				// The next page starts at the start stored from the latest reply; nothing is
				// requested before the first data arrives.
				if (nestData != null) {
					NestApi.getInstance().requestNestTwo(nestId, nestData.start, PAGE_SIZE, openUri);
				}
			}
			
			@Override
			public boolean canLoadMore() {
				// Returns false and resets the helper while there is no data; otherwise a positive
				// more permits loading another page.
				boolean result = false;
				if (nestData == null) {
					scrollHelper.onLoadComplete();
				} else {
					if (nestData.more > 0) {
						result = true;
					}
				}
				return result;
			}
		});
		// The helper is installed as the scroll listener so it can follow scrolling of the list.
		listView.setOnScrollListener(scrollHelper);
		return view;
	}

	/**
	 * Needs the fragment attached to an activity whose layout has header_title, since the view is
	 * looked up in the activity.
	 */
	private void setHeaderTitle(String titleStr) {
		TextView title = (TextView) getActivity().findViewById(R.id.header_title);
		title.setText(titleStr);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved data lets a rebuilt view skip the network; a null value sends the restore path
		// back to requesting.
		outState.putParcelable(KEY_DATA, nestData);
		outState.putInt(KEY_ID, nestId);
		outState.putString(KEY_URI, openUri);
	}
}
