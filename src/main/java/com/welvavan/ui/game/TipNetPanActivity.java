/*
 * Runs a swipeable guide of full-screen pages built from an int array extra, with one
 * TipImageFragment per entry. The enter button reads "skip" on every page except the last, where
 * it reads "enter". Leaving by that button, by back, or by dragging past the last page all start
 * the optional follow-up intent and then finish. Overscroll past the end is detected by reading
 * ViewPager's private mRightEdge field through reflection.
 */
package com.welvavan.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.View;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.component.viewpagerindicator.PageIndicator;

import java.lang.reflect.Field;

public class TipNetPanActivity extends BaseActivity {

    private static final String TAG = "TipNetPanActivity";

    public static final String EXTRA_IMAGES_KEY = "EXTRA_IMAGES";
    public static final String EXTRA_DOWN_PAGE_INTENT_KEY = "EXTRA_DOWN_PAGE_INTENT";

    /**
     * Each entry becomes one page, and the array length is the page count.
     */
    private int[] imageIds;
    /**
     * Optional; when it is null, leaving the guide only finishes the activity.
     */
    private Intent downPageIntent;

    private ViewPager mPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;
    private TextView enterButton;
    private EdgeEffectCompat rightEdge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);

        imageIds = getIntent().getIntArrayExtra(EXTRA_IMAGES_KEY);
        downPageIntent = getIntent().getParcelableExtra(EXTRA_DOWN_PAGE_INTENT_KEY);

        // If the array is null or empty, nothing is wired up and mPager stays null. The reflection
        // below then throws a NullPointerException, which the catch logs.
        if (!StringUtils.isEmpty(imageIds)) {
            mPager = (ViewPager) findViewById(R.id.pager);
            // Keeps two pages on each side of the current page alive.
            mPager.setOffscreenPageLimit(2);
            pagerAdapter = new ImageAdapter(getSupportFragmentManager());
            mPager.setAdapter(pagerAdapter);
            pageIndicator = (PageIndicator) findViewById(R.id.indicator);
            pageIndicator.setViewPager(mPager);
            enterButton = (TextView) findViewById(R.id.btn_enter);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The last index is length minus one. With 3 entries, page 2 shows "enter" and
                    // pages 0 and 1 show "skip".
                    if (position == imageIds.length - 1) {
                        enterButton.setText(getString(R.string.enter));
                    } else {
                        enterButton.setText(getString(R.string.skip));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // An unfinished right-edge effect on a scroll-state change means the user
                    // pulled past the last page, and the guide then ends the same way as the enter
                    // button. If the reflection failed, rightEdge is null and this exit never
                    // fires.
                    if (rightEdge != null && !rightEdge.isFinished()) {
                        if (downPageIntent != null) {
                            startActivity(downPageIntent);
                        }
                        finish();
                    }
                }
            });

            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (downPageIntent != null) {
                        startActivity(downPageIntent);
                    }
                    finish();
                }
            });
        }

        // 利用反射获取ViewPager末页的右边缘状态
        try {
            // getDeclaredField searches only the runtime class itself. If the layout supplies a
            // ViewPager subclass, the lookup throws, the message is logged, and rightEdge stays
            // null.
            Field mRightEdge = mPager.getClass().getDeclaredField("mRightEdge");
            if (mRightEdge != null) {
                mRightEdge.setAccessible(true);
                rightEdge = (EdgeEffectCompat) mRightEdge.get(mPager);
            }
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the enter button instead of returning to the previous screen.
        if (downPageIntent != null) {
            startActivity(downPageIntent);
        }
        finish();
    }

    /**
     * Reads the outer imageIds on every call, so it must not be used while that array is null.
     */
    private class ImageAdapter extends FragmentStatePagerAdapter {

        public ImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TipImageFragment.newInstance(imageIds[position]);
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }
    }
}
