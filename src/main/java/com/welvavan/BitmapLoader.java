/*
 * Declares a loader that turns a URL string into a Bitmap.
 */
package com.welvavan;

import android.graphics.Bitmap;

public interface BitmapLoader {
	public Bitmap loadBitmap(String url);
}
