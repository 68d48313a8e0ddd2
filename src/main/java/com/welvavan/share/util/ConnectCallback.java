package com.welvavan.share.util;

/**
 * Outcome of creating or joining a share room, usable wherever an ActionCallback is taken.
 */
public interface ConnectCallback extends ActionCallback
{
	void onFailed();

	@Override
	default void onFailure()
	{
		onFailed();
	}
}
