/*
 * Plugs into the image pipeline as its CacheStatsTracker but records nothing: every hit, miss,
 * put, failure and registration callback has an empty body. The one callback with an effect is
 * onDuplicateBuffer, which logs a warning naming the cache and both keys.
 */
package com.welvavan.statistics;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.imagepipeline.cache.CountingMemoryCache;
import com.welvavan.image.base.imagepipeline.cache.MemoryCache;
import com.welvavan.image.pipeline.cache.CacheStatsTracker;
import com.welvavan.logger.Logger;

public class ImageCacheStatsTracker implements CacheStatsTracker {
    public static final String TAG = "ImageCacheStatsTracker";

    private static ImageCacheStatsTracker instance = null;

    private ImageCacheStatsTracker() {

    }

    /**
     * Synchronized so that threads calling this at the same time on first use still get a single
     * instance, created lazily on the first call.
     */
    public static synchronized ImageCacheStatsTracker getInstance() {
        if (instance == null) {
            instance = new ImageCacheStatsTracker();
        }

        return instance;
    }

    @Override
    public void onBitmapCachePut() {
    }

    @Override
    public void onBitmapCacheHit(CacheKey cacheKey) {
    }

    @Override
    public void onBitmapCacheMiss() {
    }

    @Override
    public void onMemoryCachePut() {
    }

    @Override
    public void onMemoryCacheHit(CacheKey cacheKey) {
    }

    @Override
    public void onMemoryCacheMiss() {
    }

    @Override
    public void onStagingAreaHit(CacheKey cacheKey) {
    }

    @Override
    public void onStagingAreaMiss() {
    }

    @Override
    public void onDiskCacheHit() {
    }

    @Override
    public void onDiskCacheMiss() {
    }

    @Override
    public void onDiskCacheGetFail() {
    }

    @Override
    public void registerBitmapMemoryCache(MemoryCache<?, ?> bitmapMemoryCache) {
    }

    @Override
    public void registerEncodedMemoryCache(MemoryCache<?, ?> encodedMemoryCache) {
    }

    @Override
    public void onDuplicateBuffer(CountingMemoryCache<?, ?> memoryCache, CacheKey newKey, CacheKey oldKey) {
        // The message relies on the toString of the cache and of both CacheKey objects.
        Logger.w(TAG, "duplicate buffer in [ " + memoryCache + " ] : " + newKey + " , old " + oldKey);
    }
}
