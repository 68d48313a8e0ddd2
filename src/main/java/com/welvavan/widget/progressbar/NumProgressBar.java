package com.welvavan.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.briveno.R;
import com.skin.theme.ThemeUtils;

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
		textPaint.setColor(ThemeUtils.getColor(context, R.attr.normalTextColorPrimary));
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
