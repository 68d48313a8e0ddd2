/*
 * Shows video on a TextureView: its SurfaceTexture listener wraps each new texture in a Surface
 * and relays availability, size changes, frame updates and destruction to every registered
 * callback. The listener remembers the last size so per-frame updates can report it, and it
 * releases the wrapped Surface after telling callbacks the texture is gone. Callbacks registered
 * after the texture is available miss the creation event.
 */
package com.welvavan.widget.video.renderer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.welvavan.widget.video.HlxMediaPlayer;

import java.util.HashMap;
import java.util.Map;

@TargetApi(14)
public class TextureRenderView extends TextureView implements RenderView
{
	private SurfaceTextureCallback	surfaceTextureCallback;

	public TextureRenderView(@NonNull Context context)
	{
		super(context);
		this.surfaceTextureCallback = new SurfaceTextureCallback();
		init();
	}

	public TextureRenderView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		this.surfaceTextureCallback = new SurfaceTextureCallback();
		init();
	}

	private void init()
	{
		setSurfaceTextureListener(surfaceTextureCallback);
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public void setVideoSize(int width, int height)
	{
		// Only the view's layout size changes; unlike the SurfaceView version there is no fixed
		// buffer size, and layout params must already exist.
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		requestLayout();
	}

	@Override
	public void addCallback2(RenderCallback callback)
	{
		surfaceTextureCallback.addCallback(callback);
	}

	@Override
	public void removeCallback(RenderCallback callback)
	{
		surfaceTextureCallback.removeCallback(callback);
	}

	private class SurfaceTextureCallback implements SurfaceTextureListener
	{
		private SurfaceTextureSurface			renderSurface;
		private Map<RenderCallback, RenderCallback>	callbacks;

		/**
		 * Last size reported by the texture, reused for frame updates that carry no size.
		 */
		private int	mWidth;
		private int	mHeight;

		public SurfaceTextureCallback()
		{
			callbacks = new HashMap<RenderCallback, RenderCallback>();
		}

		private void addCallback(RenderCallback callback)
		{
			callbacks.put(callback, callback);
		}

		private void removeCallback(RenderCallback callback)
		{
			callbacks.remove(callback);
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
		{
			renderSurface = new SurfaceTextureSurface(surface);
			mWidth = width;
			mHeight = height;
			for (RenderCallback callback : callbacks.keySet())
			{
				callback.onSurfaceCreated(renderSurface, width, height);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
		{
			mWidth = width;
			mHeight = height;
			for (RenderCallback callback : callbacks.keySet())
			{
				// TextureView supplies no pixel format, so 0 is passed.
				callback.onSurfaceChanged(renderSurface, 0, width, height);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
		{
			for (RenderCallback callback : callbacks.keySet())
			{
				callback.onSurfaceDestroyed(renderSurface);
			}
			// Released only after every callback has been told, so players can detach first;
			// returning true lets TextureView release the SurfaceTexture itself.
			renderSurface.surface.release();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface)
		{
			// Runs for each new frame, so every callback gets onSurfaceChanged with the stored
			// size once per frame.
			for (RenderCallback callback : callbacks.keySet())
			{
				callback.onSurfaceChanged(renderSurface, 0, mWidth, mHeight);
			}
		}
	}

	private class SurfaceTextureSurface implements RenderSurface
	{
		private Surface	surface;

		private SurfaceTextureSurface(SurfaceTexture surfaceTexture)
		{
			surface = new Surface(surfaceTexture);
		}

		@Override
		public void bindPlayer(HlxMediaPlayer player)
		{
			player.setSurface(surface);
		}
	}
}
