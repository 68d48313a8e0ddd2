package com.welvavan.framework.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Root layout that tells when the soft keyboard opens or closes: after each layout it compares the
 * window's visible frame with the screen; more than a quarter hidden at the bottom counts as the
 * keyboard. Only changes are reported.
 */
public class KeyboardResizeLayout extends RelativeLayout {
    private KeyboardListener keyboardListener;
    private boolean keyboardShown;
    private final Rect visibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = getRootView().getHeight();
            if (screenHeight <= 0) {
                return;
            }
            boolean shown = screenHeight - visibleFrame.bottom > screenHeight / 4;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardStateChanged(shown);
                }
            }
        }
    };

    public KeyboardResizeLayout(Context context) {
        super(context);
    }

    public KeyboardResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean shown);
    }
}
