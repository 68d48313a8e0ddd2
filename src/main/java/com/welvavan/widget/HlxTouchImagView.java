package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvavan.framework.base.image.PipelineView;

/**
 * An image view that tells its listener when a finger goes down on it and when it is lifted
 * (the home screen swaps the pressed and normal pictures of its centre button).
 */
public class HlxTouchImagView extends PipelineView
{
	private OnTouchStateListener touchStateListener;

	public HlxTouchImagView(Context context)
	{
		super(context);
	}

	public HlxTouchImagView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTouchStateListener(OnTouchStateListener listener)
	{
		touchStateListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (touchStateListener != null) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				touchStateListener.onTouchDown();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchStateListener.onTouchUp();
			}
		}
		return super.onTouchEvent(event);
	}

	public interface OnTouchStateListener
	{
		void onTouchDown();

		void onTouchUp();
	}
}
