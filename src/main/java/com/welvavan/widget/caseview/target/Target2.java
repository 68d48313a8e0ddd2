/*
 * Supplies bounds, padding values and image gravity for one case.
 */
package com.welvavan.widget.caseview.target;

import android.graphics.RectF;
import android.widget.PopupWindow;

public interface Target2
{

    RectF getBounds(PopupWindow popupWindow);

    RectF getMarginRect(PopupWindow popupWindow);

    int getGravity();
}
