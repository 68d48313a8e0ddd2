package com.welvavan.ui.base;

import com.welvavan.framework.base.widget.pager.PagerFragment;

/**
 * Base of the app's fragments: a pager page (lazy loading, selection) of the support library.
 */
public class BaseFragment extends PagerFragment
{
}
