/*
 * Shows a user's topics in a ViewPager. The user id comes from the "userid" extra (0 when absent),
 * and comparing it with the signed-in user's id sets isOtherUser. For the signed-in user there are
 * two pages, ProfileTopicFragment and ProfileAuditTopicFragment, under a styled tab strip; for
 * anyone else there is one page and the strip is hidden. Selecting a page sends a statistics event
 * for that tab.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.resources.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;

public class ProfileTopicListActivity extends HTBaseActivity{

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Fixed in onCreate; it drives the title, the page count and the tab strip.
     */
    private boolean isOtherUser;
    private long userid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_topic_list);

        downloadLayout.setVisibility(View.GONE);

        userid =getIntent().getLongExtra("userid", 0);
        isOtherUser = userid != UserManager.getInstance().getUserid();

        setTitleText(getResources().getString(!isOtherUser ? R.string.my_topics :R.string.his_topics));

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // A position other than 0 or 1 returns null; getCount keeps positions at 0 only,
                // or 0 and 1.
                PagerFragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = ProfileTopicFragment.newInstance(userid);
                        break;
                    case 1:
                        fragment = ProfileAuditTopicFragment.newInstance(userid);
                        break;
                    default:
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return isOtherUser ? 1 : 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                CharSequence pageTitle = null;

                switch (position) {
                    case 0:
                        pageTitle = getResources().getString(R.string.audit_ok);
                        break;
                    case 1:
                        pageTitle = getResources().getString(R.string.audit_list);
                }

                // When neither case applies, the superclass title is used.
                pageTitle = pageTitle == null ? super.getPageTitle(position) : pageTitle;
                return pageTitle;
            }
        });
        addPageChangeListener();

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        // The strip is bound to the pager only on the user's own page; otherwise it is hidden and
        // never bound.
        if (!isOtherUser) {
            tabStrip.setVisibility(View.VISIBLE);
            tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
            tabStrip.setShouldExpand(true);
            tabStrip.setAllCaps(true);
            tabStrip.setTextBold(true);
            tabStrip.setTextColor(ThemeUtils.getAttrColor(this,R.attr.textColorSecondaryNew));
            tabStrip.setIndicatorColorResource(R.color.color_text_green);
            tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
            tabStrip.setUnderlineColor(ThemeUtils.getAttrColor(this,R.attr.splitColorDimNew));
            // The indicator is 3 dp tall and its radius is half of that in integer pixels, so 9 px
            // gives a radius of 4.
            int indicator = DensityUtils.dipToPx(this, 3);
            tabStrip.setIndicatorHeight(indicator);
            tabStrip.setIndicatorRadius(indicator / 2);
            tabStrip.setUnderlineHeight(1);
            tabStrip.setViewPager(viewPager);
        }else {
            tabStrip.setVisibility(View.GONE);
        }



    }

    private void addPageChangeListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 sends the same event name that ProfileTopicFragment.onCreate sends for
                // other users; any other page sends the under-audit event.
                if(i==0){
                    StatisticsManager.getInstance().sendEvent("click_personal_topic_tab_passed");
                }else{
                    StatisticsManager.getInstance().sendEvent("click_personal_topic_tab_under_audit");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);

        builder.background(android.R.id.content, R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeApplied(int newTheme) {
        super.onThemeApplied(newTheme);
        // refreshTheme is skipped while tabStrip is still null.
        if (tabStrip != null) {
            tabStrip.refreshTheme();
        }
    }
}
