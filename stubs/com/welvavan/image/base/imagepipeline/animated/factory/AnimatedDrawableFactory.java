// Stand-in for the app's embedded image library: turns an animated image (GIF) into a drawable that
// plays it, through the platform's ImageDecoder (Android 9 and later).
package com.welvavan.image.base.imagepipeline.animated.factory;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.welvavan.image.base.imagepipeline.image.CloseableAnimatedImage;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;

import java.nio.ByteBuffer;

public class AnimatedDrawableFactory
{
	/**
	 * Null when the image is not animated or cannot be decoded.
	 */
	public Drawable create(CloseableImage image)
	{
		if (!(image instanceof CloseableAnimatedImage) || Build.VERSION.SDK_INT < 28) {
			return null;
		}
		try {
			ImageDecoder.Source source = ImageDecoder.createSource(ByteBuffer.wrap(((CloseableAnimatedImage) image).getData()));
			return ImageDecoder.decodeDrawable(source);
		} catch (Exception e) {
			return null;
		}
	}
}
