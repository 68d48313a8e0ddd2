/*
 * Declares what FloatWindow implements: attaching to and detaching from an activity, and reading
 * and setting the window position in pixels or as a ratio of a screen dimension. dismiss is
 * package-private, so only this package can call it.
 */
package com.welvavan.ui.game.h5.popup;

import android.app.Activity;

/**
 * FloatWindowBase
 *
 */
public abstract class FloatWindowBase {

    public abstract void attach(Activity activity);

    public abstract void detach();

    abstract void dismiss();

    public abstract int getX();

    public abstract int getY();

    public abstract void setWindowX(int x);

    public abstract void setWindowY(int y);

    /**
     * 设置水平方向的位置，该位置为百分比
     *
     * @param screenType width为水平方向，height为垂直方向
     * @param ratio      百分比（0-1之间的浮点数）
     */
    public abstract void setWindowXRatio(@ScreenType.ScreenTypeDef int screenType, float ratio);

    /**
     * 设置垂直方向的位置，该位置为百分比
     *
     * @param screenType width为水平方向，height为垂直方向
     * @param ratio      百分比（0-1之间的浮点数）
     */
    public abstract void setWindowYRatio(@ScreenType.ScreenTypeDef int screenType, float ratio);
}
