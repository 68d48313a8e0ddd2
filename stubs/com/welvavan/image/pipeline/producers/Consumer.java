// Stand-in for the app's embedded image library: receives the progress of a fetch.
package com.welvavan.image.pipeline.producers;

public interface Consumer<T>
{
	/**
	 * From 0 to 1.
	 */
	void onProgressUpdate(float progress);
}
