// Stand-in for the app's embedded image library: the pipeline's settings (caches, fetcher, custom
// decoders, listeners), read once when the pipeline is built.
package com.welvavan.image.pipeline.core;

import android.content.Context;

import com.welvavan.BitmapLoader;
import com.welvavan.MemoryTrimRegistry;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.image.base.cache.disk.DiskCacheConfig;
import com.welvavan.image.base.imagepipeline.cache.MemoryCacheParams;
import com.welvavan.image.pipeline.cache.CacheStatsTracker;
import com.welvavan.image.pipeline.decoder.ImageDecoderConfig;
import com.welvavan.image.pipeline.listener.RequestListener;
import com.welvavan.image.pipeline.memory.BitmapCounterTracker;
import com.welvavan.image.pipeline.producers.NetworkFetcher;

import java.util.Collections;
import java.util.Set;

public class ImagePipelineConfig
{
	final Context context;
	final Provider<BitmapCounterTracker> bitmapCounterTracker;
	final Provider<MemoryCacheParams> bitmapCacheParams;
	final Provider<MemoryCacheParams> encodedCacheParams;
	final MemoryTrimRegistry memoryTrimRegistry;
	final DiskCacheConfig mainDiskCacheConfig;
	final boolean debuggable;
	final boolean downsampleEnabled;
	final CacheStatsTracker statsTracker;
	final ImageDecoderConfig decoderConfig;
	final NetworkFetcher<?> networkFetcher;
	final Set<RequestListener> requestListeners;
	final BitmapLoader videoThumbnailFetcher;

	private ImagePipelineConfig(Builder b)
	{
		context = b.context.getApplicationContext() != null ? b.context.getApplicationContext() : b.context;
		bitmapCounterTracker = b.bitmapCounterTracker;
		bitmapCacheParams = b.bitmapCacheParams;
		encodedCacheParams = b.encodedCacheParams;
		memoryTrimRegistry = b.memoryTrimRegistry;
		mainDiskCacheConfig = b.mainDiskCacheConfig;
		debuggable = b.debuggable;
		downsampleEnabled = b.downsampleEnabled;
		statsTracker = b.statsTracker;
		decoderConfig = b.decoderConfig;
		networkFetcher = b.networkFetcher;
		requestListeners = b.requestListeners;
		videoThumbnailFetcher = b.videoThumbnailFetcher;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder(context);
	}

	public static class Builder
	{
		private final Context context;
		private Provider<BitmapCounterTracker> bitmapCounterTracker;
		private Provider<MemoryCacheParams> bitmapCacheParams;
		private Provider<MemoryCacheParams> encodedCacheParams;
		private MemoryTrimRegistry memoryTrimRegistry;
		private DiskCacheConfig mainDiskCacheConfig;
		private boolean debuggable;
		private boolean downsampleEnabled;
		private CacheStatsTracker statsTracker;
		private ImageDecoderConfig decoderConfig;
		private NetworkFetcher<?> networkFetcher;
		private Set<RequestListener> requestListeners = Collections.emptySet();
		private BitmapLoader videoThumbnailFetcher;

		private Builder(Context context)
		{
			this.context = context;
		}

		public Builder setBitmapCounterTrackerSupplier(Provider<BitmapCounterTracker> supplier)
		{
			bitmapCounterTracker = supplier;
			return this;
		}

		public Builder setBitmapMemoryCacheParamsSupplier(Provider<MemoryCacheParams> supplier)
		{
			bitmapCacheParams = supplier;
			return this;
		}

		public Builder setEncodedMemoryCacheParamsSupplier(Provider<MemoryCacheParams> supplier)
		{
			encodedCacheParams = supplier;
			return this;
		}

		/**
		 * The memory caches register themselves there and are emptied when memory runs low.
		 */
		public Builder setMemoryTrimmableRegistry(MemoryTrimRegistry registry)
		{
			memoryTrimRegistry = registry;
			return this;
		}

		public Builder setMainDiskCacheConfig(DiskCacheConfig config)
		{
			mainDiskCacheConfig = config;
			return this;
		}

		public Builder setDebuggable(boolean debuggable)
		{
			this.debuggable = debuggable;
			return this;
		}

		/**
		 * Decodes images with a resize size at that size (by powers of two) instead of in full.
		 */
		public Builder setDownsampleEnabled(boolean enabled)
		{
			downsampleEnabled = enabled;
			return this;
		}

		public Builder setImageCacheStatsTracker(CacheStatsTracker tracker)
		{
			statsTracker = tracker;
			return this;
		}

		public Builder setImageDecoderConfig(ImageDecoderConfig config)
		{
			decoderConfig = config;
			return this;
		}

		public Builder setNetworkFetcher(NetworkFetcher<?> fetcher)
		{
			networkFetcher = fetcher;
			return this;
		}

		public Builder setRequestListeners(Set<RequestListener> listeners)
		{
			requestListeners = listeners;
			return this;
		}

		/**
		 * Makes the thumbnails of local video files.
		 */
		public Builder setVideoThumbnailFetcher(BitmapLoader loader)
		{
			videoThumbnailFetcher = loader;
			return this;
		}

		public ImagePipelineConfig build()
		{
			return new ImagePipelineConfig(this);
		}
	}
}
