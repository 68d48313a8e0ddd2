/*
 * Serves ready-made views as ViewPager pages, using each view itself as the page object. A view is
 * added to the container when its page is shown and removed when it is destroyed. setPageViews
 * replaces the list.
 */
package com.welvavan.ui.itemadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器
 * 
 */
public class SpacePagerAdapter extends PagerAdapter {

	private List<View> pageViews = new ArrayList<View>();

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page object itself, which is the view that was added for this page.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adds and returns the same instance, which isViewFromObject relies on.
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// After setPageViews a view still listed reports its new index, and a removed one reports
		// POSITION_NONE so the pager drops it.
		int index = pageViews.indexOf(object);
		if (index == -1) {
			return POSITION_NONE;
		} else {
			return index;
		}
	}

	@Override
	public int getCount() {
		return pageViews == null ? 0 : pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 设置页面
	 */
	public void setPageViews(List<View> views) {
		pageViews.clear();
		pageViews.addAll(views);
		notifyDataSetChanged();
	}
}
