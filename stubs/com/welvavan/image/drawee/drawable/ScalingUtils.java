// Stand-in for the app's embedded image library: the scale types of its drawables, named and
// computed as ImageView's.
package com.welvavan.image.drawee.drawable;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class ScalingUtils
{
	public enum ScaleType
	{
		FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_INSIDE, CENTER_CROP
	}

	/**
	 * Null stays null; MATRIX, which has no meaning here, becomes FIT_CENTER.
	 */
	public static ScaleType fromImageViewScaleType(ImageView.ScaleType type)
	{
		if (type == null) {
			return null;
		}
		return type == ImageView.ScaleType.MATRIX ? ScaleType.FIT_CENTER : ScaleType.valueOf(type.name());
	}

	/**
	 * The matrix that draws a child of w x h into bounds.
	 */
	public static Matrix getTransform(Matrix out, Rect bounds, int w, int h, ScaleType type)
	{
		float bw = bounds.width();
		float bh = bounds.height();
		out.reset();
		switch (type) {
			case FIT_START:
			case FIT_CENTER:
			case FIT_END:
				Matrix.ScaleToFit fit = type == ScaleType.FIT_START ? Matrix.ScaleToFit.START
						: type == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
				out.setRectToRect(new RectF(0, 0, w, h), new RectF(bounds), fit);
				return out;
			case CENTER:
				out.setTranslate(bounds.left + Math.round((bw - w) / 2), bounds.top + Math.round((bh - h) / 2));
				return out;
			case CENTER_INSIDE: {
				float s = Math.min(1f, Math.min(bw / w, bh / h));
				out.setScale(s, s);
				out.postTranslate(bounds.left + Math.round((bw - w * s) / 2), bounds.top + Math.round((bh - h * s) / 2));
				return out;
			}
			case CENTER_CROP: {
				float s = Math.max(bw / w, bh / h);
				out.setScale(s, s);
				out.postTranslate(bounds.left + Math.round((bw - w * s) / 2), bounds.top + Math.round((bh - h * s) / 2));
				return out;
			}
			default:
				out.setRectToRect(new RectF(0, 0, w, h), new RectF(bounds), Matrix.ScaleToFit.FILL);
				return out;
		}
	}
}
