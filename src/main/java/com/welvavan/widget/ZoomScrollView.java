package com.welvavan.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose header picture grows when the page, already at its top, is pulled further
 * down, and springs back to its height on release. Scroll changes go to the ScrollListener.
 */
public class ZoomScrollView extends ScrollView
{
	private View zoomView;
	private int zoomViewHeight;
	private boolean zoomEnabled = true;
	private boolean zooming;
	private float startY;
	private ScrollListener scrollListener;

	public ZoomScrollView(Context context)
	{
		super(context);
	}

	public ZoomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/** The view that grows, and its normal height in pixels. */
	public void setZoomView(View view, int height)
	{
		zoomView = view;
		zoomViewHeight = height;
	}

	public void setZoomEnabled(boolean enabled)
	{
		zoomEnabled = enabled;
	}

	public void setScrollListener(ScrollListener listener)
	{
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (zoomView != null && zoomEnabled) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					if (!zooming) {
						if (getScrollY() != 0) {
							break;
						}
						zooming = true;
						startY = ev.getY();
					}
					int grow = (int) ((ev.getY() - startY) * 0.5f);
					if (grow > 0) {
						setZoomHeight(zoomViewHeight + grow);
						return true;
					}
					zooming = false;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					zooming = false;
					springBack();
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setZoomHeight(int height)
	{
		ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
		lp.height = height;
		zoomView.setLayoutParams(lp);
	}

	private void springBack()
	{
		int from = zoomView.getLayoutParams().height;
		if (from <= zoomViewHeight) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, zoomViewHeight).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setZoomHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	public interface ScrollListener
	{
		void onScrollChanged(View view, int x, int y, int oldX, int oldY);
	}
}
