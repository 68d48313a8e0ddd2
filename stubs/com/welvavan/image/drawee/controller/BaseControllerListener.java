// Stand-in for the app's embedded image library: a controller listener to override as needed.
package com.welvavan.image.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener implements ControllerListener
{
	@Override
	public void onSubmit(String id, Object callerContext)
	{
	}

	@Override
	public void onFinalImageSet(String id, Object imageInfo, Animatable animatable)
	{
	}

	@Override
	public void onIntermediateImageSet(String id, Object imageInfo)
	{
	}

	@Override
	public void onIntermediateImageFailed(String id, Throwable throwable)
	{
	}

	@Override
	public void onFailure(String id, Throwable throwable)
	{
	}

	@Override
	public void onRelease(String id)
	{
	}

	@Override
	public void onProgress(String id, float progress)
	{
	}
}
