// Stand-in for the app's embedded image library: changes a decoded bitmap before it is cached and
// shown (blur, ...).
package com.welvavan.image.pipeline.request;

import android.graphics.Bitmap;

public interface Postprocessor
{
	/**
	 * Returns the processed bitmap, which may be the source itself.
	 */
	Bitmap process(Bitmap source);

	/**
	 * Part of the cache key of the processed bitmap.
	 */
	String getName();
}
