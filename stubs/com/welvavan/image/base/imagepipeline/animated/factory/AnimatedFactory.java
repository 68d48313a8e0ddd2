// Stand-in for the app's embedded image library: gives the factory of drawables for animated images.
package com.welvavan.image.base.imagepipeline.animated.factory;

import android.content.Context;

public class AnimatedFactory
{
	public AnimatedDrawableFactory getAnimatedDrawableFactory(Context context)
	{
		return new AnimatedDrawableFactory();
	}
}
