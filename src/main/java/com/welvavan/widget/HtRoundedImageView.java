/*
 * Rounded image view that shifts its red, green and blue channels by a brightness offset from the
 * current theme. Each of the three constructors finishes by installing the same colour filter, so
 * every way of creating the view gets the adjustment.
 */
package com.welvavan.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.roundedImageView.RoundedImageView;

/**
 * 亮度调整的{@link RoundedImageView}
 */
public class HtRoundedImageView extends RoundedImageView {

    public HtRoundedImageView(Context context) {
        super(context);
        applyBrightnessFilter(context);
    }

    public HtRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBrightnessFilter(context);
    }

    public HtRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBrightnessFilter(context);
    }

    private void applyBrightnessFilter(Context context) {
        // Reading the offset from the given context means a themed context decides the value at
        // construction time.
        int brightness = com.skin.theme.ThemeUtils.getAttrInt(context, R.attr.valBrightness);
        ColorMatrix cMatrix = new ColorMatrix();
        // Alpha row keeps opacity unchanged; offset -30 turns a green of 40 into 10.
        float[] array = new float[] {
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0};
        cMatrix.set(array);

        ColorMatrixColorFilter cColorFilter = new ColorMatrixColorFilter(cMatrix);
        // The filter replaces any colour filter the superclass constructor may have set.
        setColorFilter(cColorFilter);
    }
}
