// Stand-in for the renamed copy of a date picker library's year label: a TextView that draws a
// filled circle behind its text while it is the selected year.
package com.welvavan.framework.base.widget.datetimepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithCircularIndicator extends TextView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawCircle;

    public TextViewWithCircularIndicator(Context context) {
        this(context, null);
    }

    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFF19D469);
    }

    public void drawIndicator(boolean drawIndicator) {
        drawCircle = drawIndicator;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawCircle) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        }
        super.onDraw(canvas);
    }
}
