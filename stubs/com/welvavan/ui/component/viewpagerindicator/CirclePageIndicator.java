// Stand-in for the view pager indicator library copied into the app: a row of dots, the current
// page's filled. A set page count wraps the pager position (for pagers that loop their pages).
package com.welvavan.ui.component.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator
{
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int pageCount;
	private int currentPage;
	private float pageOffset;
	private boolean snap;

	public CirclePageIndicator(Context context)
	{
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.WHITE);
		pagePaint.setColor(0x66FFFFFF);
	}

	public void setSnap(boolean snap)
	{
		this.snap = snap;
		invalidate();
	}

	public void setPageCount(int count)
	{
		pageCount = count;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager pager)
	{
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged()
	{
		invalidate();
	}

	private int count()
	{
		if (pageCount > 0) {
			return pageCount;
		}
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int count = count();
		if (count <= 1) {
			return;
		}
		float gap = radius * 3;
		float width = gap * (count - 1);
		float startX = (getWidth() - width) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + i * gap, y, radius, pagePaint);
		}
		float position = (currentPage % count) + (snap ? 0 : pageOffset);
		canvas.drawCircle(startX + position * gap, y, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) (radius * 3 * Math.max(count(), 1) + getPaddingLeft() + getPaddingRight());
		int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		if (snap) {
			currentPage = position;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
