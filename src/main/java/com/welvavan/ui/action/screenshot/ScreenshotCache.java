package com.welvavan.ui.action.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A picture of the screen being left, taken just before a detail page opens with its cover
 * animation; the detail page shows it behind the animation and drops it when done.
 */
public class ScreenshotCache {
    private static final ScreenshotCache INSTANCE = new ScreenshotCache();

    private Bitmap screenshot;

    public static ScreenshotCache getInstance() {
        return INSTANCE;
    }

    /** Draws the activity's window into a new picture, replacing the one kept before. */
    public void attach(Activity activity) {
        destroy();
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.RGB_565);
            decor.draw(new Canvas(bitmap));
            screenshot = bitmap;
        } catch (OutOfMemoryError e) {
            screenshot = null;
        }
    }

    public Bitmap getScreenshot() {
        return screenshot;
    }

    public void destroy() {
        if (screenshot != null && !screenshot.isRecycled()) {
            screenshot.recycle();
        }
        screenshot = null;
    }
}
