package com.welvavan.share.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The ring round the middle avatar while connecting: an arc that turns while running and stops
 * where it is when not.
 */
public class RecoverProgressBar extends ProgressBar
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final float barWidth;
	private boolean showBar;
	private boolean running;
	private float angle;

	public RecoverProgressBar(Context context)
	{
		this(context, null);
	}

	public RecoverProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		barWidth = 3 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(barWidth);
		paint.setColor(Color.WHITE);
	}

	/** Width of the arc in pixels. */
	public float getBarWidth()
	{
		return barWidth;
	}

	public void setShowBar(boolean showBar)
	{
		this.showBar = showBar;
		invalidate();
	}

	public void setRunning(boolean running)
	{
		this.running = running;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		if (!showBar)
		{
			return;
		}
		bounds.set(barWidth, barWidth, getWidth() - barWidth, getHeight() - barWidth);
		canvas.drawArc(bounds, angle, 90, false, paint);
		if (running)
		{
			angle = (angle + 6) % 360;
			postInvalidateOnAnimation();
		}
	}
}
