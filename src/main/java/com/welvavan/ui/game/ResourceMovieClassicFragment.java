package com.welvavan.ui.game;

import com.welvavan.framework.base.widget.pager.PagerFragment;

/**
 * The third ("经典", classic) tab of the movie category: the movie list in the classic
 * ordering (order type 3, after 1 new and 2 hot).
 */
public final class ResourceMovieClassicFragment {

    static final long ORDER_CLASSIC = 3;

    private ResourceMovieClassicFragment() {
    }

    public static PagerFragment newInstance() {
        return ResourceCatHotFragment.newInstance(ResourceMovieFragment.MOVIE_CAT_ID,
                ResourceMovieFragment.MOVIE_TYPE_ID, ORDER_CLASSIC);
    }
}
