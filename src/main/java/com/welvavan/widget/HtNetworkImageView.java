/*
 * Shows network-loaded images shifted in brightness by an amount taken from the current theme, so
 * pictures follow the active skin; construction ends by installing a matching colour filter.
 */
package com.welvavan.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;

/**
 * 亮度调整的{@link NetworkImageView}
 */
public class HtNetworkImageView extends NetworkImageView {

    public HtNetworkImageView(Context context) {
        this(context, null);
        applyBrightnessFilter(context);
    }

    public HtNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBrightnessFilter(context);
    }

    private void applyBrightnessFilter(Context context) {
        // The offset is an integer theme attribute; positive values brighten and negative values
        // darken.
        int brightness = com.skin.theme.ThemeUtils.getAttrInt(context, R.attr.valBrightness);
        ColorMatrix cMatrix = new ColorMatrix();
        // Each row adds the offset to one colour channel and leaves alpha alone: with offset 20,
        // red 100 becomes 120, clamped to 0–255.
        float[] array = new float[] {
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0};
        cMatrix.set(array);

        ColorMatrixColorFilter cColorFilter = new ColorMatrixColorFilter(cMatrix);
        setColorFilter(cColorFilter);
    }
}
