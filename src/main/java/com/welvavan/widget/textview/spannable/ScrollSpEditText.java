package com.welvavan.widget.textview.spannable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An {@link SpEditText} inside a scrolling page: while its own text can scroll, a drag scrolls the
 * text instead of the page.
 */
public class ScrollSpEditText extends SpEditText
{
	public ScrollSpEditText(Context context)
	{
		super(context);
	}

	public ScrollSpEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollSpEditText(Context context, AttributeSet attrs, int defStyleAttr)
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
