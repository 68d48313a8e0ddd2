// Stand-in for the renamed copy of a text link builder library's LinkConsumableTextView: a text
// view that takes a touch only when it hits one of its links, so taps elsewhere reach its parent.
package com.welvavan.widget.textview.movement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkConsumableTextView extends TextView
{
	boolean linkHit;

	public LinkConsumableTextView(Context context)
	{
		super(context);
	}

	public LinkConsumableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LinkConsumableTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		linkHit = false;
		boolean handled = super.onTouchEvent(event);
		return getMovementMethod() instanceof LinkMovementBinder.TouchMethod ? linkHit : handled;
	}

	@Override
	public boolean hasFocusable()
	{
		return false;
	}
}
