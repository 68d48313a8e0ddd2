package com.welvavan.ui.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;

/**
 * Pages through profile space backgrounds ("EXTRA_SPACE_STYLES") from "EXTRA_SPACE_STYLE_POSITION";
 * each page (SpaceStyleDetailFragment) shows one and lets it be used or exchanged. The one in use
 * is "EXTRA_CURRENT_SPACE_ID"; "EXTRA_BACK_THEME_CENTER_ACTIVITY" goes on to the pages.
 */
public class SpaceStyleDetailActivity extends HTBaseActivity {
    private ArrayList<ProfileSpaceStyle> styles;
    private boolean backToThemeCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styles = (ArrayList<ProfileSpaceStyle>) getIntent().getSerializableExtra("EXTRA_SPACE_STYLES");
        if (styles == null || styles.isEmpty()) {
            finish();
            return;
        }
        final int currentId = getIntent().getIntExtra("EXTRA_CURRENT_SPACE_ID", 0);
        backToThemeCenter = getIntent().getBooleanExtra("EXTRA_BACK_THEME_CENTER_ACTIVITY", false);
        setContentView(R.layout.activity_space_style_detail_page);
        final ViewPager pager = (ViewPager) findViewById(R.id.vp_space_style);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ProfileSpaceStyle style = styles.get(position);
                return SpaceStyleDetailFragment.newInstance(style, backToThemeCenter, style.id == currentId);
            }

            @Override
            public int getCount() {
                return styles.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitleText((position + 1) + "/" + styles.size());
            }
        });
        int position = Math.max(0, Math.min(getIntent().getIntExtra("EXTRA_SPACE_STYLE_POSITION", 0), styles.size() - 1));
        pager.setCurrentItem(position);
        setTitleText((position + 1) + "/" + styles.size());
    }
}
