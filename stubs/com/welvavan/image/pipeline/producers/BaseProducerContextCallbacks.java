// Stand-in for the app's embedded image library: hooks a fetcher registers on a request; override
// what is needed.
package com.welvavan.image.pipeline.producers;

public class BaseProducerContextCallbacks
{
	/**
	 * The request was cancelled: its data source was closed before it finished.
	 */
	public void onCancellationRequested()
	{
	}
}
