package com.welvavan.widget.photoView.preview.span.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar look of a window.
 */
public class StatusBarUtil {

    /** The content is drawn under a transparent status bar. */
    public static final int MODE_TRANSPARENT = 1;
    /** Light status bar icons, for dark content. */
    public static final int MODE_LIGHT_ICONS = 2;

    /**
     * mode is a set of the MODE_ flags; without MODE_LIGHT_ICONS the icons are dark.
     */
    public static void setStatusBarMode(Window window, int mode) {
        if (window == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if ((mode & MODE_TRANSPARENT) != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if ((mode & MODE_LIGHT_ICONS) != 0) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }
}
