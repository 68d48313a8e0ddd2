// Stand-in for the renamed copy of a scrollable-header layout library: a FrameLayout whose content
// (a header, the draggable tab strip, the pager under them) scrolls up until the draggable view
// reaches the top (getMaxScrollY); past that the content (asked through the delegate) scrolls.
// The content is as high as the layout plus the header, so that the pager fills the layout then.
// A drag or fling may snap to where the SnapPolicy says.
package com.welvavan.widget.scrollable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class ScrollableLayout extends FrameLayout
{
	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFling;
	private final List<OnScrollChangedListener> scrollListeners = new ArrayList<>();
	private View draggableView;
	private ScrollableView canScrollDelegate;
	private Scrollable flingOverListener;
	private SnapPolicy snapPolicy;
	private DelayedSnapAnimator snapAnimator = new DelayedSnapAnimator(0);
	private boolean autoSnap;
	private VelocityTracker velocity;
	private float downX;
	private float lastY;
	private boolean dragging;
	private boolean flingOver;
	private long flingStart;

	public ScrollableLayout(Context context)
	{
		this(context, null);
	}

	public ScrollableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
	}

	/** The view that stays at the top once the header is scrolled away; its top is the largest y. */
	public void setDraggableView(View view)
	{
		draggableView = view;
	}

	public int getMaxScrollY()
	{
		return draggableView == null ? 0 : draggableView.getTop();
	}

	public void setCanScrollVerticallyDelegate(ScrollableView delegate)
	{
		canScrollDelegate = delegate;
	}

	public void setOnFlingOverListener(Scrollable listener)
	{
		flingOverListener = listener;
	}

	public void addOnScrollChangedListener(OnScrollChangedListener listener)
	{
		scrollListeners.add(listener);
	}

	public void setSnapPolicy(SnapPolicy policy)
	{
		snapPolicy = policy;
	}

	public void setSnapAnimator(DelayedSnapAnimator animator)
	{
		snapAnimator = animator;
	}

	/** Whether a drag that ends without a fling snaps (where the SnapPolicy says). */
	public void setAutoSnapEnabled(boolean enabled)
	{
		autoSnap = enabled;
	}

	public void setFriction(float friction)
	{
		scroller.setFriction(friction);
	}

	/** An animation of the scroll to y (between 0 and the largest y); call start() on it. */
	public ValueAnimator createScrollAnimator(int y)
	{
		ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), clamp(y));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		return animator;
	}

	private int clamp(int y)
	{
		return Math.max(0, Math.min(y, getMaxScrollY()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureContent();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (measureContent()) {
			// the header's height is known once it is laid out
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	/**
	 * Measures the content (the children that fill the layout) at the layout's height plus the header's, so that it
	 * fills the layout once the header is scrolled away; true when a height changed.
	 */
	private boolean measureContent()
	{
		boolean changed = false;
		int height = getMeasuredHeight() + getMaxScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT && child.getMeasuredHeight() != height) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public boolean canScrollVertically(int direction)
	{
		if (direction < 0) {
			return getScrollY() > 0 || (canScrollDelegate != null && canScrollDelegate.canScrollVertically(direction));
		}
		return getScrollY() < getMaxScrollY() || (canScrollDelegate != null && canScrollDelegate.canScrollVertically(direction));
	}

	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(0, clamp(y));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : scrollListeners) {
			listener.onScrollChanged(t, oldt, getMaxScrollY());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				downX = ev.getX();
				lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
					boolean contentAtTop = canScrollDelegate == null || !canScrollDelegate.canScrollVertically(-1);
					dragging = (dy < 0 && getScrollY() < getMaxScrollY()) || (dy > 0 && getScrollY() > 0 && contentAtTop);
					lastY = ev.getY();
				}
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollTo(0, getScrollY() - (int) (ev.getY() - lastY));
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocity.computeCurrentVelocity(1000);
				int vy = (int) velocity.getYVelocity();
				velocity.recycle();
				velocity = null;
				dragging = false;
				if (Math.abs(vy) > minFling && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					fling(-vy);
				} else {
					snap();
				}
				return true;
			default:
				return true;
		}
	}

	private void fling(int velocityY)
	{
		int max = getMaxScrollY();
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
		int target = scroller.getFinalY();
		if (snapPolicy != null) {
			int adjusted = snapPolicy.adjustFlingTarget(this, velocityY > 0, getScrollY(), target, max);
			if (adjusted != target) {
				scroller.forceFinished(true);
				createScrollAnimator(adjusted).start();
				return;
			}
		}
		flingOver = velocityY > 0 && target > max;
		flingStart = AnimationUtils.currentAnimationTimeMillis();
		postInvalidateOnAnimation();
	}

	private void snap()
	{
		if (autoSnap && snapPolicy != null) {
			int y = snapPolicy.adjustScrollEnd(this, getScrollY(), getMaxScrollY());
			if (y != getScrollY()) {
				snapAnimator.snap(this, y);
			}
		}
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int max = getMaxScrollY();
			scrollTo(0, y);
			if (y >= max && flingOver) {
				// the header is gone: the content takes the rest of the fling
				flingOver = false;
				if (flingOverListener != null) {
					long passed = AnimationUtils.currentAnimationTimeMillis() - flingStart;
					flingOverListener.onFlingOver(scroller.getFinalY() - max, Math.max(0, scroller.getDuration() - passed));
				}
				scroller.forceFinished(true);
			} else if (y <= 0 && scroller.getFinalY() < 0 || y >= max && scroller.getFinalY() > max) {
				scroller.forceFinished(true);
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
