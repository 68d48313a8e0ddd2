// Stand-in for the renamed copy of a ViewPager indicator library: equal-width title views in a row
// with an indicator shape behind the current one that slides as the pager scrolls; each title is
// told how much of it the indicator covers.
package com.welvavan.widget.magicindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MagicIndicator extends FrameLayout
{
	private final LinearLayout titles;
	private LinePagerIndicator indicator;
	private int position;
	private float offset;

	public MagicIndicator(Context context)
	{
		this(context, null);
	}

	public MagicIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		titles = new LinearLayout(context);
		addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the titles and the indicator from the adapter. */
	public void setAdapter(Adapter adapter)
	{
		titles.removeAllViews();
		if (indicator != null) {
			removeView(indicator);
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.addView(adapter.getTitleView(getContext(), i),
					new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		indicator = adapter.getIndicator(getContext());
		addView(indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		requestLayout();
	}

	/** Follows the pager's scrolling. */
	public void setViewPager(ViewPager pager)
	{
		position = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
			{
				position = pos;
				offset = positionOffset;
				update();
			}
		});
		update();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		update();
	}

	private void update()
	{
		View current = titles.getChildAt(position);
		if (indicator == null || current == null) {
			return;
		}
		float l = current.getLeft();
		float r = current.getRight();
		View next = titles.getChildAt(position + 1);
		if (next != null) {
			l += (next.getLeft() - l) * offset;
			r += (next.getRight() - r) * offset;
		}
		indicator.setPosition(l, r);
		for (int i = 0; i < titles.getChildCount(); i++) {
			View title = titles.getChildAt(i);
			if (title instanceof ClipPagerTitleView) {
				((ClipPagerTitleView) title).setClip(l - title.getLeft(), r - title.getLeft());
			}
		}
	}

	/** The indicator's content: how many titles, each title view and the indicator view. */
	public interface Adapter
	{
		int getCount();

		ClipPagerTitleView getTitleView(Context context, int index);

		LinePagerIndicator getIndicator(Context context);
	}
}
