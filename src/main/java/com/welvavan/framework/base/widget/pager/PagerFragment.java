package com.welvavan.framework.base.widget.pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A page of a view pager. lazyLoadData runs once, the first time the page is shown with its view
 * created; onSelected runs each time the pager makes it the current page (after its view exists);
 * onPageScrollComplete when a scroll settles on it.
 */
public class PagerFragment extends Fragment {
    private boolean lazyLoaded;
    private boolean viewReady;
    private int pendingSelected = -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        if (pendingSelected >= 0) {
            int position = pendingSelected;
            pendingSelected = -1;
            onSelected(position);
        }
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        if (!lazyLoaded && viewReady && getUserVisibleHint()) {
            lazyLoaded = true;
            lazyLoadData();
        }
    }

    /** Called by the adapter; holds the call until the page's view exists. */
    void dispatchSelected(int position) {
        if (viewReady) {
            onSelected(position);
            tryLazyLoad();
        } else {
            pendingSelected = position;
        }
    }

    /** The page became the pager's current page. */
    public void onSelected(int position) {
    }

    /** Loads the page's data the first time it is shown. */
    protected void lazyLoadData() {
    }

    /** A scroll of the pager came to rest on this page. */
    public void onPageScrollComplete(int position) {
    }
}
