// Stand-in for the renamed copy of a ViewPager indicator library's line indicator: a rounded bar,
// vertically centred, between the left and right the indicator gives it.
package com.welvavan.widget.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class LinePagerIndicator extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float lineHeight;
	private float roundRadius;
	private float left;
	private float right;

	public LinePagerIndicator(Context context)
	{
		super(context);
		lineHeight = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setLineHeight(float lineHeight)
	{
		this.lineHeight = lineHeight;
		invalidate();
	}

	public float getLineHeight()
	{
		return lineHeight;
	}

	public void setRoundRadius(float roundRadius)
	{
		this.roundRadius = roundRadius;
		invalidate();
	}

	public void setColor(int color)
	{
		paint.setColor(color);
		invalidate();
	}

	void setPosition(float left, float right)
	{
		this.left = left;
		this.right = right;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float top = (getHeight() - lineHeight) / 2;
		rect.set(left, top, right, top + lineHeight);
		canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
	}
}
