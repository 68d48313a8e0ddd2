package com.welvavan.share.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;

/**
 * The hotspot popup's animations: options popping out of and back into the close button, views
 * fading, popping in and moving to the screen centre, and avatars flying to the middle icon.
 * Positions are screen positions.
 */
public class PopAnimator
{
	public void fadeIn(View view, int duration)
	{
		AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(duration);
		view.startAnimation(alpha);
	}

	public void fadeOut(TextView view, int duration, int delay)
	{
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(duration);
		alpha.setStartOffset(delay);
		view.startAnimation(alpha);
	}

	/**
	 * Grows the view from nothing at its centre.
	 */
	public void popIn(View view, int duration, int delay)
	{
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(duration);
		set.setStartOffset(delay);
		view.startAnimation(set);
	}

	/**
	 * direction 1: the option comes out of the close button to its place; 2: it goes back in and
	 * stays hidden.
	 */
	public void animateOption(TextView option, int duration, int delay, LinearLayout closeLayout, int direction)
	{
		animateOptionWithListener(option, duration, delay, closeLayout, direction, null);
	}

	/**
	 * As animateOption; the listener (if any) is called with the option once it has moved.
	 */
	public void animateOptionWithListener(final TextView option, int duration, int delay, LinearLayout closeLayout,
			final int direction, final View.OnClickListener listener)
	{
		int[] from = center(closeLayout != null ? closeLayout : option);
		int[] to = center(option);
		float dx = from[0] - to[0];
		float dy = from[1] - to[1];
		boolean out = direction == 1;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(out ? dx : 0, out ? 0 : dx, out ? dy : 0, out ? 0 : dy));
		set.addAnimation(new ScaleAnimation(out ? 0f : 1f, out ? 1f : 0f, out ? 0f : 1f, out ? 1f : 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(duration);
		set.setStartOffset(delay);
		set.setAnimationListener(new EndListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (!out)
				{
					option.setVisibility(View.INVISIBLE);
				}
				if (listener != null)
				{
					listener.onClick(option);
				}
			}
		});
		option.startAnimation(set);
	}

	/**
	 * Moves the view's centre to (centerX, centerY) while scaling it to size pixels wide, and keeps
	 * it there.
	 */
	public void moveToCenter(View view, int duration, int delay, int centerX, int centerY, int size,
			Animation.AnimationListener listener)
	{
		int[] c = center(view);
		float scale = view.getWidth() > 0 ? (float) size / view.getWidth() : 1f;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new TranslateAnimation(0, centerX - c[0], 0, centerY - c[1]));
		set.setDuration(duration);
		set.setStartOffset(delay);
		set.setFillAfter(true);
		set.setAnimationListener(listener);
		view.startAnimation(set);
	}

	public void moveIconToCenter(PaintView icon, int duration, int delay, int centerX, int centerY, int size,
			Animation.AnimationListener listener)
	{
		moveToCenter(icon, duration, delay, centerX, centerY, size, listener);
	}

	/**
	 * A copy of the avatar, at the same place and size, added to the layer.
	 */
	public PaintView copyIcon(PaintView icon, RelativeLayout layer)
	{
		PaintView copy = new PaintView(icon.getContext());
		copy.setScaleType(ImageView.ScaleType.FIT_CENTER);
		copy.setImageDrawable(icon.getDrawable());
		int[] at = new int[2];
		int[] base = new int[2];
		icon.getLocationOnScreen(at);
		layer.getLocationOnScreen(base);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(icon.getWidth(), icon.getHeight());
		params.leftMargin = at[0] - base[0];
		params.topMargin = at[1] - base[1];
		layer.addView(copy, params);
		// Placed at once, so its place and size can be read before the next layout pass.
		copy.layout(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
		return copy;
	}

	/**
	 * Flies a copy of the avatar onto the target icon; then the copy goes and the callback is told.
	 */
	public void flyToIcon(PaintView icon, int duration, int delay, PaintView target, final RelativeLayout layer,
			final Callback callback)
	{
		final PaintView copy = copyIcon(icon, layer);
		int[] c = center(target);
		int size = target.getWidth() > 0 ? target.getWidth() : icon.getWidth();
		moveToCenter(copy, duration, delay, c[0], c[1], size, new EndListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				copy.clearAnimation();
				layer.removeView(copy);
				if (callback != null)
				{
					callback.onResult(null);
				}
			}
		});
	}

	private static int[] center(View view)
	{
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	private abstract static class EndListener implements Animation.AnimationListener
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
	}
}
