// Stand-in for the app's embedded image library: hears what a drawee controller does with its image.
package com.welvavan.image.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener
{
	void onSubmit(String id, Object callerContext);

	/**
	 * imageInfo is the decoded image; animatable is set for an animated image.
	 */
	void onFinalImageSet(String id, Object imageInfo, Animatable animatable);

	void onIntermediateImageSet(String id, Object imageInfo);

	void onIntermediateImageFailed(String id, Throwable throwable);

	void onFailure(String id, Throwable throwable);

	void onRelease(String id);

	/**
	 * From 0 to 1, while the image downloads.
	 */
	void onProgress(String id, float progress);
}
