package com.welvavan;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's TextureView (robolectric.properties names it): Robolectric draws no hardware layers, so a TextureView
 * never gets the SurfaceTexture that a device makes at its first frame. Once attached and shown, it gets one and
 * tells its listener, as on a device.
 */
@Implements(TextureView.class)
public class ShadowTextureViewSurface extends ShadowTextureView
{
	@RealObject
	private TextureView view;

	@Implementation
	protected void onAttachedToWindow()
	{
		reflector(TextureViewReflector.class, view).onAttachedToWindow();
		view.post(() -> {
			if (view.isShown() && view.getSurfaceTexture() == null) {
				SurfaceTexture surface = new SurfaceTexture(false);
				reflector(TextureViewReflector.class, view).setSurface(surface);
				if (view.getSurfaceTextureListener() != null) {
					view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
				}
			}
		});
	}

	@ForType(TextureView.class)
	interface TextureViewReflector
	{
		@Direct
		void onAttachedToWindow();

		@Accessor("mSurface")
		void setSurface(SurfaceTexture surface);
	}
}
