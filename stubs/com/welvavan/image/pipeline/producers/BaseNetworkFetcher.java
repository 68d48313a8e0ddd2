// Stand-in for the app's embedded image library: base of network fetchers, with no extra log values.
package com.welvavan.image.pipeline.producers;

import java.util.Map;

public abstract class BaseNetworkFetcher<FETCH_STATE extends FetchState> implements NetworkFetcher<FETCH_STATE>
{
	@Override
	public Map<String, String> getExtraMap(FETCH_STATE fetchState, int byteSize)
	{
		return null;
	}
}
