/*
 * Gives a text view the same ratio-driven sizing as the image variant: a positive ratio fixes the
 * height as a share of the offered width, whatever the text itself needs.
 */
package com.welvavan.framework.base.widget.stagger.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicHeightTextView extends TextView {
    private double ratio = 0.0;

    public DynamicHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightTextView(Context context) {
        super(context);
    }

    public void setRatio(double ratio) {
        // Only a changed ratio triggers a new layout pass, so repeated calls with the same value
        // cost nothing.
        if (ratio != this.ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    public double getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0.0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * ratio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
