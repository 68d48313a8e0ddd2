// Stand-in for the app's embedded image library: a soft blur made cheaply by shrinking the bitmap by
// scale, box-blurring it three times and scaling it back up.
package com.welvavan.image.pipeline.postprocessors;

import android.graphics.Bitmap;

import com.welvavan.image.pipeline.request.Postprocessor;

public class ScaledBlurPostprocessor implements Postprocessor
{
	private final float scale;
	private final int radius;

	public ScaledBlurPostprocessor(float scale, int radius)
	{
		this.scale = scale > 0 && scale <= 1 ? scale : 1;
		this.radius = radius;
	}

	@Override
	public Bitmap process(Bitmap source)
	{
		int w = source.getWidth();
		int h = source.getHeight();
		Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
		Bitmap blurred = BoxBlurPostprocessor.blur(small, 3, Math.max(1, radius / 3));
		return Bitmap.createScaledBitmap(blurred, w, h, true);
	}

	@Override
	public String getName()
	{
		return "ScaledBlur" + scale + "x" + radius;
	}
}
