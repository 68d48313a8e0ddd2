package com.welvavan.share.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvavan.share.RapidShareApplication;

import java.util.Random;

/**
 * The rings of the hotspot search page, centred in the view, and the places round them where found
 * hotspots' avatars go. Animations: 0 searching (a ripple going out, without end), 1 connecting to
 * a chosen hotspot (a ripple coming in, then the callback), 2 waiting for the connection (still
 * rings).
 */
public class CircleMutiView extends View
{
	private static final int POSITIONS = 8;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();
	private ValueAnimator animator;
	private float phase = -1;

	public CircleMutiView(Context context)
	{
		this(context, null);
	}

	public CircleMutiView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void playAnimation(int type, final Callback callback)
	{
		if (animator != null)
		{
			animator.cancel();
		}
		phase = -1;
		if (type == 2)
		{
			invalidate();
			return;
		}
		final boolean inward = type == 1;
		animator = ValueAnimator.ofFloat(inward ? 1f : 0f, inward ? 0f : 1f);
		animator.setDuration(inward ? 600 : 2000);
		animator.setRepeatCount(inward ? 0 : ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator a)
			{
				phase = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter()
		{
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator a)
			{
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator a)
			{
				phase = -1;
				invalidate();
				if (inward && !cancelled && callback != null)
				{
					callback.onResult(null);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (animator != null)
		{
			animator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		UtilHelper d = RapidShareApplication.getInstance().getDisplayConfig();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setAlpha(160);
		canvas.drawCircle(cx, cy, d.getIconRadius(), paint);
		canvas.drawCircle(cx, cy, d.getFirstRingRadius(), paint);
		canvas.drawCircle(cx, cy, d.getSecondRingRadius(), paint);
		if (phase >= 0)
		{
			paint.setAlpha((int) (255 * (1 - phase)));
			canvas.drawCircle(cx, cy, d.getIconRadius() + phase * (d.getRadius() - d.getIconRadius()), paint);
		}
	}

	public int getPositionCount()
	{
		return POSITIONS;
	}

	public int randomPosition()
	{
		return random.nextInt(POSITIONS);
	}

	/**
	 * Top-left of an avatar at that place: even places on the outer ring, odd ones on the inner
	 * ring, spread round the circle.
	 */
	public int[] getPositionXY(Integer position)
	{
		UtilHelper d = RapidShareApplication.getInstance().getDisplayConfig();
		int width = getWidth() > 0 ? getWidth() : d.getScreenWidth();
		int height = getHeight() > 0 ? getHeight() : d.getScreenHeight();
		int p = position == null ? 0 : position;
		int r = p % 2 == 0 ? d.getSecondRingRadius() : d.getFirstRingRadius();
		double angle = 2 * Math.PI * p / POSITIONS + Math.PI / 8;
		int icon = d.getIconRadius();
		return new int[] {(int) (width / 2 + r * Math.cos(angle)) - icon, (int) (height / 2 + r * Math.sin(angle)) - icon};
	}
}
