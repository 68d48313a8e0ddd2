package com.welvavan;

import android.graphics.Bitmap;
import android.net.Uri;

import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.http.datasource.cache.ImageCache;
import com.welvavan.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.image.base.imagepipeline.common.ResizeOptions;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads network images for the image views of the http toolbox: a bitmap already in its memory
 * cache comes back at once; any other is fetched and decoded (at most at the given size) through
 * the image pipeline and delivered on the main thread. Requests can be paused by tag, for example
 * while a list flings.
 */
public class ImageLoader
{
	public interface ImageListener
	{
		/**
		 * isImmediate is true when called from get() itself: with the cached bitmap, or with none,
		 * so the view can show its placeholder.
		 */
		void onResponse(ImageContainer response, boolean isImmediate);

		void onErrorResponse(VolleyError error);

		/**
		 * Download progress in hundredths: progress out of total (100).
		 */
		void onProgress(long total, long progress);
	}

	public class ImageContainer
	{
		private final Uri uri;
		private final String cacheKey;
		private Bitmap bitmap;
		private ImageListener listener;
		private DataSource<CloseableReference<CloseableImage>> source;

		ImageContainer(Uri uri, String cacheKey, Bitmap bitmap, ImageListener listener)
		{
			this.uri = uri;
			this.cacheKey = cacheKey;
			this.bitmap = bitmap;
			this.listener = listener;
		}

		public Bitmap getBitmap()
		{
			return bitmap;
		}

		public Uri getUri()
		{
			return uri;
		}

		/**
		 * Stops the request; the listener hears nothing more.
		 */
		public void cancel()
		{
			listener = null;
			if (source != null) {
				source.close();
			}
		}

		private void onResult(DataSource<CloseableReference<CloseableImage>> dataSource)
		{
			CloseableReference<CloseableImage> ref = dataSource.getResult();
			CloseableImage image = ref == null ? null : ref.get();
			if (!(image instanceof CloseableStaticBitmap)) {
				onError(new VolleyError("no image at " + uri));
				return;
			}
			bitmap = ((CloseableStaticBitmap) image).getUnderlyingBitmap();
			cache.putBitmap(cacheKey, bitmap);
			if (listener != null) {
				listener.onResponse(this, false);
			}
		}

		private void onError(VolleyError error)
		{
			if (listener != null) {
				listener.onErrorResponse(error);
			}
		}
	}

	private final ImageCache cache = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 16));
	private final Set<Object> pausedTags = Collections.synchronizedSet(new HashSet<Object>());

	/**
	 * maxWidth and maxHeight of 0 (or either of them) decode at the image's own size.
	 */
	public ImageContainer get(Uri uri, ImageListener listener, int maxWidth, int maxHeight)
	{
		String key = uri + "#" + maxWidth + "x" + maxHeight;
		Bitmap cached = cache.getBitmap(key);
		final ImageContainer container = new ImageContainer(uri, key, cached, listener);
		listener.onResponse(container, true);
		if (cached != null) {
			return container;
		}
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
		if (maxWidth > 0 && maxHeight > 0) {
			builder.setResizeOptions(new ResizeOptions(maxWidth, maxHeight));
		}
		container.source = ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(builder.build(), null);
		container.source.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>()
		{
			@Override
			public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource)
			{
				if (dataSource.isFinished()) {
					container.onResult(dataSource);
				}
			}

			@Override
			public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource)
			{
				container.onError(new VolleyError(dataSource.getFailureCause()));
			}

			@Override
			public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource)
			{
				if (container.listener != null) {
					container.listener.onProgress(100, (long) (dataSource.getProgress() * 100));
				}
			}
		}, DataExecutors.uiThreadImmediateExecutor());
		return container;
	}

	public ImageContainer loadImage(String url, ImageListener listener)
	{
		return get(Uri.parse(url), listener, 0, 0);
	}

	/**
	 * Replies for requests of a paused tag are held back by the views until it is resumed.
	 */
	public void pauseRequests(Object tag)
	{
		if (tag != null) {
			pausedTags.add(tag);
		}
	}

	public void resumeRequests(Object tag)
	{
		pausedTags.remove(tag);
	}

	public boolean isRequestPaused(Object tag)
	{
		return tag != null && pausedTags.contains(tag);
	}

	/**
	 * The tag's owner is gone: its pause is dropped.
	 */
	public void cancelRequest(Object tag)
	{
		pausedTags.remove(tag);
	}
}
