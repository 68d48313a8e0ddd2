package com.welvavan.ui.base;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of scrollable fragments; titles come from each fragment, and the host asks the current
 * page whether it can scroll.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter
{
	private final Resources resources;
	private final List<ScrollableFragment> fragments;

	public ViewPagerAdapter(FragmentManager fm, Resources resources, List<ScrollableFragment> fragments)
	{
		super(fm);
		this.resources = resources;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return fragments.get(position).getTitle(resources);
	}

	public ScrollableFragment getFragment(int position)
	{
		return position >= 0 && position < getCount() ? fragments.get(position) : null;
	}

	public boolean canScrollVertically(int position, int direction)
	{
		ScrollableFragment fragment = getFragment(position);
		return fragment != null && fragment.canScrollVertically(direction);
	}
}
