// Stand-in for the app's embedded image library: the bitmap memory cache, least recently used first
// out once the bytes or entries pass the limits of its MemoryCacheParams. An entry larger than the
// per-entry limit is not kept.
package com.welvavan.image.base.imagepipeline.cache;

import android.util.LruCache;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.pipeline.cache.CacheStatsTracker;
import com.welvavan.image.pipeline.memory.BitmapCounter;

public class CountingMemoryCache<K, V extends CloseableImage> implements MemoryCache<K, V>
{
	private final LruCache<K, V> cache;
	private final MemoryCacheParams params;
	private final CacheStatsTracker tracker;
	private final BitmapCounter counter;

	public CountingMemoryCache(MemoryCacheParams params, CacheStatsTracker tracker, BitmapCounter counter)
	{
		this.params = params;
		this.tracker = tracker;
		this.counter = counter;
		cache = new LruCache<K, V>(Math.max(1, params.maxCacheSize))
		{
			@Override
			protected int sizeOf(K key, V value)
			{
				return value.getSizeInBytes();
			}

			@Override
			protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue)
			{
				if (CountingMemoryCache.this.counter != null && oldValue != newValue) {
					CountingMemoryCache.this.counter.decrease(oldValue.getSizeInBytes());
				}
			}
		};
	}

	@Override
	public CloseableReference<V> get(K key)
	{
		return key == null ? null : CloseableReference.of(cache.get(key));
	}

	@Override
	public void cache(K key, V value)
	{
		if (key == null || value == null || value.getSizeInBytes() > params.maxCacheEntrySize) {
			return;
		}
		V old = cache.put(key, value);
		if (old != value && counter != null) {
			counter.increase(value.getSizeInBytes());
		}
		if (old != null && old != value && tracker != null && key instanceof CacheKey) {
			tracker.onDuplicateBuffer(this, (CacheKey) key, (CacheKey) key);
		}
		if (params.maxCacheEntries > 0 && cache.size() > 0) {
			while (cache.snapshot().size() > params.maxCacheEntries) {
				cache.trimToSize(cache.size() - 1);
			}
		}
	}

	@Override
	public void clear()
	{
		cache.evictAll();
	}
}
