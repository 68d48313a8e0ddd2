/*
 * Container fragment that shows one user's comment lists in a ViewPager. newInstance stores the
 * user id in the arguments. onCreate reads the id from the arguments, or from saved state written
 * by onSaveInstanceState, and compares it with UserManager's current id. onCreateView inflates the
 * pager layout, builds the page adapter on the child fragment manager and styles the tab strip.
 * getCount returns 1, so only position 0, the passed-comments list for userId, is created, and the
 * tab strip is hidden.
 */
package com.welvavan.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/**
 * 评论列表容器
 */
public class ProfilePostCommentFragment extends BaseLoadingFragment {

    private static final String TAG = "ProfilePostCommentFragment";

    /**
     * Key used both in the fragment arguments and in saved instance state.
     */
    public static final String USER_ID_KEY = "USER_ID";

    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;

    private Context mContext;
    private PagerSelectedAdapter pagerAdapter;

    private long userId; // 用户id
    private boolean isOtherUser; // true: 查看他人, false: 查看自己


    /**
     * 获取实例
     * @param userId 获取的用户id
     */
    public static ProfilePostCommentFragment newInstance(long userId) {
        ProfilePostCommentFragment fragment = new ProfilePostCommentFragment();
        Bundle args = new Bundle();
        args.putLong(USER_ID_KEY, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // 获取用户id
        if(savedInstanceState == null) {
            // The first creation reads the arguments; a recreated fragment reads its saved state;
            // a missing value gives 0.
            userId = getArguments().getLong(USER_ID_KEY, 0);
        } else {
            userId = savedInstanceState.getLong(USER_ID_KEY, 0);
        }

        // True when the shown user differs from UserManager's current user id.
        isOtherUser = userId != UserManager.getInstance().getUserid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_base_pager_framework, container, false);
        initViews(root);
        setupViewPager();
        styleTabStrip();
        setTitleBarVisible(false);
        return root;
    }

    private void initViews(View root) {
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.sliding_tab);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
    }

    private void setupViewPager() {
        tabStrip.setVisibility(View.GONE);
        // Uses the child fragment manager so the pages belong to this fragment.
        pagerAdapter = new PagerSelectedAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                String title;
                switch (position) {
                    case 0:
                        title = "\u5df2\u901a\u8fc7";
                        break;
                    default:
                        title = "\u672a\u901a\u8fc7";
                }
                return title;
            }

            @Override
            public PagerFragment getItem(int position) {
                // Position 0 gets the passed-comments list for userId; any other position gets the
                // audit list, which takes no user id.
                BaseLoadingFragment fragment;
                switch (position) {
                    case 0:
                        fragment = ProfilePostPassedCommentFragment.newInstance(userId);
                        break;
                    default:
                        fragment = ProfilePostAuditCommentFragment.newInstance();
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                // With a count of 1, the default branches of getPageTitle and getItem are never
                // reached.
                return 1;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // The strip is still bound to the pager even though it is hidden above.
        tabStrip.setViewPager(viewPager);
    }

    protected void styleTabStrip() {

        // Sizes are given in dp and converted, e.g. at density 2 the 3dp indicator becomes 6px and
        // the divider padding half of that, 3px.
        tabStrip.setTabPadding(DensityUtils.dipToPx(mContext, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setAllCaps(true);
        tabStrip.setShowUnderline(true);
        tabStrip.setTabBackground(getResources().getColor(R.color.transparent));
        tabStrip.setTextColor(ThemeUtils.getThemeColor(mContext, R.attr.textColorSecondaryNew));
        tabStrip.setIndicatorColorResource(R.color.color_text_green);
        tabStrip.setDividerColor(ThemeUtils.getThemeColor(mContext, R.attr.splitColorDimNew));
        int indicatorHeight = DensityUtils.dipToPx(mContext, 3);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setDividerPadding(indicatorHeight / 2);
        // The divider width is passed as a raw value, not converted from dp.
        int dividerWidth = 1;
        tabStrip.setDividerWidth(dividerWidth);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the user id so onCreate can restore it after recreation.
        outState.putLong(USER_ID_KEY, userId);
    }
}
