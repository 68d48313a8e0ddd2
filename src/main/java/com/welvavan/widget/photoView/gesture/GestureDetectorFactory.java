/*
 * Picks a touch detector by platform level and attaches the listener: below API 5 the base
 * detector, 5 to 7 the active-pointer one, 8 and up the pinch-scale one.
 */
package com.welvavan.widget.photoView.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static TouchDetector create(Context context, DetectorListener listener) {
        TouchDetector touchDetector;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 5) {
            touchDetector = new BaseTouchDetector(context);
        } else if (sdkVersion < 8) {
            touchDetector = new ActivePointerDetector(context);
        } else {
            touchDetector = new ScaleDetector(context);
        }
        touchDetector.setListener(listener);
        return touchDetector;
    }
}
