/*
 * Extends ViewPager so that, once a ListView is set, a touch pauses the adapter's auto-scroll and
 * horizontal drags stop the list from taking the gesture. onInterceptTouchEvent pauses on
 * touch-down, and on release it puts back the adapter position saved at touch-down and resumes.
 * onTouchEvent clears scrollEnabled for the touch, which makes setCurrentItem ignore programmatic
 * page changes such as the timed advance. Without a ListView both handlers defer to ViewPager.
 */
package com.welvavan.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class InnerViewPager extends ViewPager {
	public ListView listView;
	private boolean scrollEnabled = true;
	int lastTouchX;
	private int savedItem = 0;
	private AutoViewPagerAdapter adapter;

	public InnerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (listView == null) {
			return super.onInterceptTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = (int) event.getX();

			// The adapter must be an AutoViewPagerAdapter whenever a ListView is set, or this cast
			// fails.
			adapter = (AutoViewPagerAdapter) getAdapter();
			if (adapter != null) {
				savedItem = adapter.getCurrentItem();
				adapter.setAutoScroll(false, false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			adapter = (AutoViewPagerAdapter) getAdapter();
			if (adapter != null) {
				adapter.setCurrentItem(savedItem);
				adapter.setAutoScroll(true, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			adapter = (AutoViewPagerAdapter) getAdapter();
			if (adapter != null) {
				adapter.setCurrentItem(savedItem);
				adapter.setAutoScroll(true, false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;

		// Actions such as pointer down or up, which carry pointer-index bits in getAction(), land
		// here and resume auto-scroll.
		default:
			adapter = (AutoViewPagerAdapter) getAdapter();
			if (adapter != null) {
				adapter.setCurrentItem(savedItem);
				adapter.setAutoScroll(true, false);
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listView == null) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollEnabled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			if (lastTouchX != x) {
				// Any change in x, such as 100 to 103, asks the ListView not to intercept, so the
				// pager keeps the drag.
				requestListIntercept(false);
			} 
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			scrollEnabled = true;	
			break;
			
		}
	
		return super.onTouchEvent(event);
	}

	private void requestListIntercept(boolean flag) {
		listView.requestDisallowInterceptTouchEvent(!flag);
	}

	public void setListView(ListView list) {
		listView = list;
	}

	@Override
	public void setCurrentItem(int index) {
		if (scrollEnabled) {
			super.setCurrentItem(index);
		}
	}
}
