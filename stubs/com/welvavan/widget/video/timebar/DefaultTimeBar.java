// Stand-in for the renamed copy of a media player UI library's time bar: a thin bar showing the
// played and buffered parts of the duration, with a scrubber that, while enabled, can be dragged;
// the listeners get the position during and at the end of the drag.
package com.welvavan.widget.video.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DefaultTimeBar extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnScrubListener> listeners = new ArrayList<>();
	private final float barHeight;
	private final float scrubberRadius;
	private long duration;
	private long position;
	private long bufferedPosition;
	private boolean scrubbing;

	public DefaultTimeBar(Context context)
	{
		this(context, null);
	}

	public DefaultTimeBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barHeight = 2 * density;
		scrubberRadius = 6 * density;
	}

	public void addListener(OnScrubListener listener)
	{
		listeners.add(listener);
	}

	public void setPosition(long position)
	{
		if (!scrubbing) {
			this.position = position;
			invalidate();
		}
	}

	public void setBufferedPosition(long bufferedPosition)
	{
		this.bufferedPosition = bufferedPosition;
		invalidate();
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
		invalidate();
	}

	private float left()
	{
		return getPaddingLeft() + scrubberRadius;
	}

	private float width()
	{
		return Math.max(1f, getWidth() - getPaddingRight() - scrubberRadius - left());
	}

	private float xOf(long time)
	{
		return left() + (duration <= 0 ? 0 : width() * Math.min(1f, Math.max(0f, time / (float) duration)));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cy = getHeight() / 2f;
		float top = cy - barHeight / 2;
		float bottom = cy + barHeight / 2;
		paint.setColor(0x33FFFFFF);
		canvas.drawRect(left(), top, left() + width(), bottom, paint);
		paint.setColor(0x66FFFFFF);
		canvas.drawRect(left(), top, xOf(bufferedPosition), bottom, paint);
		paint.setColor(0xFF19D469);
		canvas.drawRect(left(), top, xOf(position), bottom, paint);
		if (isEnabled()) {
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(xOf(position), cy, scrubbing ? scrubberRadius * 1.3f : scrubberRadius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || duration <= 0) {
			return false;
		}
		position = (long) (duration * Math.min(1f, Math.max(0f, (event.getX() - left()) / width())));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scrubbing = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				for (OnScrubListener listener : listeners) {
					listener.onScrubStart(this, position);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				for (OnScrubListener listener : listeners) {
					listener.onScrubMove(this, position);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrubbing = false;
				for (OnScrubListener listener : listeners) {
					listener.onScrubStop(this, position, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
				}
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	public interface OnScrubListener
	{
		void onScrubStart(DefaultTimeBar timeBar, long position);

		void onScrubMove(DefaultTimeBar timeBar, long position);

		void onScrubStop(DefaultTimeBar timeBar, long position, boolean canceled);
	}
}
