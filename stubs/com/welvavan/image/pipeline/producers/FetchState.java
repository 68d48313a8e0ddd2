// Stand-in for the app's embedded image library: what a network fetcher keeps about one fetch.
package com.welvavan.image.pipeline.producers;

import android.net.Uri;

import com.welvavan.image.base.imagepipeline.image.EncodedImage;

public class FetchState
{
	private final Consumer<EncodedImage> consumer;
	private final ProducerContext context;

	public FetchState(Consumer<EncodedImage> consumer, ProducerContext context)
	{
		this.consumer = consumer;
		this.context = context;
	}

	public Consumer<EncodedImage> getConsumer()
	{
		return consumer;
	}

	public ProducerContext getContext()
	{
		return context;
	}

	public String getId()
	{
		return context.getId();
	}

	public Uri getUri()
	{
		return context.getImageRequest().getSourceUri();
	}
}
