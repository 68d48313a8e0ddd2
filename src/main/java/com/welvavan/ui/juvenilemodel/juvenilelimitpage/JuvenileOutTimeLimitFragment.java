/*
 * Tip page shown when today's juvenile usage has reached its limit, hosted by
 * JuvenileModelLimitTipActivity under USE_UPPER_PAGE_FRAGMENT. onCreateView binds the title and
 * two buttons, styles the back button and wires the clicks. Back opens the login dialog and stays
 * on this page, while open launches the juvenile model screen with true.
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

public class JuvenileOutTimeLimitFragment extends BaseThemeFragment {

    public static final String TAG = "JuvenileOutTimeLimitFragment";

    private TextView titleText;
    private TextView backButton;
    private TextView openButton;

    public static JuvenileOutTimeLimitFragment newInstance() {
        return new JuvenileOutTimeLimitFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_juvenile_out_time_limit, container, false);
        bindViews(view);
        applyButtonBackground();
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is not finished here, and it ignores the back key, so this
                // page stays behind the login dialog.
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
        // The outline matches the other tip pages: a green stroke, rounded up from 0.5 dp so it is
        // at least one pixel wide, and a last size converted from 21 dp.
        backButton.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(
                Color.parseColor("#21C85D"),
                (int) Math.ceil(DensityUtils.floatDpToPx(getContext(), 0.5f)),
                0, DensityUtils.dpToPx(getContext(), 21)));

    }

    private void bindViews(View view) {
        backButton = (TextView) view.findViewById(R.id.tv_back_previous);
        openButton = (TextView) view.findViewById(R.id.tv_open_juvenile_model);
        titleText = (TextView) view.findViewById(R.id.tv_juvenile_title);
        // The title colour is fixed when the view is created: dark grey in day mode, white
        // otherwise.
        titleText.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
    }

}
