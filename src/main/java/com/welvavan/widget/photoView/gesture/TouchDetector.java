/*
 * Contract for touch detectors: take events, report drag or scale state, accept a listener.
 */
package com.welvavan.widget.photoView.gesture;

import android.view.MotionEvent;

public interface TouchDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isDragging();

    boolean isScaling();

    void setListener(DetectorListener listener);

}
