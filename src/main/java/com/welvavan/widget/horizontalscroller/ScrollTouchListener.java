package com.welvavan.widget.horizontalscroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Watches the finger on a list: a drag up past the touch slop calls onScrollUp, a drag down calls
 * onScrollDown. The touches still go on to the list.
 */
public abstract class ScrollTouchListener implements View.OnTouchListener
{
	private final int touchSlop;
	private float lastY;

	public ScrollTouchListener(Context context)
	{
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				if (dy < -touchSlop) {
					lastY = event.getY();
					onScrollUp();
				} else if (dy > touchSlop) {
					lastY = event.getY();
					onScrollDown();
				}
				break;
			default:
				break;
		}
		return false;
	}

	/** The finger moved up: the list goes on to later rows. */
	public abstract void onScrollUp();

	/** The finger moved down: the list goes back to earlier rows. */
	public abstract void onScrollDown();
}
