/*
 * First juvenile-mode screen, showing whether the mode is on and offering the button that starts
 * the matching flow. The on/off flag comes from the arguments bundle and is read in onCreate. It
 * then selects the title, button text and icon in initViews, and is passed on to
 * JuvenileModelSetupPwdFragment when the button is clicked. JuvenileModelActivity creates this
 * fragment with the flag from its launching intent.
 */
package com.welvavan.ui.juvenilemodel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.DrawableUtils;

public class OpenJuvenileModelFragment extends BaseThemeFragment {

    public static final String TAG = "OpenJuvenileModelFragment";
    private TextView actionButton;
    private TextView titleText;
    private View iconView;
    private boolean isOpenJuvenileModel;

    /**
     * Stores the flag under the activity's extra key, so a fragment recreated by the system reads
     * the same value in onCreate.
     */
    public static OpenJuvenileModelFragment newInstance(boolean isOpenJuvenileModel) {
        OpenJuvenileModelFragment fragment = new OpenJuvenileModelFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(JuvenileModelActivity.EXTRA_IS_OPEN_JUVENILE_MODEL, isOpenJuvenileModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing bundle leaves the flag false, which shows the not-open state.
        if (bundle != null) {
            isOpenJuvenileModel = bundle.getBoolean(JuvenileModelActivity.EXTRA_IS_OPEN_JUVENILE_MODEL, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_juvenile, container, false);
        initViews(view);
        // Listeners are set after initViews because the click handler uses actionButton, which
        // initViews assigns.
        setListeners();
        return view;
    }

    private void setListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a JuvenileModelActivity host can switch pages, so in any other activity the
                // click does nothing.
                if (getActivity() instanceof JuvenileModelActivity) {
                    Fragment juvenileFragment = getActivity().getSupportFragmentManager().findFragmentByTag
                            (JuvenileModelSetupPwdFragment.TAG);
                    // The new setup page gets this fragment's flag, so it runs the close flow when
                    // the mode is on and the set flow when it is off; a fragment already found
                    // under the tag keeps its own arguments.
                    if (juvenileFragment == null) {
                        juvenileFragment = JuvenileModelSetupPwdFragment.newInstance(isOpenJuvenileModel);
                    }
                    ((JuvenileModelActivity) getActivity()).showFragment(juvenileFragment);
                }
            }
        });
    }

    private void initViews(View view) {
        actionButton = (TextView) view.findViewById(R.id.tv_open_juvenile_model);
        titleText = (TextView) view.findViewById(R.id.tv_juvenile_title);
        iconView = view.findViewById(R.id.v_open_juevnile);
        // The five paragraph marker views are styled only here, so they are held in locals; each
        // gets the same solid rounded drawable built with the accent color and the argument 50.
        View vParagraphSymbol1 = view.findViewById(R.id.v_paragraph_symbol_1);
        View vParagraphSymbol2 = view.findViewById(R.id.v_paragraph_symbol_2);
        View vParagraphSymbol3 = view.findViewById(R.id.v_paragraph_symbol_3);
        View vParagraphSymbol4 = view.findViewById(R.id.v_paragraph_symbol_4);
        View vParagraphSymbol5 = view.findViewById(R.id.v_paragraph_symbol_5);
        vParagraphSymbol1.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(
                getContext(), Color.parseColor("#ff21c85c"), 50));
        vParagraphSymbol2.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(
                getContext(), Color.parseColor("#ff21c85c"), 50));
        vParagraphSymbol3.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(
                getContext(), Color.parseColor("#ff21c85c"), 50));
        vParagraphSymbol4.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(
                getContext(), Color.parseColor("#ff21c85c"), 50));
        vParagraphSymbol5.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(
                getContext(), Color.parseColor("#ff21c85c"), 50));
        // Only the title color is chosen by ThemeUtils.isDayMode() in this method.
        titleText.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") :
                Color.parseColor("#FFFFFF"));

        // The flag picks a matching set of three values: title, button text and icon drawable,
        // with the _green icon resource used for the open state.
        if (isOpenJuvenileModel) {
            titleText.setText("青少年模式已开启");
            actionButton.setText("关闭青少年模式");
            iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .ic_open_juevnile_green));
        } else {
            titleText.setText("青少年模式未开启");
            actionButton.setText("开启青少年模式");
            iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .ic_open_juevnile));
        }
    }

}
