/*
 * Shows a tabbed pager of space categories, with one tab per category and each page a
 * SpaceRecommendFragment for that category's id. onCreateView builds and styles the tabs, shows
 * loading, registers topicCallback and sends the category request. The reply on topicCallback
 * either builds the pager adapter and binds the tab strip, or shows the error view. onRetry sends
 * the same request again, and onDestroy unregisters the handler.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.SpaceCategory;
import com.welvavan.module.profile.SpaceCategoryList;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import java.util.List;

/**
 * 空间分类
 */
public class SpaceCategoryFragment extends BaseLoadingFragment {
    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private SpaceCategoryList categoryList;
    /**
     * Set in onAttach, which runs before onCreateView, so initTabs can use it for density and
     * theme lookups.
     */
    private Context mContext;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.include_viewpager_with_tabstrip, null);
        initTabs(rootView);
        // The loading view stays up until topicCallback receives a reply.
        showLoading();
        // The handler is registered before the request is sent, so the reply has a listener.
        EventNotifyCenter.add(TopicEvents.class, topicCallback);
        requestCategories();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(topicCallback);
        // A back-click statistics event is recorded every time this fragment is destroyed.
        StatisticsManager.getInstance().trackEvent("click_profile_background_back");//点击空间背景设置页返回
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private void initTabs(View view) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tab);
        viewPager = (SelectedViewPager) view.findViewById(R.id.pager);

        setTitleBarVisible(false);
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(true);
        tabStrip.setRoundIndicator(true);
        tabStrip.setTextSize(DensityUtils.dipToPx(mContext, 13));
        tabStrip.setSelectedTextColorResource(R.color.color_text_green);
        tabStrip.setTextColor(ThemeUtils.getTextColor(mContext, R.attr.textColorSecondaryNew));
        tabStrip.setDividerColor(mContext.getResources().getColor(R.color.transparent));
        tabStrip.setUnderlineColor(ThemeUtils.getColor(mContext, R.attr.splitColorDimNew));
        tabStrip.setUnderlineHeight(1);
        tabStrip.setTabPadding(DensityUtils.dipToPx(mContext, 20));
        // The radius is half the indicator height, using integer division. For example, a 9px
        // height gives a 4px radius.
        final int indicatorHeight = DensityUtils.dipToPx(mContext, 3);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorRadius(indicatorHeight / 2);
    }

    private void setupPager() {
        // A new adapter is built on every successful reply. It reads directly from
        // categoryList.list.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), categoryList.list);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting a tab moves the pager to the same position.
                viewPager.setCurrentItem(position);
            }
        });

        tabStrip.setViewPager(viewPager);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler topicCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 787)
        public void onRecvTopicList(boolean succ, SpaceCategoryList info) {
            // succ is checked first, so info is only read on success. A successful reply with an
            // empty list is treated as a failure.
            if (succ && StringUtils.isNotEmpty(info.list)) {
                categoryList = info;

                setupPager();
                showContent();
            } else {
                showError();
            }
        }
    };

    private void requestCategories() {
        ProfileApi.getInstance().requestSpaceCategories();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        ProfileApi.getInstance().requestSpaceCategories();
    }

    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);

        builder.background(android.R.id.content, R.attr.backgroundDefault)
                .viewBackground(tabStrip, R.attr.backgroundDarenSlidingTab);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // After a theme change, the pager adapter is notified so the pager re-queries its pages
        // and titles.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each position to one category: the tab title comes from typeName, the page from id, and
     * the count equals the list size.
     */
    private class PagerAdapter extends PagerSelectedAdapter {

        private List<SpaceCategory> tags;

        public PagerAdapter(FragmentManager fm, List<SpaceCategory> tags) {
            super(fm);
            this.tags = tags;
        }

        @Override
        public PagerFragment getItem(int position) {
            // For example, position 2 builds a recommend page for the id of the third category.
            long typeId = tags.get(position).id;
            return SpaceRecommendFragment.newInstance(typeId);
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).typeName;
        }
    }
}
