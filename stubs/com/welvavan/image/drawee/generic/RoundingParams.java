// Stand-in for the app's embedded image library: how an image is rounded: as a circle, or with four
// corner radii (two values per corner: top-left, top-right, bottom-right, bottom-left), with an
// optional border. Drawables holding these params read them at each draw, so later changes show.
package com.welvavan.image.drawee.generic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Arrays;

public class RoundingParams
{
	/**
	 * Only BITMAP_ONLY is drawn: the image itself is rounded.
	 */
	public enum RoundingMethod
	{
		OVERLAY_COLOR, BITMAP_ONLY
	}

	private boolean circle;
	private float[] cornerRadii = new float[8];
	private int borderColor;
	private float borderWidth;
	private RoundingMethod roundingMethod = RoundingMethod.BITMAP_ONLY;

	public static RoundingParams asCircle()
	{
		return new RoundingParams().setCircle(true);
	}

	public static RoundingParams fromCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft)
	{
		return new RoundingParams().setCornerRadii(topLeft, topRight, bottomRight, bottomLeft);
	}

	public RoundingParams setRoundingMethod(RoundingMethod method)
	{
		roundingMethod = method;
		return this;
	}

	public RoundingParams setCircle(boolean circle)
	{
		this.circle = circle;
		return this;
	}

	public RoundingParams setCornerRadius(float radius)
	{
		Arrays.fill(cornerRadii, radius);
		return this;
	}

	public RoundingParams setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft)
	{
		cornerRadii[0] = cornerRadii[1] = topLeft;
		cornerRadii[2] = cornerRadii[3] = topRight;
		cornerRadii[4] = cornerRadii[5] = bottomRight;
		cornerRadii[6] = cornerRadii[7] = bottomLeft;
		return this;
	}

	/**
	 * Eight values, two per corner.
	 */
	public RoundingParams setCornerRadii(float[] radii)
	{
		cornerRadii = radii != null && radii.length == 8 ? radii : new float[8];
		return this;
	}

	public float[] getCornerRadii()
	{
		return cornerRadii;
	}

	public RoundingParams setBorder(int color, float width)
	{
		borderColor = color;
		borderWidth = width;
		return this;
	}

	public boolean isRounded()
	{
		if (circle || borderWidth > 0) {
			return true;
		}
		for (float r : cornerRadii) {
			if (r > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The outline of rect: the largest centred circle, or the rounded rect.
	 */
	public Path buildPath(RectF rect)
	{
		Path path = new Path();
		if (circle) {
			path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
		}
		return path;
	}

	public void drawBorder(Canvas canvas, RectF rect)
	{
		if (borderWidth <= 0) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		RectF inner = new RectF(rect);
		inner.inset(borderWidth / 2, borderWidth / 2);
		canvas.drawPath(buildPath(inner), paint);
	}
}
