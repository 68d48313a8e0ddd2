/*
 * Maps progress to an exponential ease-in-out curve, slow at both ends; input 0.5 gives 0.5.
 */
package com.welvavan.share.util;

import android.view.animation.Interpolator;

public class ExponentialInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {  
		t = t / (1.0f / 2); 
		if (t < 1) 
			return (float)(1.0f / 2 * Math.pow(2, 10 * (t - 1))); 
		return (float)(1.0f / 2 * (-Math.pow(2, -10 * (t - 1)) + 2));
	}
}
