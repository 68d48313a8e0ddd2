package com.welvavan.share.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Waves going out from the middle of the view while the hotspot is created and waits for peers.
 */
public class BubbleView extends View
{
	private static final int WAVES = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float phase;

	public BubbleView(Context context)
	{
		this(context, null);
	}

	public BubbleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(3000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator a)
			{
				phase = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float max = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < WAVES; i++)
		{
			float p = (phase + (float) i / WAVES) % 1f;
			paint.setAlpha((int) (200 * (1 - p)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * p, paint);
		}
	}
}
