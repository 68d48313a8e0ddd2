package com.welvavan.ui.profile;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class ProfileExchangeCenterFragment$ViewPagerAdapter extends PagerAdapter
{

    final ProfileExchangeCenterFragment fragment;
    /**
     * Exactly three titles, one per page in the order the fragment adds them. A longer views list
     * would run past this array in getPageTitle.
     */
    private final String pageTitles[] = new String[] { "\u846b\u82a6", "\u8d21\u732e\u503c", "\u89c4\u5219" };

    public List<View> views;

    public ProfileExchangeCenterFragment$ViewPagerAdapter(ProfileExchangeCenterFragment fragment, List<View> views)
    {
        this.fragment = fragment;
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView(views.get(position));

    }

    @Override
    public int getCount()
    {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        ((ViewPager) container).addView(views.get(position), 0);
        // The page view itself is the key object, so isViewFromObject compares by identity. Views
        // stay in the list, so a destroyed page can be added again.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {

        return arg0 == arg1;
    }
    
    @Override
    public CharSequence getPageTitle(int position)
    {
        return pageTitles[position];
    }
}
