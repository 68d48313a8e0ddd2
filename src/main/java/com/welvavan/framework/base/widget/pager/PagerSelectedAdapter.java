package com.welvavan.framework.base.widget.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Fragment pager adapter that keeps the fragment of each position (getPosFragment) and tells a
 * PagerFragment when it becomes the current page.
 */
public abstract class PagerSelectedAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private Object primaryItem;

    public PagerSelectedAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != primaryItem) {
            primaryItem = object;
            if (object instanceof PagerFragment) {
                ((PagerFragment) object).dispatchSelected(position);
            }
        }
    }

    /**
     * The fragment shown at the position, or null when the pager has not made it yet. After a
     * restore the fragments the FragmentManager brought back are found by their pager tag.
     */
    @SuppressWarnings("unchecked")
    public T getPosFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null && fragmentManager.getFragments() != null) {
            String suffix = ":" + getItemId(position);
            for (Fragment f : fragmentManager.getFragments()) {
                String tag = f != null ? f.getTag() : null;
                if (tag != null && tag.startsWith("android:switcher:") && tag.endsWith(suffix)) {
                    fragment = f;
                    fragments.put(position, f);
                    break;
                }
            }
        }
        return (T) fragment;
    }

    /** Tells the fragment of the position that a scroll came to rest on it. */
    void dispatchScrollComplete(int position) {
        Fragment fragment = getPosFragment(position);
        if (fragment instanceof PagerFragment) {
            ((PagerFragment) fragment).onPageScrollComplete(position);
        }
    }
}
