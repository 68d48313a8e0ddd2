/*
 * Triggers paging for a scrolling list. On each scroll callback it checks whether the list is
 * within visibleThreshold items of its end and, if the listener allows, shows a loading footer and
 * asks for more data. The footer is one view attached to whichever host the constructor received:
 * a container, a ListView or an ExtendableListView. The loading flag blocks repeat requests until
 * removeLoadMoreView is called, so callers must call it when a load finishes.
 */
package com.welvavan.framework.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welvavan.framework.base.widget.stagger.ExtendableListView;
import com.welvavan.ui.component.R;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener
{

	// load more relative componet
	private OnLoadMoreListener loadMoreListener;
	private boolean mLastItemVisible;
	/**
	 * With the default 1, a request fires once the second-to-last item is visible.
	 */
	private int visibleThreshold = 1;
	/**
	 * Set by addLoadMoreView and cleared by removeLoadMoreView; while it is true, onScroll
	 * requests nothing.
	 */
	private boolean loading = false;

	private View loadMoreView;
	private AbsListView.OnScrollListener mOnScrollListener;
	private ViewGroup container;
	private ListView mListView;
	private ExtendableListView extendableListView;

	public LoadMoreScrollListener(ViewGroup container, int relayoutId)
	{
		this.container = container;
		inflateLoadMoreView(relayoutId);
	}

	public LoadMoreScrollListener(ListView listView)
	{
		mListView = listView;
		LayoutInflater inflater = (LayoutInflater) mListView.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated against the list for layout params but not attached;
		// addLoadMoreView adds it as a footer.
		loadMoreView = inflater.inflate(R.layout.layout_load_more, mListView, false);
	}

	public LoadMoreScrollListener(ExtendableListView listView)
	{
		extendableListView = listView;
		LayoutInflater inflater = (LayoutInflater) extendableListView.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = inflater.inflate(R.layout.layout_load_more, extendableListView, false);
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener)
	{
		mOnScrollListener = onScrollListener;
	}

	protected void inflateLoadMoreView(int resLayoutId)
	{
		if (container != null)
		{
			LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			loadMoreView = inflater.inflate(resLayoutId, null);
		}
	}

	public void setVisibleThreshold(int visibleThreshold)
	{
		this.visibleThreshold = visibleThreshold;
	}

	/**
	 * Clearing the flag lets the next scroll near the end request again.
	 */
	public void removeLoadMoreView()
	{
		loading = false;
		if (container != null)
		{
			container.removeView(loadMoreView);
		}
		if (mListView != null)
		{
			mListView.removeFooterView(loadMoreView);
		}
		if (extendableListView != null)
		{
			extendableListView.removeFooterView(loadMoreView);
		}
	}

	protected void addLoadMoreView()
	{
		loading = true;
		if (container != null)
		{
			container.addView(loadMoreView);
		}
		if (mListView != null)
		{
			mListView.addFooterView(loadMoreView);
		}
		if (extendableListView != null)
		{
			extendableListView.addFooterView(loadMoreView);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Example: 20 items, 10 visible from index 9, threshold 1 gives 9 + 10 = 19 >= 19, so the
		// end counts as reached. An empty list never does.
		mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= (totalItemCount - this.visibleThreshold));
		// canLoadMore is asked only after the cheaper checks pass. The footer is added, and
		// loading set, before onLoadMore runs.
		if (loadMoreListener != null && mLastItemVisible && !loading && loadMoreListener.canLoadMore())
		{
			addLoadMoreView();
			loadMoreListener.onLoadMore();
		}
		// Every scroll is forwarded, after the paging check.
		if (mOnScrollListener != null)
		{
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (mOnScrollListener != null)
		{
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public interface OnLoadMoreListener
	{
		boolean canLoadMore();

		void onLoadMore();
	}
}
