// Stand-in for the app's embedded image library: loads the image of a drawee view through the
// pipeline while the view is attached, shows it (or the failure image) in the view's hierarchy on
// the main thread, and tells its listener.
package com.welvavan.image.drawee.controller;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.utils.Provider;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.core.datasource.IncreasingQualityDataSourceSupplier;
import com.welvavan.image.drawee.drawable.OrientedDrawable;
import com.welvavan.image.drawee.generic.GenericDraweeHierarchy;
import com.welvavan.image.pipeline.cache.CacheKeyFactory;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DraweeController
{
	private static final AtomicLong ids = new AtomicLong();

	private final String id = "controller_" + ids.getAndIncrement();
	private final ImageRequest request;
	private final ImageRequest lowResRequest;
	private boolean autoPlay;
	private ControllerListener listener;
	private Object callerContext;
	private GenericDraweeHierarchy hierarchy;
	private Resources resources;
	private DataSource<CloseableReference<CloseableImage>> dataSource;
	private Drawable drawable;
	private boolean finalImageSet;

	DraweeController(AbstractDraweeControllerBuilder builder)
	{
		request = builder.imageRequest;
		lowResRequest = builder.lowResImageRequest;
		update(builder);
	}

	private void update(AbstractDraweeControllerBuilder builder)
	{
		autoPlay = builder.autoPlayAnimations;
		listener = builder.controllerListener != null ? builder.controllerListener : new BaseControllerListener();
		callerContext = builder.callerContext;
	}

	private static boolean sameRequest(ImageRequest a, ImageRequest b)
	{
		CacheKeyFactory keys = ImagePipelineFactory.getInstance().getImagePipeline().getCacheKeyFactory();
		return a == null ? b == null : b != null && keys.getPostprocessedBitmapCacheKey(a, null).equals(keys.getPostprocessedBitmapCacheKey(b, null));
	}

	/**
	 * True, and takes the builder's listener and settings, when the builder loads the same requests.
	 */
	boolean reuseFor(AbstractDraweeControllerBuilder builder)
	{
		if (!sameRequest(request, builder.imageRequest) || !sameRequest(lowResRequest, builder.lowResImageRequest)) {
			return false;
		}
		update(builder);
		return true;
	}

	/**
	 * The playing part of an animated image, or null.
	 */
	public Animatable getAnimatable()
	{
		return drawable instanceof Animatable ? (Animatable) drawable : null;
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy, Resources resources)
	{
		this.hierarchy = hierarchy;
		this.resources = resources;
	}

	public void onAttach()
	{
		if (!finalImageSet && dataSource == null) {
			submit();
		}
	}

	/**
	 * Drops the request and the image; the view shows its placeholder again.
	 */
	public void onDetach()
	{
		if (dataSource != null) {
			dataSource.close();
			dataSource = null;
			listener.onRelease(id);
		}
		finalImageSet = false;
		drawable = null;
		if (hierarchy != null) {
			hierarchy.reset();
		}
	}

	private Provider<DataSource<CloseableReference<CloseableImage>>> supplier(final ImageRequest request)
	{
		return new Provider<DataSource<CloseableReference<CloseableImage>>>()
		{
			@Override
			public DataSource<CloseableReference<CloseableImage>> get()
			{
				return ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(request, callerContext);
			}
		};
	}

	private void submit()
	{
		if (hierarchy == null || request == null) {
			return;
		}
		listener.onSubmit(id, callerContext);
		DataSource<CloseableReference<CloseableImage>> source;
		if (lowResRequest == null) {
			source = supplier(request).get();
		} else {
			List<Provider<DataSource<CloseableReference<CloseableImage>>>> suppliers = new ArrayList<>(2);
			suppliers.add(supplier(request));
			suppliers.add(supplier(lowResRequest));
			source = IncreasingQualityDataSourceSupplier.create(suppliers).get();
		}
		dataSource = source;
		final boolean immediate = source.hasResult();
		source.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>()
		{
			@Override
			public void onNewResult(DataSource<CloseableReference<CloseableImage>> s)
			{
				onResult(s, immediate);
			}

			@Override
			public void onFailure(DataSource<CloseableReference<CloseableImage>> s)
			{
				onFailed(s, s.getFailureCause());
			}

			@Override
			public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> s)
			{
				if (s == dataSource) {
					listener.onProgress(id, s.getProgress());
				}
			}
		}, DataExecutors.uiThreadImmediateExecutor());
	}

	private void onResult(DataSource<CloseableReference<CloseableImage>> source, boolean immediate)
	{
		if (source != dataSource) {
			return;
		}
		boolean finished = source.isFinished();
		CloseableReference<CloseableImage> ref = source.getResult();
		CloseableImage image = ref == null ? null : ref.get();
		Drawable d = image == null ? null : createDrawable(image);
		if (d == null) {
			if (finished) {
				onFailed(source, new IllegalStateException("no image for " + request));
			}
			return;
		}
		drawable = d;
		hierarchy.setImage(d, source.getProgress(), immediate);
		if (!finished) {
			listener.onIntermediateImageSet(id, image);
			return;
		}
		dataSource = null;
		finalImageSet = true;
		Animatable animatable = getAnimatable();
		listener.onFinalImageSet(id, image, animatable);
		if (autoPlay && animatable != null) {
			animatable.start();
		}
	}

	private void onFailed(DataSource<CloseableReference<CloseableImage>> source, Throwable throwable)
	{
		if (source != dataSource) {
			return;
		}
		dataSource = null;
		hierarchy.setFailure(throwable);
		listener.onFailure(id, throwable);
	}

	private Drawable createDrawable(CloseableImage image)
	{
		if (image instanceof CloseableStaticBitmap) {
			CloseableStaticBitmap bitmap = (CloseableStaticBitmap) image;
			Drawable d = new BitmapDrawable(resources, bitmap.getUnderlyingBitmap());
			int angle = bitmap.getRotationAngle();
			return angle == 0 || angle == -1 ? d : new OrientedDrawable(d, angle);
		}
		ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
		return factory.getAnimatedFactory() == null ? null : factory.getAnimatedFactory().getAnimatedDrawableFactory(null).create(image);
	}
}
