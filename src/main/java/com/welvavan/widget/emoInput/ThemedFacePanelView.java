package com.welvavan.widget.emoInput;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briveno.R;
import com.skin.theme.ThemeUtils;
import com.welvavan.widget.viewpager.ViewPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel: pages of 7 x 3 cells (20 faces and a delete key each), the recently used faces
 * first, with a row of page dots under them. The background follows the day/night theme.
 */
public class ThemedFacePanelView extends LinearLayout implements FacePanelView
{
	private static final int COLUMNS = 7;
	private static final int PAGE_SIZE = COLUMNS * 3 - 1;
	private final ViewPager pager;
	private final ViewPageIndicator indicator;
	private final List<List<String>> pages = new ArrayList<>();
	private FaceSelectListener listener;

	public ThemedFacePanelView(Context context)
	{
		this(context, null);
	}

	public ThemedFacePanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, dp(150)));
		indicator = new ViewPageIndicator(context);
		indicator.setGravity(Gravity.CENTER);
		addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(20)));
		pager.setAdapter(new FacePagerAdapter());
		indicator.setViewPager(pager);
		onThemeChanged();
	}

	private int dp(int value)
	{
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setFaceSelectListener(FaceSelectListener listener)
	{
		this.listener = listener;
	}

	public void onThemeChanged()
	{
		setBackgroundColor(ThemeUtils.getColor(getContext(), R.attr.normalBackgroundSecondary));
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// The recent page is rebuilt each time the panel is shown.
		if (visibility == VISIBLE && changedView == this && pager != null) {
			pager.getAdapter().notifyDataSetChanged();
			indicator.notifyDataSetChanged();
		}
	}

	private void buildPages()
	{
		pages.clear();
		List<String> recent = FacePanelData.getInstance().getRecentEmotions();
		if (!recent.isEmpty()) {
			pages.add(recent.subList(0, Math.min(PAGE_SIZE, recent.size())));
		}
		List<String> all = EmojiParser.getInstance().getFaceCodes();
		for (int i = 0; i < all.size(); i += PAGE_SIZE) {
			pages.add(all.subList(i, Math.min(i + PAGE_SIZE, all.size())));
		}
	}

	private void onFaceClick(String code)
	{
		if (!EmojiParser.DELETE.equals(code)) {
			FacePanelData.getInstance().addRecentEmotion(code);
		}
		if (listener != null) {
			listener.onFaceSelected(new FacePanelItem(code));
		}
	}

	private class FacePagerAdapter extends PagerAdapter
	{
		FacePagerAdapter()
		{
			buildPages();
		}

		@Override
		public void notifyDataSetChanged()
		{
			buildPages();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return pages.size();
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
			final List<String> codes = new ArrayList<>(pages.get(position));
			codes.add(EmojiParser.DELETE);
			GridView grid = new GridView(getContext());
			grid.setNumColumns(COLUMNS);
			grid.setGravity(Gravity.CENTER);
			grid.setSelector(android.R.color.transparent);
			grid.setAdapter(new FaceGridAdapter(codes));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					onFaceClick(codes.get(pos));
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	private class FaceGridAdapter extends BaseAdapter
	{
		private final List<String> codes;

		FaceGridAdapter(List<String> codes)
		{
			this.codes = codes;
		}

		@Override
		public int getCount()
		{
			return codes.size();
		}

		@Override
		public Object getItem(int position)
		{
			return codes.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			view.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setImageDrawable(EmojiParser.getInstance().getDrawable(codes.get(position), dp(30)));
			return view;
		}
	}
}
