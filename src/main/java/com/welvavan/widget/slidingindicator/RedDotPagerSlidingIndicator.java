package com.welvavan.widget.slidingindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/**
 * A sliding tab strip whose tabs can carry a red badge with a count (99+ past 99), taken from a
 * {@link RedDotPagerAdapter} when the pager is set and changed with setBadgeCount.
 */
public class RedDotPagerSlidingIndicator extends PagerSlidingTabStrip
{
	private final SparseIntArray badges = new SparseIntArray();
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RedDotPagerSlidingIndicator(Context context)
	{
		this(context, null);
	}

	public RedDotPagerSlidingIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		badgePaint.setColor(Color.RED);
		numberPaint.setColor(Color.WHITE);
		numberPaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void setViewPager(ViewPager pager)
	{
		super.setViewPager(pager);
		if (pager.getAdapter() instanceof RedDotPagerAdapter) {
			RedDotPagerAdapter adapter = (RedDotPagerAdapter) pager.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				badges.put(i, adapter.getRedDotCount(i));
			}
			invalidate();
		}
	}

	/** 1: the indicator is as wide as the tab's text; 0: as wide as the tab. */
	public void setIndicatorStyle(int style)
	{
		setIndicatorFitText(style == 1);
	}

	public void setBadgeCount(int index, int count)
	{
		badges.put(index, count);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float radius = 8 * getResources().getDisplayMetrics().density;
		for (int i = 0; getTab(i) != null; i++) {
			int count = badges.get(i);
			if (count <= 0) {
				continue;
			}
			TextView tab = getTab(i);
			float textWidth = tab.getPaint().measureText(tab.getText().toString());
			float cx = Math.min(tab.getLeft() + (tab.getWidth() + textWidth) / 2 + radius, tab.getRight() - radius);
			float cy = tab.getTop() + tab.getHeight() / 2f - tab.getTextSize() / 2;
			canvas.drawCircle(cx, cy, radius, badgePaint);
			Paint.FontMetrics fm = numberPaint.getFontMetrics();
			canvas.drawText(count > 99 ? "99+" : String.valueOf(count), cx, cy - (fm.ascent + fm.descent) / 2, numberPaint);
		}
	}
}
