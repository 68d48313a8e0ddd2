/*
 * Shrinks an activity's content view so it ends at the top of the soft keyboard, by listening to
 * global layout passes on the first child of android.R.id.content. On each pass,
 * possiblyResizeContent compares the visible window height plus the status bar height with the
 * last value seen. When that changes, it measures the root height minus the navigation bar, sets
 * the child's layout height to either the visible height or the full height, and requests a
 * layout. The registered listener holds the instance, so attach needs no returned reference.
 */
package com.welvavan.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.widget.WidgetUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class KeyboardResizeWorkaround {

    public static void assistActivity (Activity activity) {
        new KeyboardResizeWorkaround(activity);
    }

    public static void attach(Activity activity) {
        assistActivity(activity);
    }

    private View contentView;
    private int usableHeight;
    private android.widget.FrameLayout.LayoutParams contentParams;
    private Context mContext;

    /**
     * Below KitKat or with a null activity, no listener is added and every field stays null. The
     * content frame must have a child whose layout params are FrameLayout.LayoutParams, or the
     * calls and cast below throw.
     */
    private KeyboardResizeWorkaround(Activity activity) {
        // 适配
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || activity == null)
            return;

        mContext = activity;
        FrameLayout content = (FrameLayout) activity.
                findViewById(android.R.id.content);

        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeContent();
                    }
                });
        contentParams = (android.widget.FrameLayout.LayoutParams)
                contentView.getLayoutParams();
    }

    private void possiblyResizeContent() {

        int usableHeightNow = computeUsableHeight() + WidgetUtils.getStatusBarHeight(mContext);

        // usableHeight starts at 0, so the first layout pass always sets a height. Later passes
        // with an unchanged height do nothing.
        if (usableHeightNow != usableHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight() - computeNavigationBarHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap over a quarter of the height counts as a keyboard. With root 2000, nav bar
            // 100, and a visible 1100 plus status bar 60, the gap is 1900 - 1160 = 740 > 475, so
            // the height becomes 1160. A smaller gap restores 1900.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                contentParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                contentParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();
            usableHeight = usableHeightNow;
        }
    }

    public int computeNavigationBarHeight() {
        int navigationBarHeight = 0;
        if (AndroidVersion.isAtLeastApi21()) {
            Activity activity = (Activity) mContext;
            View navigationBarView = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
            if (navigationBarView != null && navigationBarView.getVisibility() != View.GONE) {
                navigationBarHeight = navigationBarView.getBottom() - navigationBarView.getTop();
            }
        } else {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Before API 21 the bar height is taken as the real screen height minus the display
            // size, and only a positive difference counts.
            int navigationBarHeightTemp = DensityUtils.getRealScreenSize(mContext).y - size.y;
            if (navigationBarHeightTemp > 0) {
                navigationBarHeight = navigationBarHeightTemp;
            }
        }
        return navigationBarHeight;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
