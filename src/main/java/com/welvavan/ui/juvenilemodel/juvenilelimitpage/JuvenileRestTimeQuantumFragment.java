/*
 * Tip page for the juvenile model rest period, hosted by JuvenileModelLimitTipActivity under
 * REST_TIME_PAGE_FRAGMENT. It is built like the usage limit page: bound title and buttons, an
 * outlined back button, the login dialog on back, and the juvenile model screen, opened with true,
 * on open.
 */
package com.welvavan.ui.juvenilemodel.juvenilelimitpage;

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
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.DrawableUtils;

public class JuvenileRestTimeQuantumFragment extends BaseThemeFragment {

    public static final String TAG = "JuvenileRestTimeQuantumFragment";

    private TextView titleText;
    private TextView backButton;
    private TextView openButton;


    public static JuvenileRestTimeQuantumFragment newInstance() {
        return new JuvenileRestTimeQuantumFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_juvenile_rest_time_quantum, container, false);
        bindViews(view);
        applyButtonBackground();
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the login dialog opens; this fragment and its host stay, because the host
                // swallows the back key.
                ActivityLauncher.openLoginDialog(getContext());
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
        // Math.ceil keeps the 0.5 dp stroke from rounding to nothing; for example, 0.75 pixels
        // becomes a 1 pixel line.
        backButton.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(
                Color.parseColor("#21C85D"),
                (int) Math.ceil(DensityUtils.floatDpToPx(getContext(), 0.5f)),
                0, DensityUtils.dpToPx(getContext(), 21)));

    }

    private void bindViews(View view) {
        backButton = (TextView) view.findViewById(R.id.tv_back_previous);
        openButton = (TextView) view.findViewById(R.id.tv_open_juvenile_model);
        titleText = (TextView) view.findViewById(R.id.tv_juvenile_title);
        // The colour is read once per view creation, so a theme change shows only on a rebuilt
        // view.
        titleText.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
    }

}
