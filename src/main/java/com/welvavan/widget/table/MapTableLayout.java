package com.welvavan.widget.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.briveno.R;
import com.skin.theme.ThemeUtils;

/**
 * A table whose columns share the width, drawn as a grid: a frame and lines between rows and
 * between cells, in the theme's split colour.
 */
public class MapTableLayout extends TableLayout
{
	private final Paint linePaint = new Paint();

	public MapTableLayout(Context context)
	{
		this(context, null);
	}

	public MapTableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setStretchAllColumns(true);
		setWillNotDraw(false);
		linePaint.setColor(ThemeUtils.getColor(context, R.attr.splitColor));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		float w = getWidth() - 1;
		float h = getHeight() - 1;
		canvas.drawLine(0, 0, w, 0, linePaint);
		canvas.drawLine(0, h, w, h, linePaint);
		canvas.drawLine(0, 0, 0, h, linePaint);
		canvas.drawLine(w, 0, w, h, linePaint);
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (i > 0) {
				canvas.drawLine(0, row.getTop(), w, row.getTop(), linePaint);
			}
			if (row instanceof ViewGroup) {
				ViewGroup cells = (ViewGroup) row;
				for (int j = 1; j < cells.getChildCount(); j++) {
					float x = row.getLeft() + cells.getChildAt(j).getLeft();
					canvas.drawLine(x, row.getTop(), x, row.getBottom(), linePaint);
				}
			}
		}
	}
}
