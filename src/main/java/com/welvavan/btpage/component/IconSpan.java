package com.welvavan.btpage.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Puts an icon (with its bounds set) in place of the spanned text, centred on the text line.
 */
public class IconSpan extends ReplacementSpan {
    private final Drawable drawable;

    public IconSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            int height = drawable.getBounds().height();
            int center = (font.descent + font.ascent) / 2;
            fm.ascent = Math.min(font.ascent, center - height / 2);
            fm.descent = Math.max(font.descent, center + height - height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        int lineCenter = y + (font.descent + font.ascent) / 2;
        canvas.save();
        canvas.translate(x, lineCenter - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
