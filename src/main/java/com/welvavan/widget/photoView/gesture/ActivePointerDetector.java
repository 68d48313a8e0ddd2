/*
 * Tracks which finger drives a touch gesture and feeds that finger's coordinates to the base
 * detector. onTouchEvent updates the tracked pointer id on down, up, cancel and pointer-up events.
 * It then turns that id into an index for the current event and stores it before handing the event
 * to the base handler. getActiveX and getActiveY read that stored index.
 */
package com.welvavan.widget.photoView.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.welvavan.widget.photoView.PointerCompat;

@TargetApi(5)
public class ActivePointerDetector extends BaseTouchDetector {

    private static final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public ActivePointerDetector(Context context) {
        super(context);
    }

    @Override
    float getActiveX(MotionEvent ev) {
        // If the stored index is not valid for this event, the indexed read throws and the first
        // pointer's X is used instead.
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = PointerCompat.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                // When the tracked finger lifts, tracking moves to another pointer: index 0
                // lifting picks index 1, any other index picks 0. The last touch point is reset to
                // that pointer so the next move does not jump.
                if (pointerId == mActivePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);

                }
            }
            break;
        }
        int pointerIndex = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId
                : 0);
        // Set before calling the base handler, so any active-coordinate reads during it use this
        // event's index.
        activePointerIndex = pointerIndex;
        return super.onTouchEvent(ev);
    }

}
