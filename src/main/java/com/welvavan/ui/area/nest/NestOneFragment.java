/*
 * Shows one nest's article list in a pull-to-refresh list, with a header holding the topic title
 * and description. Pages of 40 are requested through NestApi, and the replies come back through an
 * event handler. That handler is registered in onCreate and removed in onDestroy. onCreateView
 * builds the views and then either requests the first page or shows saved data. Pull-to-refresh
 * asks for offset 0 again, and LoadMoreHelper asks from the stored start while more is positive.
 * Each reply replaces or extends nestData, then redraws the header, the list and the activity's
 * header title.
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

public class NestOneFragment extends BaseFragment {
	
	private final static String KEY_TITLE = "NEST_TITLE";
	private final static String KEY_DESC = "NEST_DESC";
	private final static String KEY_DATA = "NEST_DATA";
	private final static String KEY_ID = "OPEN_ID";
	private final static String KEY_URI = "OPEN_URI";
	
	/**
	 * Stores the nest id and uri, which onCreateView reads to build every request, in the
	 * arguments Bundle along with title and desc.
	 */
	public static NestOneFragment newInstance(int id, String title, String desc, String uri) {
		NestOneFragment fragment = new NestOneFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_DESC, desc);
		bundle.putInt(KEY_ID, id);
		bundle.putString(KEY_URI, uri);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Used as the size of every request, and the reply handler compares a reply's start with it to
	 * tell the first page from later ones.
	 */
	private static final int PAGE_SIZE = 40;

	private PullToRefreshListView listView;
	private TextView titleView;
	private TextView descView;
	private NestOneAdapter adapter;
	/**
	 * Null until the first successful reply or a restore; its start is the offset sent for the
	 * next page, and its more decides whether load-more is allowed.
	 */
	private NestData nestData;
	private ViewGroup mContainer;
	
	private LoadMoreHelper scrollHelper;
	
	private int nestId;
	private String openUri;
	
	private CallbackHandler callbackHandler = new CallbackHandler() {
		
		// Both loading indicators are ended before success is checked, so a failed reply still
		// stops them. Example: a reply with start 80 keeps the old topic, takes start and more
		// from the reply and appends its articles; a reply with start 0 or 40 replaces nestData
		// outright.
		@EventNotifyCenter.MessageHandler(message = 526)
		public void onRecvNestOne(NestData info) {
			Logger.debug(NestOneFragment.this, "onRecvNestOne info = " + info);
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
				// The adapter always gets the whole accumulated list with true, not just the newly
				// arrived page.
				adapter.setData(nestData.articlelist, true);
				setHeaderTitle(nestData.topic.name);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here rather than in onCreateView keeps the handler across view re-creation
		// until onDestroy removes it.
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
		// A transparent selector means a tapped row shows no highlight.
		listView.getRefreshableView().setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
		mContainer = (ViewGroup) view.findViewById(R.id.container);
		
		// The header is inflated without a parent and added to the ListView before setAdapter, the
		// order older ListView versions require for header views.
		View header = inflater.inflate(R.layout.layout_special_zone_head_1, null);
		titleView = (TextView) header.findViewById(R.id.title);
		descView = (TextView) header.findViewById(R.id.desc);
		listView.getRefreshableView().addHeaderView(header);
		
		adapter = new NestOneAdapter(getActivity());
		listView.setAdapter(adapter);
		
		// A fresh start requests the first page at offset 0. On restore, the saved id and saved
		// NestData are reused, and a request goes out only when no data was saved.
		if (savedInstanceState == null) {
			nestId = getArguments().getInt(KEY_ID);
			openUri = getArguments().getString(KEY_URI);
			NestApi.getInstance().requestNestOne(nestId, 0, PAGE_SIZE, openUri);
		} else {
			nestId = savedInstanceState.getInt(KEY_ID);
			// The uri is read from the arguments even on restore, because the arguments still hold
			// what newInstance stored.
			openUri = getArguments().getString(KEY_URI);
			nestData = (NestData) savedInstanceState.getParcelable(KEY_DATA);
			if (nestData == null) {
				NestApi.getInstance().requestNestOne(nestId, 0, PAGE_SIZE, openUri);
			} else {
				adapter.setData(nestData.articlelist, true);
				titleView.setText(nestData.topic.name);
				descView.setText(nestData.topic.desc);
				setHeaderTitle(nestData.topic.name);
			}
		}
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh always asks again from offset 0 with the same page size.
				NestApi.getInstance().requestNestOne(nestId, 0, PAGE_SIZE, openUri);
			}
		});
		
		scrollHelper = new LoadMoreHelper(listView.getRefreshableView());
		scrollHelper.setCallback(new LoadMoreHelper.Callback() {
			
			@Override
			public void onLoadMore() {
				// Continues from the start stored from the last reply; nothing is sent before any
				// data exists.
				if (nestData != null) {
					NestApi.getInstance().requestNestOne(nestId, nestData.start, PAGE_SIZE, openUri);
				}
			}
			
			@Override
			public boolean canLoadMore() {
				// With no data yet, it resets the helper's loading state and reports false;
				// otherwise any more above zero allows another page.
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
		// LoadMoreHelper becomes the list's scroll listener, which is how it sees the list being
		// scrolled.
		listView.setOnScrollListener(scrollHelper);
		return view;
	}

	/**
	 * This writes into a view from the activity's layout, so it needs the fragment attached to an
	 * activity whose layout contains header_title.
	 */
	private void setHeaderTitle(String titleStr) {
		TextView title = (TextView) getActivity().findViewById(R.id.header_title);
		title.setText(titleStr);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the data lets a recreated view show it without a new request; if nestData is null
		// here, the restore path requests again.
		outState.putParcelable(KEY_DATA, nestData);
		outState.putInt(KEY_ID, nestId);
		outState.putString(KEY_URI, openUri);
	}
}
