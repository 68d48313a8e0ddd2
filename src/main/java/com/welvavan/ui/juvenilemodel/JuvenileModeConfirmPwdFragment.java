/*
 * Second step of turning juvenile mode on: the user retypes the four-character password, and a
 * match with the value already saved in AppPreferences switches the mode on. A text watcher
 * enables the confirm button only at length 4. The click handler compares the input, then finishes
 * the host activity, saves the flag, opens the home tab and starts usage tracking.
 * openJuvenileMode registers a self-removing listener on UsageDurationManager that opens the limit
 * tip page in whichever activity ActivityTracker reports as current.
 */
package com.welvavan.ui.juvenilemodel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.login.ActivityTracker;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.juvenilemodel.usage.UsageDurationManager;
import com.welvavan.ui.juvenilemodel.usage.UsageListener;
import com.welvavan.ui.juvenilemodel.juvenilelimitpage.JuvenileModelLimitTipActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.textview.PinEntryEditText;

public class JuvenileModeConfirmPwdFragment extends BaseThemeFragment {

    public static final String TAG = "JuvenileModelSetupPwdFragment";

    private TextView setupPwdTitle;
    private PinEntryEditText pwdInput;
    private TextView confirmButton;
    private TextView introduceText;

    public static JuvenileModeConfirmPwdFragment newInstance() {
        return new JuvenileModeConfirmPwdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_juvenile_confirm_pwd, container, false);
        init(view);
        return view;
    }

    /**
     * Views must be bound before the button is disabled and the listeners attached, since both use
     * the fields initViews fills; the button starts disabled because the input starts empty.
     */
    private void init(View view) {
        initViews(view);
        disableConfirmButton();
        setListeners();
    }

    private void disableConfirmButton() {
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(getActivity(),
                ThemeUtils.getColor(getActivity(), R.attr.textColorFifthNew), 21));
    }

    private void setListeners() {
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button tracks the length exactly: typing the fourth
                // character enables it with the highlight background, and deleting one (length 3)
                // or any other length disables it again with the theme color.
                if (StringUtils.getLength(s) == 4) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(getActivity(), Color
                            .parseColor("#21C85C"), 21));
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundDrawable(DrawableUtils.createSolidRoundRect(getActivity(),
                            ThemeUtils.getColor(getActivity(), R.attr.textColorFifthNew), 21));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved password was written by JuvenileModelSetupPwdFragment before it
                // navigated here, so this compares against the first entry; on a mismatch only a
                // toast appears and the input stays as typed.
                if (checkPwd(pwdInput.getText().toString())) {
                    getActivity().finish();
                    StatisticsManager.getInstance().onEvent("click_open_juvenile_model_function");
                    AppPreferences.getInstance().setJuvenileModel(true);
                    ActivityLauncher.openHomeFirstTab(view.getContext());
                    ToastUtil.showShortToastIn(view.getContext(), "青少年模式已开启");
                    openJuvenileMode();
                } else {
                    ToastUtil.showShortToastIn(view.getContext(), "两次输入的密码不一致，请重新输入");
                }
            }
        });
    }

    private void openJuvenileMode() {
        UsageDurationManager instance = UsageDurationManager.getInstance();
        instance.syncStartTime();
        // Show the limit tip page once the usage limit is reached, then stop listening
        instance.registerListener(new UsageListener() {
            @Override
            public void onUsageLimitReached() {
                // The fragment's activity was finished before this listener was registered, so the
                // page is launched from whatever activity is current when the limit is reported.
                Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
                ActivityLauncher.openJuvenileModelLimitTip(currentActivity, JuvenileModelLimitTipActivity.PageTipInfo
                        .USE_UPPER_PAGE_FRAGMENT);
                // this refers to the anonymous listener, so it removes itself after opening the
                // page; a later call to openJuvenileMode registers a new one.
                instance.unregisterListener(this);
            }
        });
    }

    private boolean checkPwd(String lastPwd) {
        String initialPwd = AppPreferences.getInstance().getJuvenilePwd();
        // Returns true only for an exact, case-sensitive match with the stored string.
        return initialPwd.equals(lastPwd);
    }

    private void initViews(View view) {
        setupPwdTitle = (TextView) view.findViewById(R.id.tv_setup_pwd);
        pwdInput = (PinEntryEditText) view.findViewById(R.id.pe_juvenile_pwd_setup);
        confirmButton = (TextView) view.findViewById(R.id.tv_open_juvenile_model);
        introduceText = (TextView) view.findViewById(R.id.tv_juvenile_introduce);
        pwdInput.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
        setupPwdTitle.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
        introduceText.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
        pwdInput.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard request is posted 300 ms later on the input view's queue instead of being
        // made inside onResume, so it runs after the resume pass returns; it repeats on every
        // resume.
        pwdInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                pwdInput.focusAndShowKeyboard();
            }
        }, 300);
    }

}
