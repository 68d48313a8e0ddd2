package com.welvavan.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.area.news.ProfileNewsCommentFragment;
import com.welvavan.ui.base.HTBasePagerActivity;

public class ProfileCommentListActivity extends HTBasePagerActivity{

    private static final String userIdKey = "USER_ID";
    private static final String TAG = "ProfileCommentListActivity";

    private PagerSelectedAdapter pagerAdapter;
    private Context mContext;
    private long userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (savedInstanceState == null){
            userId = getIntent().getLongExtra("userid", 0);
        }else{
            userId = savedInstanceState.getLong(userIdKey, 0);
        }
        initTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(userIdKey, userId);
    }

    /**
     * 初始化界面抬头
     */
    private void initTitle() {
        downloadLayout.setVisibility(View.GONE);
        String title = getResources().getString(userId == UserManager.getCurrentUser().getUserid() ?
                R.string.my_comments : R.string.his_comments);
        setTitleText(title);
    }

    @Override
    protected void setupPages() {
        if (pagerAdapter == null) {
            pagerAdapter = new PagerSelectedAdapter(getSupportFragmentManager()) {
                @Override
                public PagerFragment getItem(int position) {
                    switch (position) {
                        case 0:
                            return ProfilePostCommentFragment.newInstance(userId);
                        case 1:
                            return ProfileGameCommentFragment.newInstance(userId);
                        default:
                            return ProfileNewsCommentFragment.newInstance(userId);
                    }
                }

                @Override
                public int getCount() {
                    return 3;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    switch (position) {
                        case 0:
                            return "帖子";
                        case 1:
                            return "游戏";
                        default:
                            return "资讯";
                    }
                }
            };
        }
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        initPageListener();
    }

    private void initPageListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    StatisticsManager.getInstance().recordEvent("click_personal_comment_tab_topic");
                } else if (position == 1) {
                    StatisticsManager.getInstance().recordEvent("click_personal_comment_tab_game");
                } else {
                    StatisticsManager.getInstance().recordEvent("click_personal_comment_tab_news");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
