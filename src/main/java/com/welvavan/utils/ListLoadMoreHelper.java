package com.welvavan.utils;

import android.widget.ListView;

/** Loads the next page when a ListView is scrolled to its end, asking a LoadMoreListener. */
public class ListLoadMoreHelper extends LoadMoreScrollListener
{
	public ListLoadMoreHelper(ListView listView)
	{
		super(listView);
	}

	public void setLoadMoreListener(LoadMoreListener listener)
	{
		setOnLoadMoreListener(listener);
	}
}
