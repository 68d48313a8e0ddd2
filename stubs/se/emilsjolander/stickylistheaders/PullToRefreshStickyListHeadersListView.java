// Stand-in for the app's pull-to-refresh StickyListHeadersListView (not part of the served
// stickylistheaders library): the pull-to-refresh frame around a real StickyListHeadersListView,
// ready to pull when its wrapped ListView shows the first (or last) row in full.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshStickyListHeadersListView extends PullToRefreshBase<StickyListHeadersListView>
{
	public PullToRefreshStickyListHeadersListView(Context context)
	{
		super(context);
	}

	public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection()
	{
		return Orientation.VERTICAL;
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs)
	{
		StickyListHeadersListView listView = new StickyListHeadersListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart()
	{
		ListView list = mRefreshableView.getWrappedList();
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0)
		{
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		ListView list = mRefreshableView.getWrappedList();
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0)
		{
			return true;
		}
		if (list.getLastVisiblePosition() < list.getCount() - 1)
		{
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
