/*
 * Target that follows a live View, computing its bounds and padding values from the view's window
 * position on every call. Because nothing is cached, a case shown later picks up where the view is
 * at that moment. A null view makes both bounds and margin rect null, and the shapes then draw no
 * hole.
 */
package com.welvavan.widget.caseview.target;

import android.graphics.RectF;
import android.view.View;
import android.widget.PopupWindow;

public class ViewTarget implements Target2
{

    private View mView;
    private boolean alignVertical;
    private int mGravity;
    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;

    public ViewTarget(View view, boolean alignHighLightVertical, int gravity, int left, int top, int right, int bottom)
    {
        this.mView = view;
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
        if (this.mView != null)
        {
            int[] vl = new int[2];
            // Window coordinates plus measured size: a view at (40, 300) measuring 200 by 80 gives
            // bounds (40, 300, 240, 380).
            mView.getLocationInWindow(vl);
            return new RectF(vl[0], vl[1], vl[0] + mView.getMeasuredWidth(), vl[1]
                    + mView.getMeasuredHeight());

        }
        else
        {
            return null;
        }

    }

    @Override
    public RectF getMarginRect(PopupWindow popupWindow)
    {
        if (this.mView != null)
        {
            int[] vl = new int[2];
            mView.getLocationInWindow(vl);
            RectF rectF = new RectF();
            // Vertical mode turns top and bottom margins into y positions beside the view: with
            // the example view and marginTop 10, top becomes 390; a zero margin leaves that edge
            // at 0.
            if (alignVertical)
            {
                if (mMarginTop != 0)
                {
                    rectF.top = mMarginTop + (vl[1] + mView.getMeasuredHeight());
                }
                else
                {
                    rectF.top = 0;
                }
                if (mMarginBottom != 0)
                {
                    rectF.bottom = vl[1] - mMarginBottom;
                }
                else
                {
                    rectF.bottom = 0;
                }
            }
            else
            {
                // Horizontal mode passes all four margins through as padding.
                rectF.top = mMarginTop;
                rectF.bottom = mMarginBottom;
            }
            rectF.left = mMarginLeft;
            rectF.right = mMarginRight;
            return rectF;

        }
        else
        {
            return null;
        }
    }

    @Override
    public int getGravity()
    {
        return mGravity;
    }

}
