package com.welvavan.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briveno.R;
import com.skin.theme.ThemeUtils;
import com.welvavan.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture banner: the items' pictures side by side in an endless pager that turns by itself
 * every interval, with a row of dots for the current one. Pictures are dimmed at night.
 */
public class BannerGallery extends FrameLayout
{
	private final ViewPager pager;
	private final LinearLayout indicator;
	private final BannerAdapter adapter = new BannerAdapter();
	private final List<BannerItem> items = new ArrayList<>();
	private AdapterView.OnItemClickListener itemClickListener;
	private final Runnable turn = new Runnable()
	{
		@Override
		public void run()
		{
			if (items.size() > 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}
			scheduleTurn();
		}
	};

	public BannerGallery(Context context)
	{
		this(context, null);
	}

	public BannerGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		lp.bottomMargin = dp(8);
		addView(indicator, lp);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updateIndicator();
			}
		});
	}

	private int dp(int value)
	{
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public BannerAdapter getBannerAdapter()
	{
		return adapter;
	}

	/** Shows the items (none for null), from the first. */
	public void setData(List<? extends BannerItem> data)
	{
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		adapter.notifyDataSetChanged();
		// in the middle of the endless range, on the first item
		int middle = items.size() > 1 ? (BannerAdapter.LOOPS / 2) * items.size() : 0;
		pager.setCurrentItem(middle, false);
		indicator.removeAllViews();
		for (int i = 0; i < items.size() && items.size() > 1; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(6), dp(6));
			dotLp.leftMargin = dotLp.rightMargin = dp(3);
			indicator.addView(dot, dotLp);
		}
		updateIndicator();
		scheduleTurn();
	}

	public void setIndicatorVisible(boolean visible)
	{
		indicator.setVisibility(visible ? VISIBLE : GONE);
	}

	/** Told the tapped item's index. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		itemClickListener = listener;
	}

	/** Dims the pictures as the current day/night theme says. */
	public void onThemeChanged()
	{
		int brightness = ThemeUtils.getAttrInt(getContext(), R.attr.valBrightness);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof NetImageView) {
				((NetImageView) child).setBrightness(brightness);
			}
		}
	}

	private void updateIndicator()
	{
		int current = items.isEmpty() ? 0 : pager.getCurrentItem() % items.size();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
			indicator.getChildAt(i).setBackground(dot);
		}
	}

	private void scheduleTurn()
	{
		removeCallbacks(turn);
		if (items.size() > 1 && adapter.interval > 0 && isAttachedToWindow()) {
			postDelayed(turn, adapter.interval);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		scheduleTurn();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	/** The banner's pages: one picture view per item, repeated endlessly. */
	public class BannerAdapter extends PagerAdapter
	{
		static final int LOOPS = 1000;
		private int interval = 3000;
		private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

		/** The pages are picture views like this one (its scale type). */
		public void setItemView(ImageView template)
		{
			scaleType = template.getScaleType();
			notifyDataSetChanged();
		}

		/** Milliseconds between turns; 0 stops turning. */
		public void setInterval(int interval)
		{
			this.interval = interval;
			scheduleTurn();
		}

		@Override
		public int getCount()
		{
			return items.size() > 1 ? items.size() * LOOPS : items.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			final int index = position % items.size();
			NetImageView view = new NetImageView(getContext());
			view.setScaleType(scaleType);
			view.setBrightness(ThemeUtils.getAttrInt(getContext(), R.attr.valBrightness));
			view.loadImage(items.get(index).getImageUrl());
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (itemClickListener != null) {
						itemClickListener.onItemClick(null, v, index, index);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}
}
