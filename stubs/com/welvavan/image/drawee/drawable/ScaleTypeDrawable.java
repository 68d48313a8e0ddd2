// Stand-in for the app's embedded image library: draws its child in its bounds the way an ImageView
// scale type would, rounded (corners or circle, border) when given rounding params: the outline
// follows the part of the image that shows, so a cropped image gets the view's corners.
package com.welvavan.image.drawee.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welvavan.image.drawee.generic.RoundingParams;

public class ScaleTypeDrawable extends ForwardingDrawable
{
	private ScalingUtils.ScaleType scaleType;
	private final Matrix matrix = new Matrix();
	private boolean useMatrix;
	private RoundingParams rounding;

	public ScaleTypeDrawable(Drawable drawable, ScalingUtils.ScaleType scaleType)
	{
		super(drawable);
		this.scaleType = scaleType;
		onChildChanged();
	}

	public void setScaleType(ScalingUtils.ScaleType scaleType)
	{
		this.scaleType = scaleType;
		onChildChanged();
		invalidateSelf();
	}

	public ScalingUtils.ScaleType getScaleType()
	{
		return scaleType;
	}

	/**
	 * Shared params, read at each draw; null draws the child as it is.
	 */
	public void setRoundingParams(RoundingParams rounding)
	{
		this.rounding = rounding;
		invalidateSelf();
	}

	/**
	 * A child without a size of its own, or FIT_XY, fills the bounds; any other child is drawn at its
	 * size through the scale type's matrix.
	 */
	@Override
	protected void onChildChanged()
	{
		Drawable child = getCurrent();
		if (child == null) {
			return;
		}
		Rect bounds = getBounds();
		int w = child.getIntrinsicWidth();
		int h = child.getIntrinsicHeight();
		useMatrix = scaleType != null && scaleType != ScalingUtils.ScaleType.FIT_XY && w > 0 && h > 0;
		if (!useMatrix) {
			child.setBounds(bounds);
			return;
		}
		child.setBounds(0, 0, w, h);
		ScalingUtils.getTransform(matrix, bounds, w, h, scaleType);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Drawable child = getCurrent();
		if (child == null) {
			return;
		}
		RoundingParams r = rounding;
		if (r == null || !r.isRounded()) {
			drawChild(canvas, child);
			return;
		}
		RectF shown = new RectF(child.getBounds());
		if (useMatrix) {
			matrix.mapRect(shown);
		}
		if (!shown.intersect(new RectF(getBounds()))) {
			return;
		}
		Path path = r.buildPath(shown);
		Bitmap bitmap = child instanceof BitmapDrawable ? ((BitmapDrawable) child).getBitmap() : null;
		if (bitmap != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix local = new Matrix();
			local.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(child.getBounds()), Matrix.ScaleToFit.FILL);
			if (useMatrix) {
				local.postConcat(matrix);
			}
			shader.setLocalMatrix(local);
			paint.setShader(shader);
			paint.setAlpha(alpha);
			paint.setColorFilter(colorFilter);
			canvas.drawPath(path, paint);
		} else {
			int save = canvas.save();
			canvas.clipPath(path);
			drawChild(canvas, child);
			canvas.restoreToCount(save);
		}
		r.drawBorder(canvas, shown);
	}

	private void drawChild(Canvas canvas, Drawable child)
	{
		if (!useMatrix) {
			child.draw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.clipRect(getBounds());
		canvas.concat(matrix);
		child.draw(canvas);
		canvas.restoreToCount(save);
	}
}
