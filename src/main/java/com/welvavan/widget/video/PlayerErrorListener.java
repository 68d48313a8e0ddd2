package com.welvavan.widget.video;

/**
 * Told when the player fails, with the state it was in and the cause.
 */
public interface PlayerErrorListener
{
	void onPlayerError(HlxMediaPlayer.State state, Exception e);
}
