/*
 * Shows a full-screen notice that a section needs real-name verification, with the content
 * supplied by a hosted tip fragment. onCreate hides the title bar and swipe-back, then init reads
 * the page type and limit data from the intent extras, binds the title view and commits the
 * fragment. That order matters because building the fragment writes the section name into the
 * title view.
 */
package com.welvavan.ui.authentication.authlimitpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.welvavan.resource.R;
import com.welvavan.ui.authentication.authlimitpage.bean.AuthenticationPlateLimitInfo;
import com.welvavan.ui.base.HTBaseActivity;

public class AuthenticationLimitTipActivity extends HTBaseActivity {
    public static final String TAG = AuthenticationLimitTipActivity.class.getSimpleName();

    public enum PageTipInfo {
        AUTHENTICATION_LIMIT_TIP_FRAGMENT // 实名限制页面
    }

    private TextView titleView;

    private PageTipInfo pageTipInfo;
    private AuthenticationPlateLimitInfo limitInfo;

    public final static String EXTRA_PAGE_TIP_INFO = "ENUM_PAGE_TIP_INFO";
    public final static String EXTRA_AUTHENTICATION_LIMIT_DATA = "AUTHENTICATION_LIMIT_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setTitleBarVisible(false);
        setContentView(R.layout.activity_authentication_tip_page);
        init();
    }

    /**
     * Left empty so the back key does nothing; the page closes only when the fragment finishes the
     * activity, from its back button or a successful identity event.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    private void init() {
        readIntentExtras();
        findViews();
        showFragment(createContentFragment());
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_auth_model_title);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        pageTipInfo = (PageTipInfo) bundle.getSerializable(EXTRA_PAGE_TIP_INFO);
        limitInfo = bundle.getParcelable(EXTRA_AUTHENTICATION_LIMIT_DATA);
    }

    public Fragment createContentFragment() {
        Fragment fragment = null;
        // In limit-tip mode the title shows the section name and a fragment already registered
        // under the fragment's TAG is reused. Any other value, including a missing extra read as
        // null, gets a fresh fragment and keeps the layout's title.
        if (pageTipInfo == PageTipInfo.AUTHENTICATION_LIMIT_TIP_FRAGMENT) {
            titleView.setText(limitInfo.cateName);
            fragment = getSupportFragmentManager().findFragmentByTag(AuthenticationLimitTipsFragment.TAG);
            if (fragment == null) {
                fragment = AuthenticationLimitTipsFragment.newInstance(limitInfo);
            }

        } else {
            fragment = AuthenticationLimitTipsFragment.newInstance(limitInfo);
        }

        return fragment;
    }

    private void showFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.content, fragment);
        // Unlike commit, this does not throw if the activity state was already saved, though the
        // change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
