/*
 * Describes a video view that reports its drawing surface's creation, changes and destruction to
 * registered callbacks; each surface it passes lets a player attach to it through bindPlayer.
 */
package com.welvavan.widget.video.renderer;

import android.support.annotation.NonNull;
import android.view.View;

import com.welvavan.widget.video.HlxMediaPlayer;

public interface RenderView {

	View getView();

	void setVideoSize(int width, int height);

	void addCallback2(RenderCallback callback);

	void removeCallback(RenderCallback callback);

	public interface RenderCallback
	{
		void onSurfaceCreated(@NonNull RenderSurface renderSurface, int width, int height);

		void onSurfaceChanged(@NonNull RenderSurface surface, int format, int width, int height);

		void onSurfaceDestroyed(@NonNull RenderSurface surface);
	}

	public interface RenderSurface
	{

		void bindPlayer(HlxMediaPlayer player);

	}

}
