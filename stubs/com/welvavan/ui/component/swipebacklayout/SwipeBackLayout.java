// Stand-in for the swipe-back library copied into the app: a layout around an activity's content that
// follows a drag from the left edge (the support library's ViewDragHelper) and finishes the activity
// once the content leaves the screen.
package com.welvavan.ui.component.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout
{
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
	public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
	public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
	public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;
	/** Share of the width past which a released drag finishes the activity. */
	private static final float SCROLL_THRESHOLD = 0.3f;

	public interface SwipeListener
	{
		default void onScrollStateChange(int state, float scrollPercent)
		{
		}

		default void onEdgeTouch(int edgeFlag)
		{
		}

		default void onSwipeFinished()
		{
		}
	}

	public interface SwipeBackListener extends SwipeListener
	{
		default void onEdgeTouched(int edgeFlag)
		{
		}

		default void onScrollOverThreshold()
		{
		}
	}

	private final List<SwipeListener> listeners = new ArrayList<>();
	private final ViewDragHelper dragHelper;
	private Activity activity;
	private View content;
	private boolean enabled = true;
	private boolean overThreshold;
	private float scrollPercent;

	public SwipeBackLayout(Context context)
	{
		super(context);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
	}

	public void attachToActivity(Activity activity)
	{
		if (getParent() != null) {
			return;
		}
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		content = decorChild;
		decor.addView(this);
	}

	public void setEnableGesture(boolean enable)
	{
		enabled = enable;
	}

	/** Width in pixels of the edge a drag must start from. */
	public void setEdgeSize(int size)
	{
		try {
			Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
			field.setAccessible(true);
			field.setInt(dragHelper, size);
		} catch (Exception e) {
			// The helper keeps its default edge.
		}
	}

	public void addSwipeListener(SwipeListener listener)
	{
		listeners.add(listener);
	}

	public void removeSwipeListener(SwipeListener listener)
	{
		listeners.remove(listener);
	}

	/** The window is made translucent by SwipeBackUtils; the layout itself draws no background. */
	public void makeTranslucent()
	{
		setBackground(null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!enabled) {
			return false;
		}
		try {
			return dragHelper.shouldInterceptTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!enabled) {
			return false;
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll()
	{
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback
	{
		@Override
		public boolean tryCaptureView(View child, int pointerId)
		{
			boolean edge = child == content && dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
			if (edge) {
				overThreshold = false;
				if (activity != null) {
					SwipeBackUtils.convertToTranslucent(activity);
				}
				for (SwipeListener listener : new ArrayList<>(listeners)) {
					listener.onEdgeTouch(EDGE_LEFT);
					if (listener instanceof SwipeBackListener) {
						((SwipeBackListener) listener).onEdgeTouched(EDGE_LEFT);
					}
				}
			}
			return edge;
		}

		@Override
		public int getViewHorizontalDragRange(View child)
		{
			return 1;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx)
		{
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
		{
			scrollPercent = Math.abs((float) left / changedView.getWidth());
			if (scrollPercent >= SCROLL_THRESHOLD && !overThreshold) {
				overThreshold = true;
				for (SwipeListener listener : new ArrayList<>(listeners)) {
					if (listener instanceof SwipeBackListener) {
						((SwipeBackListener) listener).onScrollOverThreshold();
					}
				}
			}
			if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
				for (SwipeListener listener : new ArrayList<>(listeners)) {
					listener.onSwipeFinished();
				}
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel)
		{
			int left = (xvel > 0 || scrollPercent > SCROLL_THRESHOLD) ? releasedChild.getWidth() : 0;
			dragHelper.settleCapturedViewAt(left, 0);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state)
		{
			for (SwipeListener listener : new ArrayList<>(listeners)) {
				listener.onScrollStateChange(state, scrollPercent);
			}
		}
	}
}
