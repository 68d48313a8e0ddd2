/*
 * Shows a pull-to-refresh, paged list of news digest items. onCreate restores the page path,
 * registers a reply handler with the event center, builds the list and requests offset 0.
 * Pull-down refresh and retry also request offset 0, while scrolling to the end requests from the
 * stored start offset. Replies arrive through the message 1033 handler, which either replaces or
 * extends the held result and then pushes a copy of its list to the adapter.
 */
package com.welvavan.ui.area.news;

import java.util.ArrayList;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resources.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.news.NewsRequest;
import com.welvavan.module.news.NewsResult;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.news.NewsDigestItemAdapter;
import com.welvavan.utils.LoadMoreScrollListener;

public class NewsDigestActivity extends HTBaseLoadingActivity {
	private static final String TAG = "NewsDigestActivity";
	
	/**
	 * Used only to tell a first-page reply from an appended page.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * The same key serves both the launching intent extra and the saved instance state.
	 */
	public static final String PAGE_PATH_EXTRA = "PARAM_STAT_DOWNLOAD_PAGEPATH";
	
	private View mContentView;
	private PullToRefreshListView listView;
	private LoadMoreScrollListener scrollLoader;
	
	private NewsDigestItemAdapter adapter;
	private String pagePath;
	
	/**
	 * Holds every page received so far, along with the server's next start offset and more flag.
	 */
	private NewsResult newsResult = new NewsResult();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.include_resource_game_recommend);
		// On first creation the path comes from the intent; after recreation it comes from the
		// saved bundle.
		if (savedInstanceState == null) {
			pagePath = getIntent().getStringExtra(PAGE_PATH_EXTRA);
		} else {
			pagePath = savedInstanceState.getString(PAGE_PATH_EXTRA);
		}
		// The handler is registered before the first request is sent.
		EventNotifyCenter.add(TopicEvents.class, callbackHandler);
		
		initViews();
		setTitleText(getResources().getString(R.string.news_digest));
		downloadLayout.setVisibility(View.GONE);
		bodyView.setVisibility(View.GONE);
		
		showLoading();
		NewsRequest.getInstance().requestNewsDigestList(0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PAGE_PATH_EXTRA, pagePath);
	}
	
	private void initViews() {
		mContentView = findViewById(R.id.fragment_content);
		listView = (PullToRefreshListView) findViewById(R.id.game_listview);
		listView.getRefreshableView().setSelector(R.color.transparent);
		// pagePath must already be set here, because the adapter receives it at construction.
		adapter = new NewsDigestItemAdapter(this, newsResult.list, pagePath);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				NewsRequest.getInstance().requestNewsDigestList(0);
			}
		});

		scrollLoader = new LoadMoreScrollListener(listView.getRefreshableView());
		scrollLoader.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page begins at the start offset carried by the last reply.
				int start = (newsResult == null ? 0 : newsResult.start);
				NewsRequest.getInstance().requestNewsDigestList(start);
			}

			@Override
			public boolean canLoadMore() {
				if (newsResult == null) {
					scrollLoader.reset();
					return false;
				} else {
					// Paging continues only while the last reply reported more > 0.
					return newsResult.more > 0;
				}
			}
		});
		listView.setOnScrollListener(scrollLoader);
		mContentView.setBackgroundColor(ThemeUtils.getColor(this, R.attr.normalBgPrimary));
	}
	
	@Override
	protected void onRetry() {
		super.onRetry();
		NewsRequest.getInstance().requestNewsDigestList(0);
	}

	private CallbackHandler callbackHandler = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 1033)
		public void onRecvNewsDigest(boolean succ, NewsResult info) {
			listView.onRefreshComplete();
			if (succ && adapter != null) {
				showContent();
				scrollLoader.reset();

				// a start beyond the first page means this is an appended page
				if (info.start > PAGE_SIZE) {
					newsResult.start = info.start;
					newsResult.more = info.more;
					newsResult.list.addAll(info.list);
				} else {
					newsResult = info;
				}
				// The adapter gets a new list, so later appends do not touch the list it is
				// showing.
				adapter.updateData(new ArrayList<>(newsResult.list), true);
			} else {
				scrollLoader.showLoadError();

				// When getState() returns 0, the full error view is shown; otherwise a short
				// notice asks the user to pull down to retry.
				if (getState() == 0) {
					showError();
				} else {
					// The default text is used when no result object came back.
					String msg = (info != null ? info.msg : "数据请求失败");
					ActivityLauncher.showNotice(NewsDigestActivity.this, msg + ",请下拉刷新重试");
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops replies from reaching a destroyed activity.
		EventNotifyCenter.remove(callbackHandler);
	}
}
