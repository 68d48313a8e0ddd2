// Stand-in for the app's embedded image library: one running request as fetchers see it: its id,
// its image request, and the callbacks told when it is cancelled.
package com.welvavan.image.pipeline.producers;

import com.welvavan.image.pipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class ProducerContext
{
	private final String id;
	private final ImageRequest imageRequest;
	private final List<BaseProducerContextCallbacks> callbacks = new ArrayList<>();
	private boolean cancelled;

	public ProducerContext(String id, ImageRequest imageRequest)
	{
		this.id = id;
		this.imageRequest = imageRequest;
	}

	public String getId()
	{
		return id;
	}

	public ImageRequest getImageRequest()
	{
		return imageRequest;
	}

	public synchronized boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Added after the cancellation, the callback is told at once.
	 */
	public void addCallbacks(BaseProducerContextCallbacks callback)
	{
		synchronized (this) {
			if (!cancelled) {
				callbacks.add(callback);
				return;
			}
		}
		callback.onCancellationRequested();
	}

	public void cancel()
	{
		List<BaseProducerContextCallbacks> copy;
		synchronized (this) {
			if (cancelled) {
				return;
			}
			cancelled = true;
			copy = new ArrayList<>(callbacks);
			callbacks.clear();
		}
		for (BaseProducerContextCallbacks callback : copy) {
			callback.onCancellationRequested();
		}
	}
}
