/*
 * Reports soft keyboard show, hide and height changes for a view. On each layout change it
 * compares the window's visible frame with an estimated root height. Nothing is observed until
 * addLayoutListener is called. Its listener keeps the last usable height and the last reported
 * state in this observer's fields, and calls back only when the shown flag flips or the height
 * changes while shown.
 */
package com.welvavan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import com.welvavan.res.R;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.widget.WidgetUtils;

/**
 * 监听软键盘
 */
public class SoftKeyboardObserver {

    /**
     * 监听软键盘状态发生改变
     */
    public interface KeyboardListener {
        void onKeyboardChanged(boolean shown, int keyboardHeight);
    }

    private final View anchorView;//监听对象
    private final KeyboardListener listener;

    private int lastUsableHeight = 0;
    private int keyboardHeight;
    private int lastKeyboardHeight = 0;
    private boolean lastKeyboardShown = false;
    private boolean keyboardShown = false;

    public SoftKeyboardObserver(View anyView, KeyboardListener anyListener) {
        anchorView = anyView;
        listener = anyListener;
    }

    /**
     * 添加布局改变监听
     */
    public void addLayoutListener() {
        // With a null view or listener nothing is registered. Each call adds another listener, and
        // all of them share this object's state. After the first one updates that state, the later
        // ones see no change and stay quiet.
        if (anchorView == null)
            return;
        if (listener == null)
            return;

        anchorView.addOnLayoutChangeListener(new LayoutChangeListener());
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        /**
         * Read once, when addLayoutListener creates the listener, from the platform dimension,
         * whether or not a bar is on screen.
         */
        private final int navBarHeight = getNavigationBarHeight(anchorView.getContext());
        public LayoutChangeListener() {
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            int rootHeight;
            if (AndroidVersion.isAtLeastApi17()) {
                rootHeight = (int) (anchorView.getHeight() + anchorView.getResources().getDimension(R.dimen.title_bar_height));
            } else {
                rootHeight = DensityUtils.getScreenHeight(anchorView.getContext());
            }

            Rect r = new Rect();
            anchorView.getWindowVisibleDisplayFrame(r);

            boolean isNavigationBarShow = false;
            // The bar counts as shown only when the gap below the visible frame equals its height
            // exactly. Any other gap, such as one with the keyboard up, counts as no bar.
            if (rootHeight - r.bottom == navBarHeight) {
                isNavigationBarShow = true;
            } else if(rootHeight - r.bottom == 0) {
                isNavigationBarShow = false;
            }
            int issueNavigationBarHeight = (isNavigationBarShow) ? navBarHeight : 0;

            int usableHeightNow = r.bottom - r.top + WidgetUtils.getStatusBarHeight(anchorView.getContext());
            if (usableHeightNow != lastUsableHeight) {
                // Example: root 2000, visible frame 60 to 1100, status bar 60. No bar is matched
                // and the usable height is 1100, so the keyboard is shown with height 900. When
                // hidden, keyboardHeight keeps its last value, and the hide callback carries it.
                if (rootHeight - issueNavigationBarHeight > usableHeightNow) {
                    keyboardShown = true;
                    keyboardHeight = (rootHeight - issueNavigationBarHeight) - usableHeightNow;
                } else {
                    keyboardShown = false;
                }
                lastUsableHeight = usableHeightNow;
            }
            if (lastKeyboardShown != keyboardShown
                    || (keyboardShown && lastKeyboardHeight != keyboardHeight)) {
                listener.onKeyboardChanged(keyboardShown, keyboardHeight);
                lastKeyboardShown = keyboardShown;
                lastKeyboardHeight = keyboardHeight;
            }
        }
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
