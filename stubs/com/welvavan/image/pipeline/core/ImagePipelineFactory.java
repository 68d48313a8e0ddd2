// Stand-in for the app's embedded image library: holds the one pipeline of the process and its
// caches. Used before initialization, it gives a pipeline with memory caches only.
package com.welvavan.image.pipeline.core;

import android.os.Build;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.base.cache.disk.FileCache;
import com.welvavan.image.base.imagepipeline.animated.factory.AnimatedFactory;
import com.welvavan.image.base.imagepipeline.cache.MemoryCache;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;

public class ImagePipelineFactory
{
	private static ImagePipelineFactory instance;

	private final ImagePipeline pipeline;
	private final AnimatedFactory animatedFactory = Build.VERSION.SDK_INT >= 28 ? new AnimatedFactory() : null;

	private ImagePipelineFactory(ImagePipelineConfig config)
	{
		pipeline = new ImagePipeline(config);
	}

	public static synchronized ImagePipelineFactory getInstance()
	{
		if (instance == null) {
			instance = new ImagePipelineFactory(null);
		}
		return instance;
	}

	public static synchronized void initialize(ImagePipelineConfig config)
	{
		instance = new ImagePipelineFactory(config);
	}

	public ImagePipeline getImagePipeline()
	{
		return pipeline;
	}

	public MemoryCache<CacheKey, CloseableImage> getBitmapMemoryCache()
	{
		return pipeline.getBitmapMemoryCache();
	}

	/**
	 * The disk cache of downloaded images; null before initialization.
	 */
	public FileCache getMainFileCache()
	{
		return pipeline.getMainFileCache();
	}

	/**
	 * Null where animated images are not supported (before Android 9).
	 */
	public AnimatedFactory getAnimatedFactory()
	{
		return animatedFactory;
	}
}
