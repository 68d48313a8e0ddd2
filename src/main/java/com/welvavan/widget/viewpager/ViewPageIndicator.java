/*
 * Draws one dot per page of a ViewPager, highlights the current one, and rebuilds the dots from
 * the adapter's count whenever notifyDataSetChanged runs. setViewPager installs PageListener,
 * which moves the highlight once scrolling goes idle. When the adapter is an AutoViewPagerAdapter,
 * the listener also feeds it the selected page and keeps restarting its timer, so the next
 * automatic advance continues from the page the user chose.
 */
package com.welvavan.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvavan.resources.R;

public class ViewPageIndicator extends LinearLayout {
	private ViewPager viewPager;
	private int count;
	private int currentIndex;
	private final PageListener pageListener = new PageListener();
	private AutoViewPagerAdapter autoAdapter = null;

	public ViewPageIndicator(Context context) {
		super(context);
	}

	public ViewPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 当ViewPager的Adapter数据改变的时候应该调用此方法。
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		count = viewPager.getAdapter().getCount();
		
	    for (int i = 0; i < count; i++) {
	    	ImageView iv = new ImageView(getContext());
	    	iv.setImageResource(R.drawable.face_indicator);
	    	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	// Margins are in pixels, leaving a 20 px gap to the right of each dot.
	    	lp.setMargins(0, 0, 20, 0);
	    	iv.setLayoutParams(lp);
	    	addView(iv);    		
	    }
	    // This must be reset before updateIndicator runs, because that method unhighlights the
	    // child at currentIndex, which may not exist after the rebuild.
	    currentIndex = 0;
	    updateIndicator(viewPager.getCurrentItem());
	}

	/**
	 * 更新指示器目前的位置。
	 * @param index 要指向的位置。
	 */
	private void updateIndicator(int index) {
		// Out-of-range indexes are ignored, and with no dots index 0 fails the check, so
		// getChildAt is never reached.
		if (index < getChildCount()) {
			ImageView previousView = (ImageView) getChildAt(currentIndex);
			previousView.setImageResource(R.drawable.face_indicator);
			currentIndex = index;
			ImageView currentView = (ImageView) getChildAt(currentIndex);
			currentView.setImageResource(R.drawable.face_indicator_current);
		}
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		if(pager.getAdapter() instanceof AutoViewPagerAdapter) {
			autoAdapter =((AutoViewPagerAdapter) pager.getAdapter());
		}
		// This replaces any page-change listener already set on the pager.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * 监听pager
	 */
	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if(autoAdapter != null) {
				// This fires on every scroll frame, and each call drops and requeues the adapter's
				// tick, pushing the next advance a full interval away.
				autoAdapter.setAutoScroll(true, true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				updateIndicator(viewPager.getCurrentItem());
			}
			if (autoAdapter != null) {
				if (state == ViewPager.SCROLL_STATE_IDLE
						|| state == ViewPager.SCROLL_STATE_SETTLING) {
					autoAdapter.setAutoScroll(true, true);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			if(autoAdapter != null) {
				autoAdapter.setCurrentItem(position);
				autoAdapter.setAutoScroll(true, true);
			}
		}
	}

}
