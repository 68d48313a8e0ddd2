// Stand-in for ActionsContentView, the sliding menu of the old version's main screen: its first
// child is the actions (menu) layer, its last child the content layer above it. showActions slides
// the content to the right, leaving spacingWidth of it in sight, showContent slides it back; a tap
// on that strip shows the content again. With a swiping type other than 0 a sideways swipe does
// the same.
package com.briveno.widget.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ActionsContentView extends FrameLayout
{
	private int spacingWidth;
	private int swipingType;
	private boolean contentShown = true;
	private float downX = -1;
	private final int touchSlop;

	public ActionsContentView(Context context)
	{
		this(context, null);
	}

	public ActionsContentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View content()
	{
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	public boolean isContentShown()
	{
		return contentShown;
	}

	public void showContent()
	{
		contentShown = true;
		slide();
	}

	public void showActions()
	{
		contentShown = false;
		slide();
	}

	public void setSpacingWidth(int spacingWidth)
	{
		this.spacingWidth = spacingWidth;
		slide();
	}

	public void setSwipingType(int swipingType)
	{
		this.swipingType = swipingType;
	}

	private void slide()
	{
		View content = content();
		if (content != null)
		{
			content.animate().translationX(contentShown ? 0 : Math.max(0, getWidth() - spacingWidth)).setDuration(250);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		View content = content();
		if (content == null)
		{
			return false;
		}
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				// A touch on the strip of content left in sight belongs to this view.
				return !contentShown && ev.getX() >= content.getTranslationX();
			case MotionEvent.ACTION_MOVE:
				return swipingType != 0 && downX >= 0 && Math.abs(ev.getX() - downX) > touchSlop * 2;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0)
		{
			float dx = ev.getX() - downX;
			downX = -1;
			if (swipingType != 0 && dx > touchSlop * 2)
			{
				showActions();
			}
			else
			{
				showContent();
			}
		}
		return true;
	}
}
