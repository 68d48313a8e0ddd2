/*
 * Shows one category's topic list with a tag menu in a right-side overlay drawer, unless juvenile
 * mode restricts that category, in which case a placeholder fragment is shown and no drawer is
 * made. catId comes from the intent or the saved state and is passed to both fragments. Fragments
 * are looked up by tag before being created, so after recreation the existing ones are reused or
 * reattached instead of duplicated. Tag options, search level and readiness from the list go to
 * the menu or the drawer, and a tag picked in the menu closes the drawer and is passed to the
 * list.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Trace;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.skin.theme.ThemeDelegate;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.juvenilemodel.usage.UsageDurationManager;
import com.welvavan.ui.juvenilemodel.bean.JuvenilePlateImposeInfo;
import com.welvavan.ui.juvenilemodel.juvenilelimitpage.JuvenileNotProvideShowFragment;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.WidgetUtils;
import com.welvavan.widget.menudrawer.MenuDrawer;
import com.welvavan.widget.menudrawer.Position;

import java.util.List;

/**
 * Puts the topic list in the content placeholder and the menu fragment in the drawer's menu
 * container, and relays callbacks between them.
 */
public class TopicListDrawerActivity extends HTBaseThemeActivity implements TopicListFragment.TopicListCallbacks,
        TopicListMenuFragment.MenuCallbacks {
    /**
     * Fragment tags used in init to find fragments the framework restored after recreation.
     */
    public static final String TOPIC_LIST_TAG = "topic-list";
    public static final String TOPIC_MENU_TAG = "topic-menu";

    /**
     * Key for both the intent extra and the saved instance state.
     */
    public static final String EXTRA_CAT_ID_KEY = "EXTRA_CAT_ID";

    // views & fragments
    private MenuDrawer drawer;
    /**
     * These two and drawer stay null when the juvenile placeholder is shown; onBackPressed and
     * onStop check drawer for that case.
     */
    private TopicListFragment topicListFragment;
    private TopicListMenuFragment menuFragment;

    private long catId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracing needs API 18 and runs only in debuggable builds; the finally block ends the
        // section even if setup throws.
        if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
            Trace.beginSection("TopicListDrawerActivity-onCreate");
        }

        try {
            if (savedInstanceState == null) {
                catId = getIntent().getLongExtra(EXTRA_CAT_ID_KEY, 0);
            }else {
                catId = savedInstanceState.getLong(EXTRA_CAT_ID_KEY, 0);
            }

            JuvenilePlateImposeInfo juvenilePlateImposeInfo = UsageDurationManager.getInstance().getImposeInfo();
            // The placeholder path applies only when juvenile mode is on and the restricted list
            // contains this catId.
            if(AppPreferences.getInstance().isJuvenileModel() && juvenilePlateImposeInfo.teenagerConfigList.contains(catId)){
                // Theming is turned off for the placeholder page.
                setThemeEnabled(false);
                setContentView(R.layout.activity_juvenile_tip_page);
                showJuvenileTip();
            }else{
                init();
            }
        } finally {
            if (AppConfig.getInstance().isDebuggable() && AndroidVersion.isAtLeastApi18()) {
                Trace.endSection();
            }
        }
    }

    private void showJuvenileTip(){
        showJuvenileFragment();
    }

    private void showJuvenileFragment(){
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("JuvenileNotProvideShowFragment");
        if(fragment == null){
            fragment = JuvenileNotProvideShowFragment.newInstance();
        }
        // commitAllowingStateLoss lets the commit go through even when the state has already been
        // saved.
        ft.replace(R.id.content, fragment);
        ft.commitAllowingStateLoss();
    }

    private void init(){
        // Overlay drawer opening from the right edge, with a placeholder layout as the content
        // area.
        drawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.RIGHT);
        drawer.setContentView(R.layout.layout_place_holder);
        // Integer arithmetic gives the menu about 6/11 of the screen: a 1080 px screen gives 6480
        // / 11 = 589 px.
        drawer.setMenuSize(DensityUtils.getScreenWidth(this) * 6 / 11);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        {
            topicListFragment = (TopicListFragment) getSupportFragmentManager().findFragmentByTag(TOPIC_LIST_TAG);
            // An added but detached fragment is reattached; one already attached is left alone;
            // otherwise a new one replaces the container contents under its tag.
            if (topicListFragment != null && topicListFragment.isAdded()) {
                if (topicListFragment.isDetached()) {
                    ft.attach(topicListFragment);
                }
            } else {
                topicListFragment = TopicListFragment.newInstance(catId);
                ft.replace(R.id.holder_container, topicListFragment, TOPIC_LIST_TAG);
            }
        }

        {
            menuFragment = (TopicListMenuFragment) getSupportFragmentManager().findFragmentByTag(TOPIC_MENU_TAG);
            if (menuFragment != null && menuFragment.isAdded()) {
                if (menuFragment.isDetached()) {
                    ft.attach(menuFragment);
                }
            } else {
                menuFragment = TopicListMenuFragment.newInstance(catId);
                // The menu goes into the container the drawer created, so it is looked up by that
                // container's id.
                ft.replace(drawer.getMenuContainer().getId(), menuFragment, TOPIC_MENU_TAG);
            }
        }

        // A single commit applies the changes to both fragments together.
        ft.commitAllowingStateLoss();

        drawer.setDropShadowEnabled(false);
        // On API 16 and above the drawer cannot be swiped open and opens only from code; older
        // versions allow a bezel swipe.
        if (AndroidVersion.isAtLeastApi16()) {
            drawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        } else {
            drawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        }
        WidgetUtils.applyStatusBar(this);
    }

    @Override
    public void setTagOptions(List<Long> tagIds, List<String> tagTitles) {
        menuFragment.setTags(tagIds, tagTitles);
    }

    @Override
    public void setSearchLevel(int level) {
        menuFragment.updateSearchLevel(level);
    }

    /**
     * The list signals that it is ready by toggling the drawer.
     */
    @Override
    public void onTopicPageReady() {
        drawer.toggleMenu();
    }

    @Override
    public void onTagSelected(long tagId) {
        // Toggling here closes the open drawer before the list switches to the chosen tag.
        drawer.toggleMenu();
        topicListFragment.setTagId(tagId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_CAT_ID_KEY, catId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the list fragment so it can handle them.
        topicListFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With no drawer (juvenile placeholder), back just finishes.
        if (drawer == null) {
            finish();
            return;
        }
        final int drawerState = drawer.getDrawerState();
        // An open or opening drawer is closed first, so back does not leave the screen while the
        // menu shows.
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            drawer.closeMenu();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (drawer == null) {
            return;
        }
        final int drawerState = drawer.getDrawerState();
        // The menu is closed on stop so it is not still open when the user returns.
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            drawer.closeMenu();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
    }
}
