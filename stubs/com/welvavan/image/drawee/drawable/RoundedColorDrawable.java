// Stand-in for the app's embedded image library: a colour filling its bounds with rounded corners.
package com.welvavan.image.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welvavan.image.drawee.generic.RoundingParams;

public class RoundedColorDrawable extends Drawable
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RoundingParams params = new RoundingParams();

	public RoundedColorDrawable(float radius, int color)
	{
		params.setCornerRadius(radius);
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawPath(params.buildPath(new RectF(getBounds())), paint);
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter filter)
	{
		paint.setColorFilter(filter);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
