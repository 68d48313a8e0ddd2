/*
 * Callbacks a touch detector sends out for fling, pinch-scale and drag movements.
 */
package com.welvavan.widget.photoView.gesture;

public interface DetectorListener {

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onDrag(float dx, float dy);

}
