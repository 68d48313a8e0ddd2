package com.welvavan.widget.viewpager;

import android.support.v4.app.FragmentManager;

import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.ScrollableFragment;

/**
 * Pager adapter that can ask a page's fragment whether it can scroll vertically.
 */
public abstract class ScrollablePageAdapter extends PagerSelectedAdapter<ScrollableFragment> {
	public ScrollablePageAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * A position with no fragment counts as unable to scroll. direction goes straight to
	 * canScrollVertically.
	 */
	public boolean canPageScroll(int pos, int direction) {
		ScrollableFragment fragment = getPosFragment(pos);
		return (fragment != null) ? fragment.canScrollVertically(direction): false;
	}
}
