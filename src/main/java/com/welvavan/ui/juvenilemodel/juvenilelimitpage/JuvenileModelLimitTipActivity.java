/*
 * Full-screen page that shows one of three juvenile model tip fragments, picked by the PageTipInfo
 * enum in the launching intent. onCreate hides the back button and title bar and sets the layout.
 * init then reads the enum, builds or reuses the matching fragment and puts it into R.id.content.
 * Back presses are swallowed, so the page can be left only through actions in the hosted fragment.
 */
package com.welvavan.ui.juvenilemodel.juvenilelimitpage;

import android.view.View;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.welvavan.resource.R;
import com.welvavan.ui.base.HTBaseActivity;

public class JuvenileModelLimitTipActivity extends HTBaseActivity {

    public static final String TAG = JuvenileModelLimitTipActivity.class.getSimpleName();

    private FragmentManager mFragmentManager;
    public static final String EXTRA_PAGE_TIP_INFO = "ENUM_PAGE_TIP_INFO";

    private PageTipInfo pageTipInfo;
    private TextView    titleView;

    /**
     * REST_TIME_PAGE_FRAGMENT maps to JuvenileRestTimeQuantumFragment, NOT_PROVIDED_PAGE_FRAGMENT
     * to JuvenileNotProvideShowFragment, and USE_UPPER_PAGE_FRAGMENT to
     * JuvenileOutTimeLimitFragment.
     */
    public enum PageTipInfo {
        REST_TIME_PAGE_FRAGMENT, NOT_PROVIDED_PAGE_FRAGMENT, USE_UPPER_PAGE_FRAGMENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setVisibility(View.GONE);
        setTitleBarVisible(false);
        setContentView(R.layout.activity_juvenile_tip_page);
        init();
    }

    /**
     * There is no call to super, so the system back key neither finishes this activity nor pops
     * fragments.
     */
    @Override
    public void onBackPressed() {

    }

    private void init() {
        // readPageTipInfo must run first, because createPageFragment switches on pageTipInfo.
        readPageTipInfo();
        bindViews();
        showFragment(createPageFragment());
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_juvenile_model_title);
    }

    private void readPageTipInfo() {
        Intent intent = getIntent();
        // Callers must put a PageTipInfo under EXTRA_PAGE_TIP_INFO. With no extras at all,
        // getExtras returns null and this line throws; if only the key is missing, pageTipInfo
        // stays null and the switch throws.
        pageTipInfo = (PageTipInfo) intent.getExtras().getSerializable(EXTRA_PAGE_TIP_INFO);
    }


    public Fragment createPageFragment() {
        Fragment pageFragment;
        switch (pageTipInfo) {
            case REST_TIME_PAGE_FRAGMENT:
                // Looking the fragment up by tag reuses one the fragment manager restored after
                // recreation instead of building a new one.
                pageFragment = getSupportFragmentManager().findFragmentByTag(JuvenileRestTimeQuantumFragment.TAG);
                if (pageFragment == null) {
                    pageFragment = JuvenileRestTimeQuantumFragment.newInstance();
                }
                break;
            case NOT_PROVIDED_PAGE_FRAGMENT:
                pageFragment = getSupportFragmentManager().findFragmentByTag(JuvenileNotProvideShowFragment.TAG);
                if (pageFragment == null) {
                    pageFragment = JuvenileNotProvideShowFragment.newInstance();
                }
                break;
            case USE_UPPER_PAGE_FRAGMENT:
                pageFragment = getSupportFragmentManager().findFragmentByTag(JuvenileOutTimeLimitFragment.TAG);
                if (pageFragment == null) {
                    pageFragment = JuvenileOutTimeLimitFragment.newInstance();
                }
                break;
            default:
                pageFragment = JuvenileNotProvideShowFragment.newInstance();
                break;
        }
        return pageFragment;
    }

    private void showFragment(Fragment fragment) {
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The tag is chosen from the fragment's class and matches the tags searched in
        // createPageFragment, so that lookup finds this fragment later; any other class falls back
        // to the not-provided tag.
        String tag = fragment instanceof JuvenileRestTimeQuantumFragment ? JuvenileRestTimeQuantumFragment.TAG
                : fragment instanceof JuvenileOutTimeLimitFragment ? JuvenileOutTimeLimitFragment.TAG
                : JuvenileNotProvideShowFragment.TAG;
        ft.replace(R.id.content, fragment, tag);
        ft.commitAllowingStateLoss();
    }
}
