// Stand-in for the view pager indicator library copied into the app: an indicator that follows a ViewPager.
package com.welvavan.ui.component.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	void setViewPager(ViewPager viewPager);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
