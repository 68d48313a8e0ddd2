package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text view that remembers where on the screen it was last pressed, so a long-press popup can
 * be shown at the finger.
 */
public class TouchLocateTextView extends EmojiTextView
{
	private int touchX;
	private int touchY;
	private boolean located;

	public TouchLocateTextView(Context context)
	{
		super(context);
	}

	public TouchLocateTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TouchLocateTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getRawX();
			touchY = (int) event.getRawY();
			located = true;
		}
		return super.onTouchEvent(event);
	}

	/** Whether a press was recorded. */
	public boolean hasTouchLocation()
	{
		return located;
	}

	/** Screen x of the last press. */
	public int getTouchX()
	{
		return touchX;
	}

	/** Screen y of the last press. */
	public int getTouchY()
	{
		return touchY;
	}
}
