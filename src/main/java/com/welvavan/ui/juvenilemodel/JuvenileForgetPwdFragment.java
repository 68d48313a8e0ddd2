/*
 * Builds a static screen from its layout whose title and service texts take the day or night login
 * text color, with a span recoloring one character range of the service text. It keeps no state
 * beyond the two view references, and JuvenileModelSetupPwdFragment shows it through
 * JuvenileModelActivity.showFragment.
 */
package com.welvavan.ui.juvenilemodel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.ui.base.BaseThemeFragment;

public class JuvenileForgetPwdFragment extends BaseThemeFragment {

    public static final String TAG = "JuvenileForgetPwdFragment";

    private TextView titleView;
    private TextView serviceText;

    public static JuvenileForgetPwdFragment newInstance() {
        return new JuvenileForgetPwdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_juvenile_forget_pwd, container, false);
        initViews(view);
        return view;
    }

    /**
     * Both text views get the same choice: the day color resource when ThemeUtils.isDayMode() is
     * true, otherwise the night one.
     */
    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_juvenile_title);
        serviceText = (TextView) view.findViewById(R.id.tv_juvenile_service);
        titleView.setTextColor(ThemeUtils.isDayMode() ?
                getResources().getColor(R.color.login_primary_text) :
                getResources().getColor(R.color.login_primary_text_night));
        serviceText.setTextColor(ThemeUtils.isDayMode() ?
                getResources().getColor(R.color.login_primary_text) :
                getResources().getColor(R.color.login_primary_text_night));
        // Highlight characters 7..16 of the service text in green
        final SpannableStringBuilder ssb = new SpannableStringBuilder(serviceText.getText());
        final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#21C85C"));
        // setSpan throws IndexOutOfBoundsException unless the layout's service text has at least
        // 16 characters; INCLUSIVE_INCLUSIVE also colors text later inserted at index 7 or 16.
        ssb.setSpan(fcs, 7, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        serviceText.setText(ssb);
    }

}
