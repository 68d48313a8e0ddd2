package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText inside a scrolling page: while its own text can scroll, a drag scrolls the text
 * instead of the page.
 */
public class ScrollEditText extends EditText
{
	public ScrollEditText(Context context)
	{
		super(context);
	}

	public ScrollEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (getParent() != null && (canScrollVertically(1) || canScrollVertically(-1))) {
			getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP
					&& event.getActionMasked() != MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(event);
	}
}
