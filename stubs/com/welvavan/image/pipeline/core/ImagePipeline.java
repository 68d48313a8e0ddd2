// Stand-in for the app's embedded image library: fetches images and decodes them with
// BitmapFactory (or a configured custom decoder), on background threads. A request is served from
// the bitmap memory cache, else from the encoded bytes in memory or (http/https only) on disk, else
// fetched: http/https through the configured network fetcher (HttpURLConnection when there is none),
// file, content, android.resource, asset, res and data uris through the platform; local videos give
// their thumbnail. Results go to data sources, whose subscribers are called on their own executors.
package com.welvavan.image.pipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.webkit.MimeTypeMap;

import com.welvavan.framework.base.datasource.AbstractDataSource;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.image.ImageLog;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.cache.disk.DiskCacheConfig;
import com.welvavan.image.base.cache.disk.FileCache;
import com.welvavan.image.base.imagepipeline.cache.CountingMemoryCache;
import com.welvavan.image.base.imagepipeline.cache.MemoryCacheParams;
import com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions;
import com.welvavan.image.base.imagepipeline.common.ResizeOptions;
import com.welvavan.image.base.imagepipeline.image.CloseableAnimatedImage;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.base.imagepipeline.image.EncodedImage;
import com.welvavan.image.base.imagepipeline.image.ImmutableQualityInfo;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.pipeline.cache.CacheKeyFactory;
import com.welvavan.image.pipeline.cache.CacheStatsTracker;
import com.welvavan.image.pipeline.decoder.ImageDecoder;
import com.welvavan.image.pipeline.listener.RequestListener;
import com.welvavan.image.pipeline.memory.BitmapCounter;
import com.welvavan.image.pipeline.producers.Consumer;
import com.welvavan.image.pipeline.producers.NetworkFetcher;
import com.welvavan.image.pipeline.producers.ProducerContext;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.image.pipeline.request.ImageRequest.RequestLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ImagePipeline
{
	/**
	 * Longest side a decoded bitmap may have, so it can still be drawn.
	 */
	private static final int MAX_SIDE = 4096;
	private static final AtomicLong requestIds = new AtomicLong();

	private final ImagePipelineConfig config;
	private final Context context;
	private final CacheStatsTracker stats;
	private final Set<RequestListener> listeners;
	private final CountingMemoryCache<CacheKey, CloseableImage> bitmapCache;
	private final LruCache<CacheKey, byte[]> encodedCache;
	private final FileCache fileCache;
	private final int maxEncodedEntry;
	private final CacheKeyFactory cacheKeyFactory = new CacheKeyFactory();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Without a config (pipeline not initialized) only memory caches are used, and uris that need a
	 * context fail.
	 */
	ImagePipeline(ImagePipelineConfig config)
	{
		this.config = config;
		context = config == null ? null : config.context;
		stats = config == null ? null : config.statsTracker;
		listeners = config == null || config.requestListeners == null ? Collections.<RequestListener>emptySet() : config.requestListeners;
		MemoryCacheParams bitmapParams = config != null && config.bitmapCacheParams != null ? config.bitmapCacheParams.get() : defaultParams(8);
		bitmapCache = new CountingMemoryCache<>(bitmapParams, stats, new BitmapCounter(bitmapParams.maxCacheEntries,
				bitmapParams.maxCacheSize, config != null && config.bitmapCounterTracker != null ? config.bitmapCounterTracker.get() : null));
		MemoryCacheParams encodedParams = config != null && config.encodedCacheParams != null ? config.encodedCacheParams.get() : defaultParams(32);
		maxEncodedEntry = encodedParams.maxCacheEntrySize;
		encodedCache = new LruCache<CacheKey, byte[]>(Math.max(1, encodedParams.maxCacheSize))
		{
			@Override
			protected int sizeOf(CacheKey key, byte[] value)
			{
				return value.length;
			}
		};
		if (config != null) {
			ImageLog.setMinimumLoggingLevel(config.debuggable ? 0 : Log.INFO);
			fileCache = new FileCache(config.mainDiskCacheConfig != null ? config.mainDiskCacheConfig
					: DiskCacheConfig.newBuilder(context).build());
			if (config.memoryTrimRegistry != null) {
				config.memoryTrimRegistry.register(new Runnable()
				{
					@Override
					public void run()
					{
						clearMemoryCaches();
					}
				});
			}
		} else {
			fileCache = null;
		}
		if (stats != null) {
			stats.registerBitmapMemoryCache(bitmapCache);
		}
	}

	private static MemoryCacheParams defaultParams(int heapShare)
	{
		int max = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / heapShare);
		return new MemoryCacheParams(max, 256, max, 256, max / 4);
	}

	CountingMemoryCache<CacheKey, CloseableImage> getBitmapMemoryCache()
	{
		return bitmapCache;
	}

	FileCache getMainFileCache()
	{
		return fileCache;
	}

	public CacheKeyFactory getCacheKeyFactory()
	{
		return cacheKeyFactory;
	}

	public void clearMemoryCaches()
	{
		bitmapCache.clear();
		encodedCache.evictAll();
	}

	public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext)
	{
		return fetchDecodedImage(request, callerContext, RequestLevel.FULL_FETCH);
	}

	/**
	 * The result is the decoded image; null (with a finished source) when the image is not found
	 * down to the level allowed.
	 */
	public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext, RequestLevel level)
	{
		return new Request<CloseableReference<CloseableImage>>(request, level, true).start();
	}

	/**
	 * Fetches and decodes into the bitmap memory cache; the source finishes with a null result.
	 */
	public DataSource<Void> prefetchToBitmapCache(ImageRequest request, Object callerContext)
	{
		return new Request<Void>(request, RequestLevel.FULL_FETCH, true).start();
	}

	/**
	 * Fetches into the disk cache without decoding; the source finishes with a null result.
	 */
	public DataSource<Void> prefetchToDiskCache(ImageRequest request, Object callerContext)
	{
		return new Request<Void>(request, RequestLevel.FULL_FETCH, false).start();
	}

	private static boolean isNetwork(Uri uri)
	{
		return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
	}

	private class Request<T> extends AbstractDataSource<T> implements Consumer<EncodedImage>, NetworkFetcher.Callback
	{
		private final ImageRequest request;
		private final RequestLevel level;
		private final boolean decode;
		private final ProducerContext producerContext;

		Request(ImageRequest request, RequestLevel level, boolean decode)
		{
			this.request = request;
			this.level = level;
			this.decode = decode;
			producerContext = new ProducerContext(String.valueOf(requestIds.getAndIncrement()), request);
		}

		Request<T> start()
		{
			for (RequestListener l : listeners) {
				l.onRequestStart(request, producerContext.getId());
			}
			if (decode) {
				CacheKey key = cacheKeyFactory.getPostprocessedBitmapCacheKey(request, null);
				CloseableReference<CloseableImage> cached = bitmapCache.get(key);
				if (stats != null) {
					if (cached != null) {
						stats.onBitmapCacheHit(key);
					} else {
						stats.onBitmapCacheMiss();
					}
				}
				if (cached != null || level == RequestLevel.BITMAP_MEMORY_CACHE) {
					finish(cached);
					return this;
				}
			}
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					load();
				}
			});
			return this;
		}

		private void load()
		{
			try {
				if (isClosed()) {
					return;
				}
				Uri uri = request.getSourceUri();
				CacheKey key = cacheKeyFactory.getEncodedCacheKey(request, null);
				byte[] bytes = encodedCache.get(key);
				if (bytes == null && isNetwork(uri) && fileCache != null) {
					BinaryResource resource = fileCache.getResource(key);
					if (resource != null) {
						bytes = readAll(resource.openStream(), (int) resource.size());
					}
					if (stats != null) {
						if (resource != null) {
							stats.onDiskCacheHit();
						} else {
							stats.onDiskCacheMiss();
						}
					}
				}
				if (bytes != null) {
					onBytes(bytes, false);
				} else if (level != RequestLevel.FULL_FETCH) {
					finish(null);
				} else if (isNetwork(uri)) {
					fetchNetwork(uri);
				} else if (isVideo(uri)) {
					Bitmap thumbnail = config == null || config.videoThumbnailFetcher == null ? null
							: config.videoThumbnailFetcher.loadBitmap(uri.toString());
					if (thumbnail == null) {
						throw new IOException("no thumbnail for " + uri);
					}
					finishImage(new CloseableStaticBitmap(postprocess(thumbnail), null, ImmutableQualityInfo.FULL_QUALITY, 0));
				} else {
					onBytes(readAll(open(uri), -1), false);
				}
			} catch (Throwable t) {
				fail(t);
			}
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		private void fetchNetwork(Uri uri) throws IOException
		{
			NetworkFetcher fetcher = config == null ? null : config.networkFetcher;
			if (fetcher != null) {
				fetcher.fetch(fetcher.createFetchState(this, producerContext), this);
				return;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				int code = connection.getResponseCode();
				if (code / 100 != 2) {
					throw new IOException("Image URL " + uri + " returned HTTP code " + code);
				}
				onResponse(connection.getInputStream(), connection.getContentLength());
			} finally {
				connection.disconnect();
			}
		}

		private boolean isVideo(Uri uri)
		{
			if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
				return false;
			}
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
			return type != null && type.startsWith("video/");
		}

		private InputStream open(Uri uri) throws IOException
		{
			String scheme = uri.getScheme();
			if (scheme == null || "file".equals(scheme)) {
				return new FileInputStream(uri.getPath());
			}
			if ("data".equals(scheme)) {
				String text = uri.toString();
				return new ByteArrayInputStream(Base64.decode(text.substring(text.indexOf(',') + 1), Base64.DEFAULT));
			}
			if (context == null) {
				throw new IOException("image pipeline not initialized, cannot open " + uri);
			}
			if ("asset".equals(scheme)) {
				return context.getAssets().open(uri.getPath().substring(1));
			}
			if ("res".equals(scheme)) {
				return context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
			}
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				throw new IOException("cannot open " + uri);
			}
			return in;
		}

		/**
		 * Reads to the end, reporting progress when the length is known.
		 */
		private byte[] readAll(InputStream in, int length) throws IOException
		{
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 16384);
				byte[] buffer = new byte[16384];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (isClosed()) {
						throw new IOException("cancelled");
					}
					out.write(buffer, 0, n);
					if (length > 0) {
						onProgressUpdate(Math.min(0.99f, out.size() / (float) length));
					}
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		}

		private void onBytes(byte[] bytes, boolean fetched) throws IOException
		{
			CacheKey key = cacheKeyFactory.getEncodedCacheKey(request, null);
			if (fetched && fileCache != null) {
				try {
					fileCache.insert(key, bytes);
				} catch (IOException e) {
					// the image is still shown, only not kept on disk
				}
			}
			if (bytes.length <= maxEncodedEntry) {
				encodedCache.put(key, bytes);
			}
			if (!decode) {
				finish(null);
				return;
			}
			ImageDecodeOptions options = request.getImageDecodeOptions();
			ImageDecoder custom = config == null || config.decoderConfig == null ? null : config.decoderConfig.findDecoder(bytes);
			CloseableImage image;
			if (custom != null) {
				image = custom.decode(new EncodedImage(bytes), bytes.length, ImmutableQualityInfo.FULL_QUALITY, options);
			} else {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
				boolean gif = bytes.length > 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
				if (gif && !options.forceStaticImage && !options.decodePreviewFrame && Build.VERSION.SDK_INT >= 28
						&& request.getPostprocessor() == null) {
					image = new CloseableAnimatedImage(bytes, bounds.outWidth, bounds.outHeight);
				} else {
					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					decodeOptions.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, options);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
					image = bitmap == null ? null
							: new CloseableStaticBitmap(postprocess(bitmap), null, ImmutableQualityInfo.FULL_QUALITY, rotation(bytes));
				}
			}
			if (image == null) {
				throw new IOException("cannot decode " + request.getSourceUri());
			}
			finishImage(image);
		}

		private int sampleSize(int width, int height, ImageDecodeOptions options)
		{
			int sample = 1;
			ResizeOptions resize = request.getResizeOptions();
			if (resize != null && options.downsampleEnabled && (config == null || config.downsampleEnabled)) {
				while (width / (sample * 2) >= resize.width && height / (sample * 2) >= resize.height) {
					sample *= 2;
				}
			}
			while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
				sample *= 2;
			}
			return sample;
		}

		private Bitmap postprocess(Bitmap bitmap)
		{
			return request.getPostprocessor() == null ? bitmap : request.getPostprocessor().process(bitmap);
		}

		/**
		 * The forced rotation, else the EXIF orientation, else 0.
		 */
		private int rotation(byte[] bytes)
		{
			if (request.getRotationAngle() >= 0) {
				return request.getRotationAngle();
			}
			try {
				int o = new ExifInterface(new ByteArrayInputStream(bytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			} catch (Throwable e) {
				return 0;
			}
		}

		private void finishImage(CloseableImage image)
		{
			bitmapCache.cache(cacheKeyFactory.getPostprocessedBitmapCacheKey(request, null), image);
			if (stats != null) {
				stats.onBitmapCachePut();
			}
			finish(decode ? CloseableReference.of(image) : null);
		}

		@SuppressWarnings("unchecked")
		private void finish(Object result)
		{
			if (setResult((T) result, true)) {
				for (RequestListener l : listeners) {
					l.onRequestSuccess(request, producerContext.getId());
				}
			}
		}

		private void fail(Throwable t)
		{
			if (setFailure(t)) {
				for (RequestListener l : listeners) {
					l.onRequestFailure(request, producerContext.getId(), t);
				}
			}
		}

		@Override
		public boolean close()
		{
			boolean unfinished = !isFinished();
			if (!super.close()) {
				return false;
			}
			if (unfinished) {
				producerContext.cancel();
				for (RequestListener l : listeners) {
					l.onRequestCancellation(producerContext.getId());
				}
			}
			return true;
		}

		@Override
		public void onProgressUpdate(float progress)
		{
			setProgress(progress);
		}

		@Override
		public void onResponse(InputStream response, int responseLength) throws IOException
		{
			try {
				onBytes(readAll(response, responseLength), true);
			} catch (IOException e) {
				throw e;
			} catch (Throwable t) {
				fail(t);
			}
		}

		@Override
		public void onFailure(Throwable throwable)
		{
			fail(throwable);
		}

		@Override
		public void onCancellation()
		{
			fail(new IOException("cancelled"));
		}
	}
}
