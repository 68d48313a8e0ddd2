// Stand-in for the app's embedded image library: layers (placeholder, image, failure...) drawn in
// order, each shown or hidden; a change fades the layers in or out over the fade duration, unless
// finished at once. Changes made between beginBatch and endBatch are drawn together.
package com.welvavan.image.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class FadeDrawable extends Drawable implements Drawable.Callback
{
	private final Drawable[] layers;
	private final boolean[] on;
	private final int[] alphas;
	private final int[] startAlphas;
	private int duration = 300;
	private long startTime;
	private boolean starting;
	private boolean running;
	private int batch;
	private int alpha = 255;

	/**
	 * Only the first layer is shown at first. A layer may be null.
	 */
	public FadeDrawable(Drawable[] layers)
	{
		this.layers = layers;
		on = new boolean[layers.length];
		alphas = new int[layers.length];
		startAlphas = new int[layers.length];
		for (Drawable d : layers) {
			if (d != null) {
				d.setCallback(this);
			}
		}
		reset();
	}

	public void setFadeDuration(int durationMs)
	{
		duration = durationMs;
	}

	public int getNumberOfLayers()
	{
		return layers.length;
	}

	public Drawable getDrawable(int index)
	{
		return layers[index];
	}

	public void setDrawable(int index, Drawable drawable)
	{
		if (layers[index] != null) {
			layers[index].setCallback(null);
		}
		layers[index] = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
			drawable.setBounds(getBounds());
			drawable.setState(getState());
		}
		invalidateSelf();
	}

	/**
	 * Back to the first layer only, with no fade.
	 */
	public void reset()
	{
		for (int i = 0; i < layers.length; i++) {
			on[i] = i == 0;
			alphas[i] = on[i] ? 255 : 0;
		}
		starting = false;
		running = false;
		invalidateSelf();
	}

	public void showLayer(int index)
	{
		on[index] = true;
		starting = true;
		invalidateSelf();
	}

	public void hideLayer(int index)
	{
		on[index] = false;
		starting = true;
		invalidateSelf();
	}

	/**
	 * Ends a fade in progress (or about to start): each layer is at once fully shown or hidden.
	 */
	public void finishFade()
	{
		for (int i = 0; i < layers.length; i++) {
			alphas[i] = on[i] ? 255 : 0;
		}
		starting = false;
		running = false;
		invalidateSelf();
	}

	public void beginBatch()
	{
		batch++;
	}

	public void endBatch()
	{
		batch--;
		invalidateSelf();
	}

	@Override
	public void invalidateSelf()
	{
		if (batch <= 0) {
			super.invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (starting) {
			starting = false;
			System.arraycopy(alphas, 0, startAlphas, 0, alphas.length);
			startTime = SystemClock.uptimeMillis();
			running = duration > 0;
			if (!running) {
				finishFade();
			}
		}
		if (running) {
			float ratio = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
			for (int i = 0; i < layers.length; i++) {
				alphas[i] = (int) (startAlphas[i] + ((on[i] ? 255 : 0) - startAlphas[i]) * ratio);
			}
			running = ratio < 1f;
		}
		for (int i = 0; i < layers.length; i++) {
			int a = alphas[i] * alpha / 255;
			if (layers[i] == null || a <= 0) {
				continue;
			}
			if (a >= 255) {
				layers[i].draw(canvas);
			} else {
				int save = canvas.saveLayerAlpha(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, a);
				layers[i].draw(canvas);
				canvas.restoreToCount(save);
			}
		}
		if (running) {
			invalidateSelf();
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		for (Drawable d : layers) {
			if (d != null) {
				d.setBounds(bounds);
			}
		}
	}

	@Override
	public int getIntrinsicWidth()
	{
		int max = -1;
		for (Drawable d : layers) {
			max = d == null ? max : Math.max(max, d.getIntrinsicWidth());
		}
		return max;
	}

	@Override
	public int getIntrinsicHeight()
	{
		int max = -1;
		for (Drawable d : layers) {
			max = d == null ? max : Math.max(max, d.getIntrinsicHeight());
		}
		return max;
	}

	@Override
	public boolean isStateful()
	{
		for (Drawable d : layers) {
			if (d != null && d.isStateful()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean onStateChange(int[] state)
	{
		boolean changed = false;
		for (Drawable d : layers) {
			changed |= d != null && d.setState(state);
		}
		return changed;
	}

	@Override
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter filter)
	{
		for (Drawable d : layers) {
			if (d != null) {
				d.setColorFilter(filter);
			}
		}
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void invalidateDrawable(Drawable who)
	{
		invalidateSelf();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when)
	{
		scheduleSelf(what, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what)
	{
		unscheduleSelf(what);
	}
}
