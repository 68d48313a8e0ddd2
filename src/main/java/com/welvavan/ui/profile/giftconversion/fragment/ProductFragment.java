/*
 * Shows the gift-conversion product categories as tabs over a view pager. onCreateView inflates
 * the layout, wires the tab strip and pager with an empty adapter, and shows loading. The data
 * arrives later through showProducts, which fills the adapter and binds the tab strip to the
 * pager. The adapter keeps only categories with structType 1 to 3 and builds one child fragment
 * per category according to that type. showProducts uses the adapter, tab strip and pager, so it
 * may only be called after onCreateView.
 */
package com.welvavan.ui.profile.giftconversion.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.data.profile.giftconversion.ProductsBean;
import com.welvavan.data.profile.giftconversion.ProductsInfo;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseLoadingFragment {
    /**
     * Returned by getPagerTag to identify this page.
     */
    public static final String TAG = ProductFragment.class.getSimpleName();

    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;

    private ProductSelectedAdapter adapter;

    public static PagerFragment newInstance() {
        ProductFragment fragment = new ProductFragment();
        return fragment;
    }

    /**
     * data.products must be non-null, because setData iterates over it.
     */
    public void showProducts(ProductsBean data) {
        adapter.setData(data.products);
        // The tab strip is bound after setData so its tabs are built from the filtered categories
        // and their titles.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
    }

    @Override
    public String getPagerTag() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        setTitleBarVisible(false);
        initViews(view);
        setupPager();
        // Loading stays on screen until a caller delivers data through showProducts.
        showLoading();
        return view;
    }


    private void initViews(View view) {
        tabStrip = view.findViewById(R.id.sliding_tab);
        viewPager = view.findViewById(R.id.vpListView);
    }

    private void setupPager() {
        // The child fragment manager makes each page fragment belong to this fragment rather than
        // to the activity.
        adapter = new ProductSelectedAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);

        tabStrip.setTextSize(DensityUtils.dpToPx(getContext(), 14));
        tabStrip.setShouldExpand(true);
        tabStrip.setTabPadding(DensityUtils.dpToPx(getContext(), 20));
        // No underline and no dividers; only the green indicator marks the selected tab.
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setTextColor(ThemeUtils.getColor(getContext(), R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        int indicatorSize = DensityUtils.dpToPx(getContext(), 3);
        tabStrip.setIndicatorHeight(indicatorSize);
        // Integer division: at density 3 the indicator is 9px tall and its padding is 4px.
        tabStrip.setIndicatorPadding(indicatorSize / 2);
        // Preselects the second tab (index 1).
        tabStrip.setSelectedTabIndex(1);
    }


    private static class ProductSelectedAdapter extends PagerSelectedAdapter {
        /**
         * Holds only the categories that passed setData's filter.
         */
        private List<ProductsInfo> items = new ArrayList<>();

        public ProductSelectedAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<ProductsInfo> data) {
            this.items.clear();
            for (ProductsInfo info : data) {
                // Types outside 1 to 3 are dropped, so getItem's switch always matches and never
                // returns null.
                if (info.structType >= 1 && info.structType <= 3) {
                    this.items.add(info);
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Builds a new fragment for each call; the fragment receives its ProductsInfo through its
         * own newInstance arguments.
         */
        @Override
        public PagerFragment getItem(int position) {
            ProductsInfo info = items.get(position);
            PagerFragment fragment = null;
            switch (info.structType) {
                case 1:
                    fragment = GiftConversionTypeFragment.newInstance(info);
                    break;
                case 2:
                    fragment = OtherConversionTypeFragment.newInstance(info);
                    break;
                case 3:
                    fragment = AllConversionTypeFragment.newInstance(info);
                    break;
            }
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            ProductsInfo info = items.get(position);
            // The tab title is the category's banner name.
            return info.bannerName;
        }
    }
}
