package com.welvavan.utils;

import android.widget.AbsListView;
import android.widget.ListView;

/** Loads the next page when a ListView is scrolled to its end; other scroll events go on to an extra listener. */
public class ListScrollHelper extends LoadMoreScrollListener
{
	/** Implementers answer canLoadMore or shouldLoadMore. */
	public interface LoadMoreListener extends OnLoadMoreListener
	{
	}

	public ListScrollHelper(ListView listView)
	{
		super(listView);
	}

	public void setLoadMoreListener(LoadMoreListener listener)
	{
		setOnLoadMoreListener(listener);
	}

	public void setExposureListener(AbsListView.OnScrollListener listener)
	{
		setOnScrollListener(listener);
	}

	public void setExtraScrollListener(AbsListView.OnScrollListener listener)
	{
		setOnScrollListener(listener);
	}

	public void loadComplete()
	{
		onLoadComplete();
	}
}
