package com.welvavan.widget.slidingindicator;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment pages whose tabs carry a red count badge; the page says its count.
 */
public abstract class RedDotPagerAdapter extends FragmentPagerAdapter
{
	public RedDotPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	/** The badge number of a page's tab, 0 for none. */
	public abstract int getRedDotCount(int index);
}
