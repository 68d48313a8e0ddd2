package com.welvavan.share.util;

/**
 * A result callback, usable wherever a Callback is taken.
 */
public interface LoadCallback extends Callback
{
	void onLoaded(Object result);

	@Override
	default void onResult(Object result)
	{
		onLoaded(result);
	}
}
