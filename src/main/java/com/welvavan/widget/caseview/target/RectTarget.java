/*
 * Target over a fixed rectangle given in screen coordinates, carrying the image alignment and
 * margins from the Builder.
 */
package com.welvavan.widget.caseview.target;

import android.graphics.RectF;
import android.widget.PopupWindow;

public class RectTarget implements Target2
{

    private RectF rect;
    private boolean alignVertical;
    private int mGravity;
    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;

    public RectTarget(RectF rect, boolean alignHighLightVertical, int gravity, int left, int top, int right, int bottom)
    {
        this.rect = rect;
        this.alignVertical = alignHighLightVertical;
        this.mGravity = gravity;
        this.mMarginLeft = left;
        this.mMarginTop = top;
        this.mMarginRight = right;
        this.mMarginBottom = bottom;
    }

    @Override
    public RectF getBounds(PopupWindow popupWindow)
    {
        // Returns a copy so callers can change the result without moving the stored rectangle.
        return new RectF(rect);
    }

    @Override
    public RectF getMarginRect(PopupWindow popupWindow)
    {
        // The result holds four padding values, not a rectangle. In vertical mode top and bottom
        // become absolute y positions beside the target: rectangle 100 to 200 with marginTop 16
        // gives top 216; a zero margin leaves that edge at 0.
        RectF rectF = new RectF();
        if (alignVertical)
        {
            if (mMarginTop != 0)
            {
                rectF.top = mMarginTop + (rect.bottom);
            }
            else
            {
                rectF.top = 0;
            }
            if (mMarginBottom != 0)
            {
                rectF.bottom = rect.top - mMarginBottom;
            }
            else
            {
                rectF.bottom = 0;
            }
        }
        else
        {
            // In horizontal mode all four margins pass through unchanged.
            rectF.top = mMarginTop;
            rectF.bottom = mMarginBottom;
        }
        rectF.left = mMarginLeft;
        rectF.right = mMarginRight;
        return rectF;
    }

    @Override
    public int getGravity()
    {
        return mGravity;
    }
}
