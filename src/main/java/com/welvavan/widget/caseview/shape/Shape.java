package com.welvavan.widget.caseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target2;

/**
 * Implementations draw onto the mask canvas with the given paint. CaseView's paint clears pixels,
 * so the drawn area becomes the transparent highlight.
 */
public interface Shape
{

    /**
     * 功能说明：绘制自身
     * 
     * @param popupWindow
     *            提示所在的弹窗
     * @param target
     *            目标对象
     * @param cacheCanvas
     *            画布
     * @param paint
     *            画笔
     */
    public void draw(PopupWindow popupWindow, Target2 target, Canvas cacheCanvas, Paint paint);
}
