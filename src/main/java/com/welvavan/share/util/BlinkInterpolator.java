package com.welvavan.share.util;

import android.view.animation.Interpolator;

/**
 * For a blinking fade: stays near the start value most of the cycle and changes quickly at its end.
 */
public class BlinkInterpolator implements Interpolator
{
	@Override
	public float getInterpolation(float input)
	{
		return input * input * input;
	}
}
