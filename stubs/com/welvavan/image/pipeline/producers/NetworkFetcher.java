// Stand-in for the app's embedded image library: fetches the bytes of an http(s) uri and reports
// through the callback, from any thread.
package com.welvavan.image.pipeline.producers;

import com.welvavan.image.base.imagepipeline.image.EncodedImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface NetworkFetcher<FETCH_STATE extends FetchState>
{
	interface Callback
	{
		/**
		 * The stream is read to its end before this returns; responseLength is -1 when unknown.
		 */
		void onResponse(InputStream response, int responseLength) throws IOException;

		void onFailure(Throwable throwable);

		void onCancellation();
	}

	FETCH_STATE createFetchState(Consumer<EncodedImage> consumer, ProducerContext context);

	void fetch(FETCH_STATE fetchState, Callback callback);

	/**
	 * Extra values for the request log; may be null.
	 */
	Map<String, String> getExtraMap(FETCH_STATE fetchState, int byteSize);
}
