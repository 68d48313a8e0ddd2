package com.welvavan.utils;

import android.widget.ListView;

/** Loads the next page when a ListView is scrolled to its end, asking a LoadMoreCallback. */
public class LoadMoreController extends LoadMoreScrollListener
{
	public interface LoadMoreCallback
	{
		void onLoadData();

		boolean shouldLoadMore();
	}

	public LoadMoreController(ListView listView)
	{
		super(listView);
	}

	public void setCallback(final LoadMoreCallback callback)
	{
		setOnLoadMoreListener(new OnLoadMoreListener()
		{
			@Override
			public boolean canLoadMore()
			{
				return callback.shouldLoadMore();
			}

			@Override
			public void onLoadMore()
			{
				callback.onLoadData();
			}
		});
	}
}
