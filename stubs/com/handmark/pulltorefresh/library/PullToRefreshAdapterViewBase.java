// Stand-in for Android-PullToRefresh's base of the list and grid views: it is ready to pull when
// its AbsListView shows the first (or last) row in full, and it hands the adapter and listeners on
// to that AbsListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
{
	public PullToRefreshAdapterViewBase(Context context)
	{
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode)
	{
		super(context, mode);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle animStyle)
	{
		super(context, mode, animStyle);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection()
	{
		return Orientation.VERTICAL;
	}

	public void setAdapter(ListAdapter adapter)
	{
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		mRefreshableView.setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart()
	{
		T list = mRefreshableView;
		if (list.getAdapter() == null || list.getAdapter().isEmpty())
		{
			return true;
		}
		if (list.getFirstVisiblePosition() > 0)
		{
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		T list = mRefreshableView;
		if (list.getAdapter() == null || list.getAdapter().isEmpty())
		{
			return true;
		}
		int lastIndex = list.getCount() - 1;
		int last = list.getLastVisiblePosition();
		if (last < lastIndex)
		{
			return false;
		}
		View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
