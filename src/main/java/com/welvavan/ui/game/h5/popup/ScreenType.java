/*
 * Int codes for the screen axis that the ratio setters use: 0 selects the screen width, and any
 * other value selects the height.
 */
package com.welvavan.ui.game.h5.popup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ScreenType
 *
 */
public class ScreenType {

    /**
     * int width  屏幕的水平方向.
     * int height 屏幕的垂直方向.
     */
    public static final int width = 0;
    public static final int height = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface ScreenTypeDef {

    }
}
