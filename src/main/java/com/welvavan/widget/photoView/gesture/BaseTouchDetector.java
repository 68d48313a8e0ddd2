package com.welvavan.widget.photoView.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-pointer detector: a move past the touch slop becomes a drag, and a drag released fast
 * enough becomes a fling. Subclasses choose which pointer is followed.
 */
public class BaseTouchDetector implements TouchDetector {

    protected DetectorListener listener;
    float mLastTouchX;
    float mLastTouchY;
    private final float touchSlop;
    private final float minimumVelocity;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    public BaseTouchDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public void setListener(DetectorListener listener) {
        this.listener = listener;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!dragging) {
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    if (listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null && listener != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        listener.onFling(mLastTouchX, mLastTouchY, vx, vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
                break;
        }
        return true;
    }
}
