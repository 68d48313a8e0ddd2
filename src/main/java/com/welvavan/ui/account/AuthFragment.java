/*
 * Two-page pager for authorization: page 0 is AuthFirstStepFragment and page 1 is
 * AuthSecondFragment. Each resume picks the page from the login state. Page changes update
 * AuthActivity's back and right buttons through setLeftButton, and goNextStep and selectPage let
 * the activity move between pages. The fragment's own arguments, holding the user name, are passed
 * on to page 0.
 */
package com.welvavan.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;

/**
 *
 * desc : 授权FragmentPager
 *
 */
public class AuthFragment extends Fragment {

    private AuthFirstStepFragment firstStepFragment;

    private SelectedViewPager pager;

    public static AuthFragment newInstance(){
        return new AuthFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on every resume, so coming back logged in lands on page 0 and logged out
        // on page 1.
        if (!UserManager.getInstance().isLogin()) {
            selectPage(1);
        } else {
            selectPage(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth, container, false);
        pager = (SelectedViewPager) view.findViewById(R.id.pager);

        pager.setAdapter(new PagerSelectedAdapter(getChildFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                PagerFragment pagerFragment;
                // Page 0 receives this fragment's own arguments bundle so it can show the name
                // passed by AuthActivity; the new instance is also kept in firstStepFragment.
                if (position == 0) {
                    Bundle bundle = getArguments();

                    firstStepFragment = AuthFirstStepFragment.newInstance();
                    firstStepFragment.setArguments(bundle);
                    pagerFragment = firstStepFragment;
                } else {
                    pagerFragment = AuthSecondFragment.newInstance();
                }
                return pagerFragment;
            }

            @Override
            public int getCount() {
                // Fixed at two pages; onPageSelected treats the last one, index 1, as the page
                // whose back button returns to page 0.
                return 2;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On any page but the last, back finishes the activity and the right button shows;
                // on the last page the right button hides and back scrolls to page 0.
                if (getActivity() instanceof AuthActivity) {
                    if (position != pager.getAdapter().getCount() - 1) {
                        ((AuthActivity) getActivity()).setLeftButton(0, null);
                    } else {
                        ((AuthActivity) getActivity()).setLeftButton(1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pager.setCurrentItem(0, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    /**
     * Called by the activity's right button: page 0 advances to page 1, and any other page
     * finishes the activity. Does nothing before onCreateView has set pager.
     */
    public void goNextStep() {
        if (pager != null) {
            if (pager.getCurrentItem() == 0) {
                pager.setCurrentItem(1, true);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Only 0 and 1 move the pager, with animation; other indexes, and calls before the view
     * exists, are ignored.
     */
    public void selectPage(int index) {
        if (pager != null) {
            if (index == 0) {
                pager.setCurrentItem(0, true);
            } else if (index == 1) {
                pager.setCurrentItem(1, true);
            }
        }
    }
}
