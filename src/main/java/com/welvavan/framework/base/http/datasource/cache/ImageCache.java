package com.welvavan.framework.base.http.datasource.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Memory cache of the toolbox image loader: bitmaps by key, sized in KB, least recently used out
 * first. Bitmaps pushed out are kept softly in softReferences, for reuse where bitmap reuse is
 * supported.
 */
public class ImageCache
{
	final Set<SoftReference<Bitmap>> softReferences = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

	private final ImageCache$1 memoryCache;

	public ImageCache(int maxSizeKb)
	{
		memoryCache = new ImageCache$1(this, Math.max(1, maxSizeKb));
	}

	public static int getBitmapSize(Bitmap bitmap)
	{
		return bitmap == null ? 0 : bitmap.getByteCount();
	}

	public Bitmap getBitmap(String key)
	{
		return key == null ? null : memoryCache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap)
	{
		if (key != null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	public void clear()
	{
		memoryCache.evictAll();
		softReferences.clear();
	}
}
