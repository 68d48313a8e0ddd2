/*
 * Shows video on a SurfaceView: the view's holder forwards surface events to an inner listener,
 * which wraps the holder once per creation and relays each event to every registered callback. A
 * callback registered after the surface exists does not get the creation event, so callers should
 * register before the view is shown. bindPlayer hands the holder to the player as its display.
 */
package com.welvavan.widget.video.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welvavan.widget.video.HlxMediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class SurfaceRenderView extends SurfaceView implements RenderView
{
	private SurfaceCallback	surfaceCallback;

	public SurfaceRenderView(Context context)
	{
		super(context);
		this.surfaceCallback = new SurfaceCallback();
		init();
	}

	public SurfaceRenderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.surfaceCallback = new SurfaceCallback();
		init();
	}

	private void init()
	{
		getHolder().addCallback(surfaceCallback);
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public void setVideoSize(int width, int height)
	{
		// Fixes the surface buffer to the video size and resizes the view to match;
		// getLayoutParams must not be null, so call this only once the view has layout params.
		getHolder().setFixedSize(width, height);
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		requestLayout();
	}

	@Override
	public void addCallback2(RenderCallback callback)
	{
		surfaceCallback.addCallback3(callback);
	}

	@Override
	public void removeCallback(RenderCallback callback)
	{
		surfaceCallback.removeCallback(callback);
	}

	private class SurfaceCallback implements SurfaceHolder.Callback
	{
		private SurfaceHolderSurface				renderSurface;
		/**
		 * Each callback maps to itself, so adding one twice keeps one entry and it is notified
		 * once per event.
		 */
		private Map<RenderCallback, RenderCallback>	callbacks;

		public SurfaceCallback()
		{
			callbacks = new HashMap<SurfaceRenderView.RenderCallback, RenderCallback>();
		}

		private void addCallback3(RenderCallback callback)
		{
			callbacks.put(callback, callback);
		}

		private void removeCallback(RenderCallback callback)
		{
			callbacks.remove(callback);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			renderSurface = new SurfaceHolderSurface(holder);
			for (RenderCallback callback : callbacks.keySet())
			{
				// Size is passed as 0, 0 here; the real format and size arrive in the following
				// surfaceChanged.
				callback.onSurfaceCreated(renderSurface, 0, 0);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			for (RenderCallback callback : callbacks.keySet())
			{
				callback.onSurfaceChanged(renderSurface, format, width, height);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			for (RenderCallback callback : callbacks.keySet())
			{
				callback.onSurfaceDestroyed(renderSurface);
			}
		}
	}

	private class SurfaceHolderSurface implements RenderSurface
	{
		private SurfaceHolder	mSurfaceHolder;

		private SurfaceHolderSurface(SurfaceHolder surfaceHolder)
		{
			mSurfaceHolder = surfaceHolder;
		}

		@Override
		public void bindPlayer(HlxMediaPlayer player)
		{
			player.setDisplay(mSurfaceHolder);
		}
	}
}
