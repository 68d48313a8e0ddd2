/*
 * Highlight shape that erases the target's bounds as a rounded rectangle with fixed corner radii.
 */
package com.welvavan.widget.caseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target2;

/**
 * 功能说明：圆角矩形
 */
public class RoundRectShape implements Shape
{
    /**
     * Radii in pixels from the Builder; zero for both gives square corners.
     */
    protected int radiusX;
    protected int radiusY;

    /**
     * 功能描述：构造方法
     * 
     * @param radiusX
     * @param radiusY
     */
    public RoundRectShape(int radiusX, int radiusY)
    {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public void draw(PopupWindow popupWindow, Target2 target, Canvas cacheCanvas, Paint paint)
    {
        // No target or no bounds leaves the mask untouched.
        if (target == null)
            return;
        RectF bounds = target.getBounds(popupWindow);
        if (bounds == null)
            return;
        cacheCanvas.drawRoundRect(bounds, radiusX, radiusY, paint);
    }
}
