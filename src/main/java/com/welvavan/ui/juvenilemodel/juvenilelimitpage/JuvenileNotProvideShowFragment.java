/*
 * Tip page for content the juvenile model does not offer, hosted by JuvenileModelLimitTipActivity.
 * onCreateView binds the views, gives the back button a green outlined background and wires two
 * clicks. Back closes the host activity and, when the daily limit flag is set, opens the limit
 * page on the activity the tracker reports as current. Open launches the juvenile model screen
 * with true.
 */
package com.welvavan.ui.juvenilemodel.juvenilelimitpage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.login.ActivityTracker;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DrawableUtils;

public class JuvenileNotProvideShowFragment extends BaseThemeFragment {

    public static final String TAG = "JuvenileNotProvideShowFragment";

    private TextView titleText;
    private TextView introText;
    private TextView backButton;
    private TextView openButton;

    public static JuvenileNotProvideShowFragment newInstance() {
        return new JuvenileNotProvideShowFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_juvenile_not_provide_show, container, false);
        bindViews(view);
        applyButtonBackground();
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
                // When usage is already over the limit, leaving this page leads straight to the
                // USE_UPPER_PAGE_FRAGMENT page rather than back into the app.
                if (AppPreferences.getInstance().isJuvenileOutTime()) {
                    ActivityLauncher.openJuvenileModelLimitTip(topActivity, JuvenileModelLimitTipActivity.PageTipInfo.USE_UPPER_PAGE_FRAGMENT);
                }
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openJuvenileModel(v.getContext(), true);
            }
        });
    }

    private void applyButtonBackground() {
        // The stroke width is rounded up so a 0.5 dp line never drops to zero pixels: a value of
        // 0.75 from floatDpToPx becomes 1.
        backButton.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(
                Color.parseColor("#21C85D"),
                (int) Math.ceil(DensityUtils.floatDpToPx(getContext(), 0.5f)),
                0, DensityUtils.dpToPx(getContext(), 21)));

    }

    private void bindViews(View view) {
        backButton = (TextView) view.findViewById(R.id.tv_back_previous);
        openButton = (TextView) view.findViewById(R.id.tv_open_juvenile_model);
        titleText = (TextView) view.findViewById(R.id.tv_juvenile_title);
        introText = (TextView) view.findViewById(R.id.tv_shield_body_introduce);
        // The title colour is chosen once, when the view is built, so a later day or night switch
        // shows only after the view is recreated.
        titleText.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
    }

}
