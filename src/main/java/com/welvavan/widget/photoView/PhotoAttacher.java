package com.welvavan.widget.photoView;

import android.graphics.RectF;

/**
 * Zoom of a photo view: the scale and where the picture is shown.
 */
public interface PhotoAttacher {

    /**
     * Told of the shown rectangle of the picture, in view coordinates, each time it moves or zooms.
     */
    interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    float getScale();

    float getMinimumScale();

    float getMaximumScale();

    void setScaleLevels(float minimumScale, float mediumScale, float maximumScale);

    RectF getDisplayRect();
}
