// Stand-in for the app's embedded image library: frees a bitmap once its image is closed.
package com.welvavan.image.base.imagepipeline.bitmaps;

import android.graphics.Bitmap;

public class SimpleBitmapReleaser
{
	private static final SimpleBitmapReleaser INSTANCE = new SimpleBitmapReleaser();

	public static SimpleBitmapReleaser getInstance()
	{
		return INSTANCE;
	}

	public void release(Bitmap bitmap)
	{
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
