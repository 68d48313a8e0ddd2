// Stand-in for Android-PullToRefresh's OverscrollHelper: lets a fling that over-scrolls the
// refreshable view pull the header (or footer) out a little, and puts it back at the edge.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper
{
	private OverscrollHelper()
	{
	}

	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			int scrollRange, int fuzzyThreshold, float scaleFactor, boolean isTouchEvent)
	{
		boolean horizontal = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL;
		int delta = horizontal ? deltaX : deltaY;
		int scroll = horizontal ? scrollX : scrollY;
		if (isTouchEvent)
		{
			return;
		}
		int newScroll = scroll + delta;
		if (newScroll < -fuzzyThreshold)
		{
			view.onOverScroll(Math.round(scaleFactor * newScroll));
		}
		else if (newScroll > scrollRange + fuzzyThreshold)
		{
			view.onOverScroll(Math.round(scaleFactor * (newScroll - scrollRange)));
		}
		else if (Math.abs(newScroll) <= fuzzyThreshold || Math.abs(newScroll - scrollRange) <= fuzzyThreshold)
		{
			view.onOverScroll(0);
		}
	}
}
