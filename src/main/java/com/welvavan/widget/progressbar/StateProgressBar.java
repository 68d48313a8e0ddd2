package com.welvavan.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.briveno.R;
import com.skin.theme.ThemeUtils;

/**
 * The download progress bar: a round-ended track with the done part in the "running" look, or in
 * the "stopped" look while the download waits, is paused or failed.
 */
public class StateProgressBar extends ProgressBar
{
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private final RectF rect = new RectF();
	private Drawable runDrawable;
	private Drawable stopDrawable;
	private boolean stopped;

	public StateProgressBar(Context context)
	{
		this(context, null);
	}

	public StateProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public StateProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setIndeterminate(false);
		trackPaint.setColor(ThemeUtils.getColor(context, R.attr.splitColorDimNew));
		setProgressColors(ThemeUtils.getColor(context, R.attr.homeGdownProgressRun),
				ThemeUtils.getColor(context, R.attr.homeGdownProgressStop));
	}

	/** The looks of the done part while running and while stopped. */
	public void setStateDrawables(Drawable run, Drawable stop)
	{
		runDrawable = run;
		stopDrawable = stop;
		invalidate();
	}

	public void setStateDrawables(int runResId, int stopResId)
	{
		setStateDrawables(getResources().getDrawable(runResId), getResources().getDrawable(stopResId));
	}

	public void setProgressColors(int runColor, int stopColor)
	{
		setStateDrawables(new ColorDrawable(runColor), new ColorDrawable(stopColor));
	}

	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
		invalidate();
	}

	public boolean isStopped()
	{
		return stopped;
	}

	/** Corner radius of the bar; round ends by default. */
	protected float getCornerRadius(float height)
	{
		return height / 2;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		float radius = getCornerRadius(rect.height());
		canvas.save();
		clip.reset();
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(clip);
		canvas.drawRect(rect, trackPaint);
		Drawable done = stopped ? stopDrawable : runDrawable;
		if (done != null && getMax() > 0) {
			float fraction = Math.min(1f, Math.max(0f, getProgress() / (float) getMax()));
			done.setBounds((int) rect.left, (int) rect.top, (int) (rect.left + rect.width() * fraction), (int) rect.bottom);
			done.draw(canvas);
		}
		canvas.restore();
	}
}
