package com.welvavan.btpage.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Looks of the hot categories' side list: a divider under each row (inset on both sides), and on
 * the selected row (its view selected) a background plus a bar on its left edge, inset at top and
 * bottom.
 */
public class CategoryItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final int dividerInset;
    private final int indicatorWidth;
    private final int indicatorInset;
    private final Paint dividerPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private final Paint selectedPaint = new Paint();

    public CategoryItemDecoration(int dividerHeight, int dividerInset, int indicatorWidth, int indicatorColor,
            int indicatorInset, int selectedBackgroundColor, int dividerColor) {
        this.dividerHeight = dividerHeight;
        this.dividerInset = dividerInset;
        this.indicatorWidth = indicatorWidth;
        this.indicatorInset = indicatorInset;
        indicatorPaint.setColor(indicatorColor);
        selectedPaint.setColor(selectedBackgroundColor);
        dividerPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.isSelected()) {
                c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), selectedPaint);
                c.drawRect(child.getLeft(), child.getTop() + indicatorInset, child.getLeft() + indicatorWidth,
                        child.getBottom() - indicatorInset, indicatorPaint);
            }
            c.drawRect(child.getLeft() + dividerInset, child.getBottom(), child.getRight() - dividerInset,
                    child.getBottom() + dividerHeight, dividerPaint);
        }
    }
}
