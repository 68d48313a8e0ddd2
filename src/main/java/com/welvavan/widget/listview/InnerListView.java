package com.welvavan.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView for use inside a scrolling page. Unless its height is fixed, it is as tall as all its
 * rows and the page scrolls. With a fixed height it scrolls itself, and while it can scroll in the
 * drag's direction the parent ScrollView (setParentScrollView) leaves the drag to it.
 */
public class InnerListView extends ListView
{
	private ScrollView parentScrollView;
	private float lastY;

	public InnerListView(Context context)
	{
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setParentScrollView(ScrollView scrollView)
	{
		parentScrollView = scrollView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (parentScrollView != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				lastY = ev.getY();
			} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				int direction = ev.getY() > lastY ? -1 : 1;
				parentScrollView.requestDisallowInterceptTouchEvent(canScrollVertically(direction));
				lastY = ev.getY();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
