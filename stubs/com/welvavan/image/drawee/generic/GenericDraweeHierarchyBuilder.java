// Stand-in for the app's embedded image library: the starting settings of a drawee hierarchy.
package com.welvavan.image.drawee.generic;

import android.content.res.Resources;

public class GenericDraweeHierarchyBuilder
{
	final Resources resources;
	int fadeDuration = 300;
	float desiredAspectRatio;
	RoundingParams roundingParams;

	public GenericDraweeHierarchyBuilder(Resources resources)
	{
		this.resources = resources;
	}

	public GenericDraweeHierarchyBuilder setFadeDuration(int durationMs)
	{
		fadeDuration = durationMs;
		return this;
	}

	public GenericDraweeHierarchyBuilder setDesiredAspectRatio(float ratio)
	{
		desiredAspectRatio = ratio;
		return this;
	}

	/**
	 * Width over height the view keeps; 0 for none.
	 */
	public float getDesiredAspectRatio()
	{
		return desiredAspectRatio;
	}

	public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams params)
	{
		roundingParams = params;
		return this;
	}

	public GenericDraweeHierarchy build()
	{
		return new GenericDraweeHierarchy(this);
	}
}
