/*
 * Reuses the ResourceListActivity pager screen for a single movie page: the title comes from the
 * BACK_TITLE intent extra, the tab strip is hidden, and createAdapter supplies a one-page adapter
 * that builds ResourceMovieFragment.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;

public class ResourceMovieActivity extends ResourceListActivity {
    public static final String BACK_TITLE_KEY = "BACK_TITLE";
    private String backTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the caller sets no BACK_TITLE extra.
        backTitle = getIntent().getStringExtra(BACK_TITLE_KEY);
        setTitleText(backTitle);

        tabStrip.setVisibility(View.GONE);
    }

    @Override
    protected PagerSelectedAdapter createAdapter() {
        return new ResourceMovieAdapter(getSupportFragmentManager());
    }

    private static class ResourceMovieAdapter extends PagerSelectedAdapter {
        /**
         * One title makes getCount return 1, so getItem and getPageTitle are only called with
         * position 0.
         */
        private static final String[] titles = new String[]{"电影"};

        public ResourceMovieAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public PagerFragment getItem(int position) {
            return new ResourceMovieFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
