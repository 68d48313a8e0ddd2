/*
 * Shows a game ranking as swipeable tabs, one for each entry of GameRankInfo.order_list, where
 * each page is a ResourceSubRankFragment built from that order and the shared category list.
 * newInstance packs the ranking and a preferred order type into the arguments. onCreate reads both
 * on first creation, but restores only the ranking from saved state. onCreateView binds the views,
 * and setupTabs styles the tab strip, sets up the pager, preselects the matching tab and reports
 * the order shown; later tab changes are reported through the page listener.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.game.GameRankInfo;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.skin.theme.ThemeUtils;

import java.util.Properties;

/**
 * 游戏排行
 */
public class ResourceRankFragment extends BaseThemeFragment {
    private static final String TAG = "ResourceRankFragment";
    private static final String RANK_TAB_KEY = "rank_tab";
    private SelectedViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View dividerView;

    private GameRankInfo rankInfo;
    /**
     * Order type to open on, where -1 means none; it is read only from arguments, so after
     * recreation from saved state it stays -1 and no tab is preselected.
     */
    private int orderType = -1;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // A new fragment takes both values from its arguments, while a recreated one takes the
        // ranking from the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            rankInfo = getArguments().getParcelable(RANK_TAB_KEY);
            orderType = getArguments().getInt("order_type", -1);
        } else {
            rankInfo = savedInstanceState.getParcelable(RANK_TAB_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(RANK_TAB_KEY, rankInfo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resource_rank, null);

        bindViews(rootView);
        setupTabs();

        return rootView;
    }

    private void bindViews(View rootView) {
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.sliding_tab);
        dividerView = rootView.findViewById(R.id.view_divider);
        viewPager = (SelectedViewPager) rootView.findViewById(R.id.view_pager);
    }

    private void setupTabs() {
        // The indicator, underline and divider are hidden, so the selected tab is marked only by
        // the green text and the rounded outline set below.
        tabStrip.setTextSize(DensityUtils.dpToPx(mContext, 13));
        tabStrip.setShouldExpand(false);
        tabStrip.setTextBold(true);
        tabStrip.setAllCaps(true);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getColor(mContext, R.attr.textColorSecondaryNew));
        tabStrip.setSelectedTextColorResource(R.color.color_text_green);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setDividerColor(0);
        tabStrip.setTabPadding(DensityUtils.dpToPx(mContext, 17));

        // Outline of the selected tab: a 1dp green stroke with 9dp horizontal and 6dp vertical
        // padding and a 12dp corner radius.
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(DensityUtils.dpToPx(mContext, 1));
        rectPaint.setColor(getResources().getColor(R.color.color_text_green));
        final int paddingHorizonal = DensityUtils.dpToPx(mContext, 9);
        final int paddingVertical = DensityUtils.dpToPx(mContext, 6);
        final int radius = DensityUtils.dpToPx(mContext, 12);
        tabStrip.setTabRoundRect(paddingHorizonal, paddingVertical, radius, rectPaint);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                reportOrderStat(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(new PagerSelectedAdapter<PagerFragment>(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // One page for each order in the ranking.
                return StringUtils.size(rankInfo.order_list);
            }

            @Override
            public PagerFragment getItem(int position) {
                // Every page gets its own order plus the same rankInfo.cate_list.
                return ResourceSubRankFragment.newInstance(rankInfo.order_list.get(position),
                        rankInfo.cate_list, true);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return rankInfo.order_list.get(position).title;
            }
        });
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // Attached after the adapter is set, so the strip can read the page titles from it.
        tabStrip.setViewPager(viewPager);

        // The first order whose type equals orderType becomes current; with no match the pager
        // stays on the first tab.
        if (orderType != -1) {
            for (int i = 0; i < rankInfo.order_list.size(); i++) {
                if (orderType == rankInfo.order_list.get(i).type) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }

        // Moving to another tab above already reports it through onPageSelected.
        if (viewPager.getCurrentItem() == 0) {
            reportOrderStat(0);
        }
    }

    private void reportOrderStat(int position) {
        // Category and tag are always id 0 with the all-category and all-tag labels; only the
        // order id and title depend on position.
        GameRankInfo.OrderInfo orderInfo = rankInfo.order_list.get(position);
        Properties prop = StatisticsManager.createProperties("game");
        prop.put("cateid", String.valueOf(0));
        prop.put("tagid", String.valueOf(0));
        prop.put("orderid", String.valueOf(orderInfo.type));
        prop.put("catename", mContext.getString(R.string.all_category));
        prop.put("tagname", mContext.getString(R.string.all_tag));
        prop.put("ordername", orderInfo.title);
        StatisticsManager.getInstance().report(prop);
    }

    /**
     * Pass -1 as type to open on the first tab.
     */
    public static ResourceRankFragment newInstance(GameRankInfo rankInfo, int type) {
        ResourceRankFragment instance = new ResourceRankFragment();
        Bundle args = new Bundle();
        args.putParcelable(RANK_TAB_KEY, rankInfo);
        args.putInt("order_type", type);
        instance.setArguments(args);
        return instance;
    }
}
