package com.welvavan.utils;

/**
 * Asked by ListLoadMoreHelper when the list end is reached. Implementers answer hasMoreData or
 * shouldLoadMore.
 */
public interface LoadMoreListener extends LoadMoreScrollListener.OnLoadMoreListener
{
	@Override
	default boolean hasMore()
	{
		return hasMoreData();
	}

	default boolean hasMoreData()
	{
		return shouldLoadMore();
	}
}
