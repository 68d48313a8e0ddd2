package com.welvavan.utils;

import android.widget.ListView;

/** Loads the next page when a ListView is scrolled to its end, asking a Callback. */
public class LoadMoreHelper extends LoadMoreScrollListener
{
	/**
	 * Implementers do the load in onLoadMore or onLoadData and answer one of canLoadMore, hasMore,
	 * shouldLoadMore or shouldLoadData.
	 */
	public interface Callback extends OnLoadMoreListener
	{
		@Override
		default void onLoadMore()
		{
			onLoadData();
		}

		default void onLoadData()
		{
		}

		@Override
		default boolean shouldLoadMore()
		{
			return shouldLoadData();
		}

		default boolean shouldLoadData()
		{
			return true;
		}
	}

	public interface Listener extends Callback
	{
	}

	public interface OnLoadListener extends Callback
	{
	}

	public LoadMoreHelper(ListView listView)
	{
		super(listView);
	}

	public void setCallback(Callback callback)
	{
		setOnLoadMoreListener(callback);
	}

	public void setListener(Listener listener)
	{
		setOnLoadMoreListener(listener);
	}

	public void setOnLoadListener(OnLoadListener listener)
	{
		setOnLoadMoreListener(listener);
	}

	public void onLoadError()
	{
		onLoadFailed();
	}

	public void loadMoreComplete()
	{
		onLoadComplete();
	}

	public void loadMoreError()
	{
		onLoadFailed();
	}
}
