// Stand-in for the app's embedded image library: hears when each request starts and how it ends.
package com.welvavan.image.pipeline.listener;

import com.welvavan.image.pipeline.request.ImageRequest;

public interface RequestListener
{
	void onRequestStart(ImageRequest request, String requestId);

	void onRequestSuccess(ImageRequest request, String requestId);

	void onRequestFailure(ImageRequest request, String requestId, Throwable throwable);

	void onRequestCancellation(String requestId);
}
