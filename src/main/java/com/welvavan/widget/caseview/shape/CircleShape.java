/*
 * Highlight shape that erases a circle centred on the target's bounds, sized from their longer
 * side.
 */
package com.welvavan.widget.caseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target2;

public class CircleShape implements Shape
{

    @Override
    public void draw(PopupWindow popupWindow, Target2 target, Canvas cacheCanvas, Paint paint)
    {
        // No target or no bounds (a ViewTarget without a view) means no hole is drawn.
        if (target == null)
            return;
        RectF bounds = target.getBounds(popupWindow);
        if (bounds == null)
            return;
        // Half the longer side, truncated: a 100 by 40 target gives radius 50.
        int radius = (int) ((Math.max(bounds.width(), bounds.height()) / 2f));
        cacheCanvas.drawCircle(
                bounds.centerX(),
                bounds.centerY(),
                radius,
                paint);
    }
}
