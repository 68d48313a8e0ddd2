/*
 * Opens a software category by id and hosts either the category's topic list fragment or, for
 * categories that the juvenile mode check matches, a tip fragment instead. onCreate resolves the
 * id from the intent or saved state, runs that check, then sets the matching layout and adds the
 * fragment that goes with it. In debuggable builds on API 18 and above, the whole setup is
 * recorded as a trace section.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Trace;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.skin.theme.ThemeDelegate;
import com.welvavan.resource.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.bbs.softwarecate.SoftwareCategoryFragment;
import com.welvavan.ui.juvenilemodel.usage.UsageDurationManager;
import com.welvavan.ui.juvenilemodel.bean.JuvenilePlateImposeInfo;
import com.welvavan.ui.juvenilemodel.juvenilelimitpage.JuvenileNotProvideShowFragment;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public class SoftwareCategoryActivity extends HTBaseThemeActivity {

    public static final String EXTRA_CATEGORY_ID_KEY = "EXTRA_CATEGORY_ID";
    public static final String TOPIC_LIST_TAG = "software-topic-list";

    /**
     * Maps Long ids to BbsTopic objects for the life of this activity instance; it is not written
     * to the saved state.
     */
    public Map<Long, BbsTopic> topicCache = new HashMap<>();
    private long categoryId;
    private SoftwareCategoryFragment categoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("SoftwareCategoryActivity-onCreate");
        }
        try {
            // A first launch reads the intent extra and a recreation reads the value saved in
            // onSaveInstanceState; both default to 0.
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                categoryId = intent.getLongExtra(EXTRA_CATEGORY_ID_KEY, 0);
            } else {
                categoryId = savedInstanceState.getLong(EXTRA_CATEGORY_ID_KEY, 0);
            }
            // 判断是否是青少年模式 以及是否是青少年可以打开的板块
            JuvenilePlateImposeInfo info = UsageDurationManager.getInstance().getImposeInfo();
            // The tip page is used when juvenile mode is on and teenagerConfigList contains the
            // category id, and theming is disabled for that layout.
            if (AppPreferences.getInstance().isJuvenileModel() && info.teenagerConfigList.contains(categoryId)) {
                setThemeEnabled(false);
                setContentView(R.layout.activity_juvenile_tip_page);
                showJuvenileTip();
            } else {
                setContentView(R.layout.layout_place_holder);
                init();
            }
        } finally {
            // Ends the section in finally, under the same condition as beginSection, so begin and
            // end stay paired even if setup throws.
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    private void showJuvenileTip() {
        replaceWithJuvenileFragment();
    }

    /**
     * Reuses a fragment found under that tag, otherwise creates one, and places it in
     * R.id.content. commitAllowingStateLoss avoids an exception if the state has already been
     * saved.
     */
    private void replaceWithJuvenileFragment() {
        FragmentManager mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("JuvenileNotProvideShowFragment");
        if (fragment == null) {
            fragment = JuvenileNotProvideShowFragment.newInstance();
        }
        ft.replace(R.id.content, fragment);
        ft.commitAllowingStateLoss();
    }

    private void init() {
        StatisticsManager.getInstance().logCategory(String.valueOf(categoryId));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        categoryFragment = (SoftwareCategoryFragment) getSupportFragmentManager().findFragmentByTag(TOPIC_LIST_TAG);
        // After recreation the FragmentManager may already hold the list fragment under
        // TOPIC_LIST_TAG. It is then reused, and reattached if detached, instead of a second copy
        // being added.
        if (categoryFragment != null && categoryFragment.isAdded()) {
            if (categoryFragment.isDetached()) {
                ft.attach(categoryFragment);
            }
        } else {
            categoryFragment = SoftwareCategoryFragment.newInstance(categoryId);
            ft.replace(R.id.holder_container, categoryFragment, TOPIC_LIST_TAG);
        }
        ft.commitAllowingStateLoss();

        WidgetUtils.applyStatusBar(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id so onCreate can restore it without the intent.
        outState.putLong(EXTRA_CATEGORY_ID_KEY, categoryId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds no theme rules of its own; the juvenile branch in onCreate turns theming off before
     * setting its layout.
     */
    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
    }
}
