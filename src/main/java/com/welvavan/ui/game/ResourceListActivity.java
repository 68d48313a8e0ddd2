/*
 * Base screen for a tabbed resource list, with a search header, a view pager under a styled tab
 * strip, and a badge showing the download count. The pager content comes from createAdapter, which
 * returns null here, so setupViewPager throws IllegalStateException unless a subclass overrides
 * it. The badge is filled once in onCreate and refreshed whenever the count event registered with
 * EventNotifyCenter arrives, until onDestroy removes the handler.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.resource.R;
import com.welvavan.data.topic.DownloadCountsManager;
import com.welvavan.db.DatabaseManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/**
 * 资源列表.
 */
public class ResourceListActivity extends HTBaseLoadingActivity {
    protected SelectedViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    protected PagerSelectedAdapter pagerAdapter;
    /**
     * Holds this activity so the anonymous click listener in setupHeader can pass it to the search
     * launcher.
     */
    private ResourceListActivity self;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);
        self = this;
        setupHeader();
        setupViewPager();

        // The handler is registered after setupViewPager, so a missing adapter throws before any
        // handler is added.
        EventNotifyCenter.add(TopicEvents.class, countEventHandler);
        DatabaseManager.getInstance().queryDownloadInfo(null);
        refreshUpgradeCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(countEventHandler);
    }

    private CallbackHandler countEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            refreshUpgradeCount();
        }
    };

    private void setupHeader() {
        setTitleText(getResources().getString(R.string.resource));
        View searchButton = findViewById(R.id.sys_header_flright_img);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceSearch(self);
            }
        });
    }

    private void setupViewPager() {
        viewPager = (SelectedViewPager) findViewById(R.id.view_pager);
        pagerAdapter = createAdapter();
        // Fails fast at creation, because without an overriding createAdapter the pager would have
        // no pages.
        if (pagerAdapter == null) {
            throw new IllegalStateException("没有初始化Adapter");
        }
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        tabStrip.setTabPadding(DensityUtils.dpToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorVisible(false);
        tabStrip.setTabBackground(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getColorFromAttr(this, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setDividerColor(ThemeUtils.getColorFromAttr(this, R.attr.splitColorDimNew));
        // The indicator radius is half its 3 dp height, which rounds its ends; for example a 9 px
        // height gives a radius of 4 through integer division.
        final int indicatorHeight = DensityUtils.dpToPx(this, 3);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorRadius(indicatorHeight / 2);
        tabStrip.setDividerWidth(1);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Hook for subclasses to supply the tab pages; the default null makes onCreate throw.
     */
    protected PagerSelectedAdapter createAdapter() {
        return null;
    }

    /**
     * Reads the count from DownloadCountsManager on each call. A count of 0 or less hides the
     * badge, 1 to 99 shows the number itself, and anything higher, such as 150, shows 99+ so the
     * badge stays short.
     */
    private void refreshUpgradeCount() {
        int upgradeCounts = DownloadCountsManager.getInstance().getDownloadCount();
        // The badge view is looked up on every call, so the layout must contain tv_dm or the next
        // line fails.
        final TextView tv = (TextView) findViewById(R.id.tv_dm);
        if (upgradeCounts > 0) {
            tv.setVisibility(View.VISIBLE);
            if (upgradeCounts > 99) {
                tv.setText("99+");
            } else {
                tv.setText(String.valueOf(upgradeCounts));
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.setBackgroundAttr(android.R.id.content, R.attr.backgroundDefault)
                .setDrawableAttr(R.id.sys_header_flright_img, R.attr.drawableTitleSearch);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // tabStrip is only set once setupViewPager runs in onCreate, so a theme applied before
        // then skips the tab refresh.
        if (tabStrip != null) {
            tabStrip.refreshTheme();
        }
    }
}
