package com.welvavan.ui.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.ui.area.news.NewsFavorFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.profile.favorite.ResourceTopicFavoriteFragment;

/**
 * A user's favorites (the "userid" extra): topics, games, news and game topics, one page each.
 */
public class ProfileFavorActivity extends HTBaseActivity {
    private static final String[] TITLES = {"帖子", "游戏", "资讯", "专题"};

    private long userId;
    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("userid", 0);
        setContentView(R.layout.activity_profile_favor_page);
        setTitleText("我的收藏");
        viewPager = (ViewPager) findViewById(R.id.profile_favor_pager);
        tabs = new TextView[] {(TextView) findViewById(R.id.profile_favor_tab0), (TextView) findViewById(R.id.profile_favor_tab1),
                (TextView) findViewById(R.id.profile_favor_tab2), (TextView) findViewById(R.id.profile_favor_tab3)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setText(TITLES[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return TopicFavorFragment.newInstance(userId, TopicFavorFragment.FromPageType.PROFILE_FAVOR.state);
                    case 1:
                        return ResourceFavorFragment.newInstance(userId, false);
                    case 2:
                        return NewsFavorFragment.newInstance(userId);
                    default:
                        return ResourceTopicFavoriteFragment.newInstance(userId);
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ThemeUtils.getColor(this, i == position ? R.attr.textColorGreen : R.attr.textColorSecondaryNew));
        }
    }
}
