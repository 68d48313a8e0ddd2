package com.welvavan.ui.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.data.theme.ThemeCategoryList;
import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme center: one ThemeDressFragment page per theme category. The "TAB_PAGE_POSITION" extra
 * picks the page, also when the screen is brought back to the top. Loaded pages are kept for the
 * fragments across recreation.
 */
public class ThemeCenterActivity extends HTBaseLoadingActivity implements ThemeDressFragment.ThemeListCache {
    private final List<ThemeCategoryList.Category> categories = new ArrayList<>();
    private final LongSparseArray<ThemeListInfo> listCache = new LongSparseArray<>();
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private int tabPosition;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 786)
        public void onThemeCategories(boolean succ, ThemeCategoryList info) {
            if (!succ || info == null || info.categories == null || info.categories.isEmpty()) {
                showError();
                return;
            }
            bindCategories(info.categories);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabPosition = getIntent().getIntExtra("TAB_PAGE_POSITION", 0);
        setContentView(R.layout.activity_theme_center_page);
        setTitleText("主题装扮");
        viewPager = (ViewPager) findViewById(R.id.theme_center_pager);
        tabContainer = (LinearLayout) findViewById(R.id.theme_center_tabs);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        ProfileApi.getInstance().requestThemeCategories();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("TAB_PAGE_POSITION")) {
            tabPosition = intent.getIntExtra("TAB_PAGE_POSITION", 0);
            if (tabPosition >= 0 && tabPosition < categories.size()) {
                viewPager.setCurrentItem(tabPosition);
            }
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        ProfileApi.getInstance().requestThemeCategories();
    }

    private void bindCategories(List<ThemeCategoryList.Category> list) {
        categories.clear();
        categories.addAll(list);
        tabContainer.removeAllViews();
        int padding = DensityUtils.dipToPx(this, 14);
        for (int i = 0; i < categories.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(categories.get(i).title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ThemeDressFragment.newInstance(categories.get(position).id);
            }

            @Override
            public int getCount() {
                return categories.size();
            }
        });
        int position = (tabPosition >= 0 && tabPosition < categories.size()) ? tabPosition : 0;
        viewPager.setCurrentItem(position);
        selectTab(position);
        showContent();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            ((TextView) tabContainer.getChildAt(i)).setTextColor(ThemeUtils.getColor(this,
                    i == position ? R.attr.textColorGreen : R.attr.textColorSecondaryNew));
        }
    }

    @Override
    public void saveList(long typeId, ThemeListInfo list) {
        listCache.put(typeId, list);
    }

    @Override
    public ThemeListInfo getList(long typeId) {
        return listCache.get(typeId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
