// Stand-in for the app's embedded image library: a bitmap drawn rounded (corner radius or circle,
// with a border) in its bounds.
package com.welvavan.image.drawee.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.welvavan.image.drawee.generic.RoundingParams;

public class RoundedBitmapDrawable extends Drawable
{
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private final int width;
	private final int height;
	private RoundingParams params = new RoundingParams();

	public RoundedBitmapDrawable(Resources res, Bitmap bitmap)
	{
		this.bitmap = bitmap;
		width = res == null ? bitmap.getWidth() : bitmap.getScaledWidth(res.getDisplayMetrics());
		height = res == null ? bitmap.getHeight() : bitmap.getScaledHeight(res.getDisplayMetrics());
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setRadius(float radius)
	{
		params.setCornerRadius(radius);
		invalidateSelf();
	}

	/**
	 * Shares the params: later changes to them show at the next draw.
	 */
	public void setRoundingParams(RoundingParams params)
	{
		this.params = params;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas)
	{
		RectF rect = new RectF(getBounds());
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
		paint.getShader().setLocalMatrix(matrix);
		canvas.drawPath(params.buildPath(rect), paint);
		params.drawBorder(canvas, rect);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return width;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return height;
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
