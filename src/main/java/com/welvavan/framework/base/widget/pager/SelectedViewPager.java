package com.welvavan.framework.base.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that tells the page of a PagerSelectedAdapter when a scroll comes to rest on it.
 */
public class SelectedViewPager extends ViewPager {

    public SelectedViewPager(Context context) {
        this(context, null);
    }

    public SelectedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && getAdapter() instanceof PagerSelectedAdapter) {
                    ((PagerSelectedAdapter<?>) getAdapter()).dispatchScrollComplete(getCurrentItem());
                }
            }
        });
    }
}
