// Stand-in for the app's embedded image library: hears of cache hits, misses and puts.
package com.welvavan.image.pipeline.cache;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.imagepipeline.cache.CountingMemoryCache;
import com.welvavan.image.base.imagepipeline.cache.MemoryCache;

public interface CacheStatsTracker
{
	void onBitmapCachePut();

	void onBitmapCacheHit(CacheKey cacheKey);

	void onBitmapCacheMiss();

	void onMemoryCachePut();

	void onMemoryCacheHit(CacheKey cacheKey);

	void onMemoryCacheMiss();

	void onStagingAreaHit(CacheKey cacheKey);

	void onStagingAreaMiss();

	void onDiskCacheHit();

	void onDiskCacheMiss();

	void onDiskCacheGetFail();

	void registerBitmapMemoryCache(MemoryCache<?, ?> bitmapMemoryCache);

	void registerEncodedMemoryCache(MemoryCache<?, ?> encodedMemoryCache);

	void onDuplicateBuffer(CountingMemoryCache<?, ?> memoryCache, CacheKey newKey, CacheKey oldKey);
}
