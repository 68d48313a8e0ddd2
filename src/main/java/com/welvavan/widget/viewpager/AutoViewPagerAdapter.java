/*
 * Backs a ViewPager with a list of views and advances it on a timer. Handler message 0 steps
 * currentPosition modulo size, shows that page and queues the next tick interval ms later. The
 * loop starts only when scheduleNext runs, either directly or through setAutoScroll(true, true).
 * InnerViewPager and ViewPageIndicator pause it, resume it and re-sync it through setAutoScroll
 * and setCurrentItem.
 */
package com.welvavan.widget.viewpager;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class AutoViewPagerAdapter extends PagerAdapter {
	public List<View> pageViews;
	
	private int currentPosition = 0;
	private int startIndex = 0;
	private int size = 0;
	private long interval = 3000;
	
	private boolean autoScroll = true;
	private ViewPager viewPager;
	
	/**
	 * Each tick requeues itself, so the loop keeps running while autoScroll is false and advance
	 * only skips the page change.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:		
				advance();
				scheduleNext(interval);
				break;
			}
		}
		
	};

	public AutoViewPagerAdapter(List<View> mListViews, ViewPager vp, int size, long interval) {
	    pageViews = mListViews;
	    viewPager = vp;
	    // A size of 0 becomes 1, so the modulo step never divides by zero.
	    this.size = (size == 0) ? 1 : size;
	    this.interval = interval;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if(pageViews != null && pageViews.size() > position && pageViews.get(position) != null) {
			((InnerViewPager) container).removeView(pageViews.get(position));
		}
	}

	@Override
	public int getCount() {
	    return pageViews.size();
	}
	
	@Override
	public Object instantiateItem(View view, int position) {
		((InnerViewPager) view).addView(pageViews.get(position), 0);
	    return pageViews.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == object;
	}
	
	public void resetViews(List<View> mListViews, int size) {
		pageViews.clear();
		pageViews.addAll(mListViews);
	    this.size = (size == 0) ? 1 : size;
	    autoScroll = true;
	    currentPosition = 0;
	}
	
	public void scheduleNext(long delayTimeInMills) {
		// Removing the queued tick first keeps at most one pending, so each call pushes the next
		// advance a full delay away.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delayTimeInMills);
	}
	
	private void advance() {
		if (autoScroll) {
			if (size != 0) {
				// With size 3, position 2 becomes (2 + 1) % 3 = 0, which wraps to the first page.
				currentPosition = (currentPosition + 1) % size;
			}
			
			viewPager.setCurrentItem(currentPosition);
		}
	}
	
	public int getCurrentItem() {
		return currentPosition;
	}
	
	public void setCurrentItem(int currentItem) {
		this.currentPosition = currentItem;
	}

	public boolean isAutoScroll() {
		return autoScroll;
	}

	public void setAutoScroll(boolean autoScroll, boolean reset) {
		this.autoScroll = autoScroll;
		
		if (this.autoScroll && reset) {
			scheduleNext(interval);
		} 
	}
	
}
