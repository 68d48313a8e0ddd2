/*
 * Highlight shape that erases the target's bounds with corners rounded by half the shorter side.
 */
package com.welvavan.widget.caseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target2;

public class CornerRectShape implements Shape
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(PopupWindow popupWindow, Target2 target, Canvas cacheCanvas, Paint paint)
    {
        // No target or no bounds leaves the mask untouched.
        if (target == null)
            return;
        RectF bounds = target.getBounds(popupWindow);
        if (bounds == null)
            return;
        // A 100 by 40 target gives radius 20, so the short ends become full semicircles.
        int radius = (int) Math.min(bounds.width() / 2f, bounds.height() / 2f);
        cacheCanvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
