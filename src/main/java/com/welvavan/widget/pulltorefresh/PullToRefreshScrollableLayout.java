package com.welvavan.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.widget.scrollable.ScrollableLayout;

/**
 * Pull-to-refresh around a {@link ScrollableLayout}: pulling down refreshes once the header is fully
 * shown and the content is at its top. Views of the layout XML go into the ScrollableLayout.
 */
public class PullToRefreshScrollableLayout extends PullToRefreshBase<ScrollableLayout>
{
	public PullToRefreshScrollableLayout(Context context)
	{
		super(context);
	}

	public PullToRefreshScrollableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection()
	{
		return Orientation.VERTICAL;
	}

	@Override
	protected ScrollableLayout createRefreshableView(Context context, AttributeSet attrs)
	{
		return new ScrollableLayout(context);
	}

	@Override
	protected boolean isReadyForPullStart()
	{
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		return false;
	}
}
