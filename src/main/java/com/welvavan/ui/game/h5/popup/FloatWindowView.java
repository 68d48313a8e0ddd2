/*
 * Operations the floating layout offers FloatWindow: window size, gravity and position, dim
 * amount, content view, and adding (init) or removing (dismiss) the window.
 */
package com.welvavan.ui.game.h5.popup;

import android.view.View;

/**
 * FloatView
 *
 */
interface FloatWindowView {

    void setSize(int w, int h);

    void setGravity(int gravity, int x, int y);

    void setPosition(int x, int y);

    void setWindowX(int x);

    void setWindowY(int y);

    void setDimAmount(Float dimAmount);

    int getWindowX();

    int getWindowY();

    // init view
    void setView(View view);

    void init();

    void dismiss();
}
