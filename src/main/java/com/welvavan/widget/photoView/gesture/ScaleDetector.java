/*
 * Adds pinch-zoom to the active-pointer detector. Each touch event goes first to a platform
 * ScaleGestureDetector, then through the inherited pointer and drag handling. Scale steps are
 * forwarded to the inherited listener, which must be set before events arrive.
 */
package com.welvavan.widget.photoView.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class ScaleDetector extends ActivePointerDetector {

    protected final ScaleGestureDetector scaleDetector;

    public ScaleDetector(Context context) {
        super(context);
        ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {


            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is dropped; returning false lets the platform detector
                // keep accumulating until a usable step is handled.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) return false;
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        scaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }

    /**
     * Reports scaling while the platform detector has a gesture in progress.
     */
    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
