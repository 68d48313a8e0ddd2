package com.welvavan.ui.game.h5.popup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 浮动窗可以拖动类型区分
 *
 */
public class MoveType {

    /**
     * int MOVE_LOCKED  unable to be moved.
     * int MOVE_FREE    enable to be moved.
     * int MOVE_DRAG    enable to be moved and the view will move with a drag.
     * int MOVE_SLIDE    enable to be moved and will slide to the edge of the screen.
     */
    static final int MOVE_LOCKED = 0;
    /**
     * FloatWindow installs no touch listener for this type.
     */
    public static final int MOVE_FREE = 1;
    public static final int MOVE_DRAG = 2;
    public static final int MOVE_SLIDE = 3;
    /**
     * When the finger is lifted, animates back to the builder's windowX and windowY.
     */
    public static final int back = 4;

    /**
     * Source retention only; nothing checks values at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MoveTypeDef {

    }
}
