// Stand-in for the app's embedded image library: a drawable that shows another one (its current
// drawable) in its own bounds; the child can be swapped.
package com.welvavan.image.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ForwardingDrawable extends Drawable implements Drawable.Callback
{
	private Drawable current;
	protected int alpha = 255;
	protected ColorFilter colorFilter;

	public ForwardingDrawable(Drawable drawable)
	{
		setCurrent(drawable);
	}

	/**
	 * Returns the previous child.
	 */
	public Drawable setCurrent(Drawable drawable)
	{
		Drawable previous = current;
		if (previous != null) {
			previous.setCallback(null);
		}
		current = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
			drawable.setBounds(getBounds());
			drawable.setState(getState());
			if (alpha != 255) {
				drawable.setAlpha(alpha);
			}
			if (colorFilter != null) {
				drawable.setColorFilter(colorFilter);
			}
			onChildChanged();
		}
		invalidateSelf();
		return previous;
	}

	/**
	 * Same as setCurrent.
	 */
	public void setDrawable(Drawable drawable)
	{
		setCurrent(drawable);
	}

	@Override
	public Drawable getCurrent()
	{
		return current;
	}

	/**
	 * Called when the child or the bounds change.
	 */
	protected void onChildChanged()
	{
		if (current != null) {
			current.setBounds(getBounds());
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		onChildChanged();
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (current != null) {
			current.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth()
	{
		return current == null ? -1 : current.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return current == null ? -1 : current.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
		if (current != null) {
			current.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter filter)
	{
		colorFilter = filter;
		if (current != null) {
			current.setColorFilter(filter);
		}
	}

	@Override
	public int getOpacity()
	{
		return current == null ? PixelFormat.TRANSPARENT : current.getOpacity();
	}

	@Override
	public boolean isStateful()
	{
		return current != null && current.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state)
	{
		return current != null && current.setState(state);
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		return current != null && current.setLevel(level);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart)
	{
		if (current != null) {
			current.setVisible(visible, restart);
		}
		return super.setVisible(visible, restart);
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
