package com.welvavan.ui.base;

import com.welvavan.framework.base.widget.pager.PagerFragment;

/**
 * Base of the app's fragments: a pager page (lazy loading, selection) of the support library.
 */
public class BaseFragment extends PagerFragment
{
	/** The name the page is known by; pages override it with their own tag. */
	public String getPagerTag()
	{
		return getClass().getSimpleName();
	}

	/** The page stopped being the pager's current page. */
	public void onUnSelected(int position)
	{
	}
}
