package com.welvavan.widget.photoView.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Exceptions thrown during touch handling are swallowed and reported as not handled. touchEnabled
 * starts false, so the pager and its pages get no touches until setTouchEnabled(true).
 */
class NoTouchExceptionViewPager extends ViewPager{

    private boolean touchEnabled;

    public NoTouchExceptionViewPager(@NonNull Context context) {
        super(context);
    }

    public NoTouchExceptionViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // While touch is disabled, events are not dispatched, so child pages see nothing
            // either.
            return touchEnabled && super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
            // ignored
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ignored) {
            // ignored
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Other events with more than one pointer are not handled as paging, so multi-finger
            // gestures are left to the page; pointer down/up still reach the pager so it can
            // track its active pointer.
            int action = ev.getActionMasked();
            return (ev.getPointerCount() <= 1 || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_UP) && super.onTouchEvent(ev);
        } catch (Exception ignored) {
            // ignored
        }
        return false;
    }

    public void setTouchEnabled(boolean touchEnable) {
        this.touchEnabled = touchEnable;
    }

}
