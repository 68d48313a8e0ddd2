// Stand-in for the app's embedded image library: wraps drawables with a scale type or rounding.
package com.welvavan.image.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welvavan.image.drawee.drawable.RoundedBitmapDrawable;
import com.welvavan.image.drawee.drawable.ScaleTypeDrawable;
import com.welvavan.image.drawee.drawable.ScalingUtils;

public class WrappingUtils
{
	/**
	 * The drawable itself when it or the scale type is null.
	 */
	public static Drawable maybeWrapWithScaleType(Drawable drawable, ScalingUtils.ScaleType scaleType)
	{
		return drawable == null || scaleType == null ? drawable : new ScaleTypeDrawable(drawable, scaleType);
	}

	public static Drawable maybeWrapWithScaleType(Drawable drawable, ImageView.ScaleType scaleType)
	{
		return maybeWrapWithScaleType(drawable, ScalingUtils.fromImageViewScaleType(scaleType));
	}

	/**
	 * Rounds the drawable with the (shared) params: a bitmap is drawn rounded, anything else clipped
	 * to the outline. Null params leave it as it is.
	 */
	public static Drawable applyRounding(RoundingParams params, Resources res, Drawable drawable)
	{
		if (params == null || drawable == null) {
			return drawable;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			RoundedBitmapDrawable rounded = new RoundedBitmapDrawable(res, ((BitmapDrawable) drawable).getBitmap());
			rounded.setRoundingParams(params);
			return rounded;
		}
		ScaleTypeDrawable clipped = new ScaleTypeDrawable(drawable, null);
		clipped.setRoundingParams(params);
		return clipped;
	}
}
