package com.welvavan.framework.base.http.datasource.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.welvavan.framework.base.utils.AppUtils;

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

	private final BitmapLruCache memoryCache;

	public ImageCache(int maxSizeKb)
	{
		memoryCache = new BitmapLruCache(this, Math.max(1, maxSizeKb));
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

	private static class BitmapLruCache
		extends LruCache<String, Bitmap>
	{
		final ImageCache owner;

		BitmapLruCache(ImageCache owner, int maxSizeKb)
		{
			super(maxSizeKb);
			this.owner = owner;
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
		{
			onEntryRemoved(evicted, key, oldValue, newValue);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap)
		{
			return entrySize(key, bitmap);
		}

		// 以KB为单位计算大小，至少为1
		@TargetApi(12)
		protected int entrySize(String key, Bitmap bitmap)
		{
			// Sizes are in KB, so the constructor's limit is in KB too; 40000 bytes counts as 39.
			int size = ImageCache.getBitmapSize(bitmap) / 1024;
			if (size == 0) {
				// Bitmaps under 1 KB still count as 1, so no entry is free.
				return 1;
			}
			return size;
		}

		// 被移除的位图以软引用保留，供复用
		protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
		{
			// Runs on replacement and explicit removal as well as eviction; the bitmap is not recycled
			// here.
			if (AppUtils.isBitmapReuseSupported()) {
				this.owner.softReferences.add(new SoftReference<>(oldValue));
			}
		}
	}
}
