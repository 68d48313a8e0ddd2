package com.welvavan.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A {@link StateProgressBar} that writes "progress/max" across its middle.
 */
public class NumProgressBar extends StateProgressBar
{
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumProgressBar(Context context)
	{
		this(context, null);
	}

	public NumProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		textPaint.setTextSize(getHeight() * 0.7f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText(getProgress() + "/" + getMax(), getWidth() / 2f, (getHeight() - fm.ascent - fm.descent) / 2, textPaint);
	}
}
