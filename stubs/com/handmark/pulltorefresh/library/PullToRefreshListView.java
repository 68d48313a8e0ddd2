// Stand-in for Android-PullToRefresh's PullToRefreshListView: a pull-to-refresh frame around a real
// ListView (getRefreshableView()), which takes the layout's attributes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView>
{
	public PullToRefreshListView(Context context)
	{
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode)
	{
		super(context, mode);
	}

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style)
	{
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}
}
