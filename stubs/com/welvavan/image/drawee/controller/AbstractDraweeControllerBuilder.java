// Stand-in for the app's embedded image library: builds the controller that loads a drawee view's
// image: the request, an optional low-resolution request shown first, autoplay of animations and
// the listener.
package com.welvavan.image.drawee.controller;

import com.welvavan.image.pipeline.request.ImageRequest;

public class AbstractDraweeControllerBuilder
{
	/**
	 * The lowest cache a controller's request may be served from.
	 */
	public enum CacheLevel
	{
		FULL_FETCH, DISK_CACHE, BITMAP_MEMORY_CACHE
	}

	ImageRequest imageRequest;
	ImageRequest lowResImageRequest;
	boolean autoPlayAnimations;
	Object callerContext;
	ControllerListener controllerListener;
	private DraweeController oldController;

	public AbstractDraweeControllerBuilder setImageRequest(ImageRequest request)
	{
		imageRequest = request;
		return this;
	}

	public AbstractDraweeControllerBuilder setLowResImageRequest(ImageRequest request)
	{
		lowResImageRequest = request;
		return this;
	}

	public AbstractDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay)
	{
		autoPlayAnimations = autoPlay;
		return this;
	}

	public AbstractDraweeControllerBuilder setCallerContext(Object callerContext)
	{
		this.callerContext = callerContext;
		return this;
	}

	public AbstractDraweeControllerBuilder setControllerListener(ControllerListener listener)
	{
		controllerListener = listener;
		return this;
	}

	/**
	 * The view's current controller; it is kept, with its image, when it loads the same requests.
	 */
	public AbstractDraweeControllerBuilder setOldController(DraweeController controller)
	{
		oldController = controller;
		return this;
	}

	public DraweeController build()
	{
		if (oldController != null && oldController.reuseFor(this)) {
			return oldController;
		}
		return new DraweeController(this);
	}
}
