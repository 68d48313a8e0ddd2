/*
 * Hosts the juvenile-mode screens in one container: onCreate reads from the intent whether the
 * mode is on, then showOpenFragment puts OpenJuvenileModelFragment in R.id.content, and later
 * screens swap in through showFragment. Every transaction is added to the back stack. Both the
 * header back button and the system back key pop it until one entry is left, then finish.
 */
package com.welvavan.ui.juvenilemodel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

public class JuvenileModelActivity extends HTBaseActivity {

    public static final String EXTRA_IS_OPEN_JUVENILE_MODEL = "IS_OPEN_JUVENILE_MODEL";

    private Button backButton;
    private TextView titleText;
    private FrameLayout contentFrame;
    private boolean isOpenJuvenileModel;
    private FragmentManager mFragmentManager;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        isOpenJuvenileModel = getIntent().getBooleanExtra(EXTRA_IS_OPEN_JUVENILE_MODEL, false);
        setContentView(R.layout.activity_juvenile_model);
        init();
    }

    private void init() {
        initViews();
        setListeners();
        showOpenFragment();
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first fragment is itself a back stack entry, so popping at a count of 1
                // would empty the container; the activity is finished instead.
                if (mFragmentManager.getBackStackEntryCount() > 1) {
                    mFragmentManager.popBackStackImmediate();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mFragmentManager.getBackStackEntryCount() > 1) {
            mFragmentManager.popBackStackImmediate();
        } else {
            finish();
        }
    }

    private void showOpenFragment() {
        Fragment openJuvenileModelFragment = getSupportFragmentManager().findFragmentByTag(
                OpenJuvenileModelFragment.TAG);
        // After recreation the FragmentManager restores the tagged fragment and its back stack, so
        // it must not be added a second time.
        boolean restored = openJuvenileModelFragment != null;
        if (openJuvenileModelFragment == null) {
            openJuvenileModelFragment = OpenJuvenileModelFragment.newInstance(isOpenJuvenileModel);
        }
        // Assigned before the early return so that back handling and showFragment also work on a
        // restored activity.
        mFragmentManager = getSupportFragmentManager();
        if (restored) {
            return;
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, openJuvenileModelFragment, OpenJuvenileModelFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void showFragment(Fragment fragment) {
        // A replace is skipped only when the same instance is passed twice in a row; a different
        // instance of the same class is still stacked.
        if (currentFragment != fragment) {
            currentFragment = fragment;
            mFragmentManager.beginTransaction().replace(R.id.content, fragment).addToBackStack
                    (null).commitAllowingStateLoss();
        }
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.bt_header_back);
        titleText = (TextView) findViewById(R.id.tv_bbs_title);
        contentFrame = (FrameLayout) findViewById(R.id.content);
    }

}
