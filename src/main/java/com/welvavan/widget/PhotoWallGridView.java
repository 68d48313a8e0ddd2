/*
 * Shows a horizontally paged wall of photo grids. Each page is an inflated grid_image layout whose
 * GridView is backed by a SpaceImageAdapter given its page index. The three lists run in parallel,
 * so index i in each refers to the same page. The caller supplies target and current page counts
 * to addPages and removePages. setImageUrls and setGridAlpha pass values to every page's adapter.
 */
package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.welvavan.res.R;
import com.welvavan.ui.itemadapter.SpacePagerAdapter;
import com.welvavan.ui.itemadapter.profile.SpaceImageAdapter;
import com.welvavan.widget.viewpager.WrapContentHeightViewPager;

import java.util.ArrayList;

public class PhotoWallGridView extends FrameLayout {

	private WrapContentHeightViewPager viewPager;
	private SpacePagerAdapter pagerAdapter;
	private View.OnClickListener mOnClickListener;

	/**
	 * Kept the same length and order as gridViews and gridAdapters; removals always drop the last
	 * entry of each.
	 */
	private ArrayList<View> gridContainers = new ArrayList<>();
	private ArrayList<SpaceImageAdapter> gridAdapters = new ArrayList<>();
	private ArrayList<View> gridViews = new ArrayList<>();

	public PhotoWallGridView(Context context) {
		super(context);
		init();
	}

	public PhotoWallGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoWallGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		viewPager = new WrapContentHeightViewPager(getContext());
		pagerAdapter = new SpacePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		addView(viewPager);
	}

	public void setShowHighMultiple(int showHighMultiple) {
		viewPager.setShowHighMultiple(showHighMultiple);
	}

	/**
	 * Creates the difference between the two counts and does nothing when it is zero or negative.
	 * Indices continue from the adapters already held: with 2 pages and a target of 5, the new
	 * adapters get 2, 3 and 4.
	 */
	public void addPages(int newPagerCount, int currentPagercout) {
		final int needCreatePageCount = newPagerCount - currentPagercout;
		if (needCreatePageCount > 0) {
			final int currentSize = gridAdapters.size();
			for (int i = 0; i < needCreatePageCount; i++) {
				// Inflated against the pager for its layout params but not attached; the pager
				// adapter decides when pages are added.
				RelativeLayout rlyGridView = (RelativeLayout) LayoutInflater.from(getContext())
						.inflate(R.layout.grid_image, viewPager, false);
				GridView gridView = (GridView) rlyGridView.findViewById(R.id.grid_image);

				gridContainers.add(rlyGridView);
				gridViews.add(gridView);
				// Only pages created after setItemClickListener get the listener, so it must be
				// set before addPages.
				if (mOnClickListener != null) {
					rlyGridView.setOnClickListener(mOnClickListener);
				}
				SpaceImageAdapter gridViewAdapter = new SpaceImageAdapter(getContext(), (currentSize + i));
				gridAdapters.add(gridViewAdapter);
				gridView.setAdapter(gridViewAdapter);
			}
			pagerAdapter.setPageViews(gridContainers);
		}
	}

	/**
	 * Drops pages from the end, but only when more remain than are removed (removing 3 of 3 leaves
	 * the lists untouched). The adapter is still reset either way.
	 */
	public void removePages(int newPagerCount, int currentPagercout) {
		final int needRemovePageCount = currentPagercout - newPagerCount;
		if (needRemovePageCount > 0) {
			if (gridContainers.size() > needRemovePageCount) {
				for (int i = 0; i < needRemovePageCount; i++) {
					gridViews.remove(gridAdapters.size() - 1);
					gridAdapters.remove(gridAdapters.size() - 1);
					gridContainers.remove(gridContainers.size() - 1);
				}
			}
			// Clearing and re-setting the adapter makes the pager discard its current pages and
			// re-query the shortened list.
			viewPager.setAdapter(null);
			pagerAdapter.setPageViews(gridContainers);
			viewPager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * Every page's adapter receives the same full list.
	 */
	public void setImageUrls(ArrayList<String> urls) {
		for (int i = 0; i < gridAdapters.size(); i++) {
			gridAdapters.get(i).setImageUrls(urls);
		}
	}

	public void setGridAlpha(int alpha) {
		for (int i = 0; i < gridAdapters.size(); i++) {
			gridAdapters.get(i).setAlpha(alpha);
		}
	}

	public void setItemClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

}
