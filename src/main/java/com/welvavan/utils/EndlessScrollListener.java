package com.welvavan.utils;

import android.widget.ListView;

/** Loads the next page when a ListView is scrolled to its end, asking a LoadListener. */
public class EndlessScrollListener extends LoadMoreScrollListener
{
	public interface LoadListener extends LoadMoreCallback
	{
	}

	public EndlessScrollListener(ListView listView)
	{
		super(listView);
	}

	public void setListener(LoadListener listener)
	{
		setLoadMoreCallback(listener);
	}
}
