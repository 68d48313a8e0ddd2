package com.welvavan.widget.arcprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The experience ring around the avatar: a 270 degree arc open at the bottom, on a background
 * ring; the part reached (current / max) in the current colour, the rest in the next colour.
 */
public class ArcProgressBar extends View
{
	private static final float START = 135f;
	private static final float SWEEP = 270f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int backgroundArcColor = 0x33FFFFFF;
	private int nextArcColor = 0x66FFFFFF;
	private int currentArcColor = 0xFF19D469;
	private long maxValue = 100;
	private long currentValue;

	public ArcProgressBar(Context context)
	{
		this(context, null);
	}

	public ArcProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setBackgroundArcColor(int color)
	{
		backgroundArcColor = color;
		invalidate();
	}

	public void setNextArcColor(int color)
	{
		nextArcColor = color;
		invalidate();
	}

	public void setCurrentArcColor(int color)
	{
		currentArcColor = color;
		invalidate();
	}

	public void setMaxValue(long max)
	{
		maxValue = max;
		invalidate();
	}

	public void setCurrentValue(long value)
	{
		currentValue = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float stroke = 3 * getResources().getDisplayMetrics().density;
		float inset = stroke * 1.5f;
		oval.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		paint.setStrokeWidth(stroke * 3);
		paint.setColor(backgroundArcColor);
		canvas.drawArc(oval, START, SWEEP, false, paint);
		paint.setStrokeWidth(stroke);
		paint.setColor(nextArcColor);
		canvas.drawArc(oval, START, SWEEP, false, paint);
		float fraction = maxValue <= 0 ? 0 : Math.min(1f, Math.max(0f, currentValue / (float) maxValue));
		if (fraction > 0) {
			paint.setColor(currentArcColor);
			canvas.drawArc(oval, START, SWEEP * fraction, false, paint);
		}
	}
}
