// Stand-in for the app's embedded image library: what a drawee view draws: a placeholder, the
// actual image and a failure image, each in its own scale type, rounded by the rounding params,
// switched with a fade.
package com.welvavan.image.drawee.generic;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.welvavan.image.drawee.drawable.FadeDrawable;
import com.welvavan.image.drawee.drawable.RootDrawable;
import com.welvavan.image.drawee.drawable.ScaleTypeDrawable;
import com.welvavan.image.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy
{
	private static final int PLACEHOLDER = 0;
	private static final int ACTUAL = 1;
	private static final int FAILURE = 2;

	private final Resources resources;
	private final ScaleTypeDrawable[] layers = new ScaleTypeDrawable[3];
	private final FadeDrawable fade;
	private final RootDrawable root;
	private RoundingParams roundingParams;

	GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder)
	{
		resources = builder.resources;
		layers[PLACEHOLDER] = new ScaleTypeDrawable(null, ScalingUtils.ScaleType.CENTER_INSIDE);
		layers[ACTUAL] = new ScaleTypeDrawable(new ColorDrawable(0), ScalingUtils.ScaleType.CENTER_CROP);
		layers[FAILURE] = new ScaleTypeDrawable(null, ScalingUtils.ScaleType.CENTER_INSIDE);
		fade = new FadeDrawable(new Drawable[]{layers[PLACEHOLDER], layers[ACTUAL], layers[FAILURE]});
		fade.setFadeDuration(builder.fadeDuration);
		root = new RootDrawable(fade);
		setRoundingParams(builder.roundingParams);
	}

	public Drawable getTopLevelDrawable()
	{
		return root;
	}

	private void show(int layer, boolean immediate)
	{
		fade.beginBatch();
		for (int i = 0; i < layers.length; i++) {
			if (i == layer) {
				fade.showLayer(i);
			} else {
				fade.hideLayer(i);
			}
		}
		if (immediate) {
			fade.finishFade();
		}
		fade.endBatch();
	}

	/**
	 * Back to the placeholder, without the image.
	 */
	public void reset()
	{
		layers[ACTUAL].setCurrent(new ColorDrawable(0));
		show(PLACEHOLDER, true);
	}

	/**
	 * Shows the image, faded in unless immediate (an image from memory). progress is that of the
	 * request when the image came.
	 */
	public void setImage(Drawable drawable, float progress, boolean immediate)
	{
		layers[ACTUAL].setCurrent(drawable);
		show(ACTUAL, immediate);
	}

	/**
	 * The failure image, or the placeholder when there is none.
	 */
	public void setFailure(Throwable throwable)
	{
		show(layers[FAILURE].getCurrent() != null ? FAILURE : PLACEHOLDER, false);
	}

	public void setActualImageScaleType(ScalingUtils.ScaleType scaleType)
	{
		layers[ACTUAL].setScaleType(scaleType);
	}

	public void setActualImageColorFilter(ColorFilter filter)
	{
		layers[ACTUAL].setColorFilter(filter);
	}

	public void setPlaceholderImage(int resId, ScalingUtils.ScaleType scaleType)
	{
		layers[PLACEHOLDER].setCurrent(resources.getDrawable(resId));
		layers[PLACEHOLDER].setScaleType(scaleType);
	}

	public void setFailureImage(int resId, ScalingUtils.ScaleType scaleType)
	{
		layers[FAILURE].setCurrent(resources.getDrawable(resId));
		layers[FAILURE].setScaleType(scaleType);
	}

	public void setFadeDuration(int durationMs)
	{
		fade.setFadeDuration(durationMs);
	}

	public RoundingParams getRoundingParams()
	{
		return roundingParams;
	}

	/**
	 * All three layers are rounded with these params, read at each draw.
	 */
	public void setRoundingParams(RoundingParams params)
	{
		roundingParams = params;
		for (ScaleTypeDrawable layer : layers) {
			layer.setRoundingParams(params);
		}
	}
}
