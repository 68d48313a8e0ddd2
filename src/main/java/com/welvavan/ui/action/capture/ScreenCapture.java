/*
 * Holds one shared snapshot of an activity's window. capture draws the decor view into its drawing
 * cache, crops the image to the content view's height when the window is taller, and stores the
 * result for getBitmap until destroy releases it. A later capture replaces the stored bitmap, so
 * it should be read before capturing again.
 */
package com.welvavan.ui.action.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public class ScreenCapture {
    private static ScreenCapture instance = new ScreenCapture();
    private View decorView;
    private Bitmap bitmap;

    private ScreenCapture() {}

    public static ScreenCapture getInstance() {
        return instance;
    }

    public void capture(Activity currActivity) {
        try {
            decorView = currActivity.getWindow().getDecorView();
            decorView.setDrawingCacheEnabled(true);
            // Any exception during capture leaves bitmap null, so getBitmap callers must handle
            // null.
            bitmap = decorView.getDrawingCache(true);
            View contentView = decorView.findViewById(android.R.id.content);
            // crop the capture to the content area height
            if (contentView != null && bitmap != null && bitmap.getHeight() > contentView.getHeight()) {
                Bitmap original = bitmap;
                bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), contentView.getHeight());
                decorView.destroyDrawingCache();
            }
        } catch (Exception e) {
            bitmap = null;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void destroy() {
        if (bitmap != null) {
            bitmap = null;
        }
        if (decorView != null) {
            decorView.destroyDrawingCache();
            decorView = null;
        }
    }
}
