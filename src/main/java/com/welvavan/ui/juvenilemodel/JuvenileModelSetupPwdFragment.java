/*
 * Password page serving two flows chosen by the isOpenJuvenileModel argument. When the mode is
 * off, it takes a new four-character password, saves it and moves to
 * JuvenileModeConfirmPwdFragment. When the mode is on, it checks the entry against the saved
 * password and switches the mode off. onCreate reads the argument before onCreateView, where
 * initViews uses it to set the texts and the forgot-password link, and navigation goes through
 * JuvenileModelActivity.showFragment only when that is the host.
 */
package com.welvavan.ui.juvenilemodel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.juvenilemodel.usage.UsageDurationManager;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.textview.PinEntryEditText;

public class JuvenileModelSetupPwdFragment extends BaseThemeFragment {

    public static final String TAG = "JuvenileModelSetupPwdFragment";

    private TextView setupPwdTitle;
    private PinEntryEditText pwdInput;
    private TextView confirmButton;
    private TextView introduceText;
    private boolean isOpenJuvenileModel;
    private TextView forgetPwdText;

    /**
     * The flag travels in the arguments bundle, which is kept when the fragment is recreated, and
     * is read back in onCreate.
     */
    public static JuvenileModelSetupPwdFragment newInstance(boolean isOpenJuvenileModel) {
        JuvenileModelSetupPwdFragment fragment = new JuvenileModelSetupPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(JuvenileModelActivity.EXTRA_IS_OPEN_JUVENILE_MODEL, isOpenJuvenileModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the flag stays false, so the page runs the set-password flow.
        if (bundle != null) {
            isOpenJuvenileModel = bundle.getBoolean(JuvenileModelActivity.EXTRA_IS_OPEN_JUVENILE_MODEL, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_juvenile_setup_pwd, container, false);
        init(view);
        return view;
    }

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
                // Same rule as the confirm page: the button is enabled only at exactly four
                // characters, so length 4 enables it and any other length disables it.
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
                if (isOpenJuvenileModel) {
                    // Close flow: a wrong entry only shows a toast, while a right one finishes the
                    // activity, clears the juvenile and out-of-time flags, opens the home tab and
                    // then stops usage tracking.
                    if (checkPwd(pwdInput.getText().toString())) {
                        getActivity().finish();
                        AppPreferences.getInstance().setJuvenileModel(false);
                        AppPreferences.getInstance().setJuvenileOutTime(false);
                        ActivityLauncher.openHomeFirstTab(getContext());
                        ToastUtil.showShortToastIn(view.getContext(), "青少年模式已关闭");
                        closeJuvenileMode();
                    } else {
                        ToastUtil.showShortToastIn(view.getContext(), "输入的密码不正确，请重新输入");
                    }
                } else {
                    //设置密码并跳转到确认密码的页面
                    AppPreferences.getInstance().setJuvenilePwd(pwdInput.getText().toString());
                    // The password was saved just above, before the confirm page exists, because
                    // that page reads it back from AppPreferences to compare with the second
                    // entry. With any other host activity the password is still saved, but no page
                    // is shown.
                    if (getActivity() instanceof JuvenileModelActivity) {
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag
                                (JuvenileModeConfirmPwdFragment.TAG);
                        // A fragment already held by the manager under that tag is reused;
                        // otherwise a new one is made.
                        if (fragment == null) {
                            fragment = JuvenileModeConfirmPwdFragment.newInstance();
                        }
                        ((JuvenileModelActivity) getActivity()).showFragment(fragment);
                    }
                }
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof JuvenileModelActivity) {
                    Fragment juvenileFragment = getActivity().getSupportFragmentManager().findFragmentByTag
                            (JuvenileForgetPwdFragment.TAG);
                    if (juvenileFragment == null) {
                        juvenileFragment = JuvenileForgetPwdFragment.newInstance();
                    }
                    ((JuvenileModelActivity) getActivity()).showFragment(juvenileFragment);
                }
            }
        });
    }

    /**
     * Reverses the tracking that the confirm page starts: the listeners on UsageDurationManager
     * are dropped and the stored use duration is set to 0.
     */
    private void closeJuvenileMode() {
        UsageDurationManager instance = UsageDurationManager.getInstance();
        instance.unregisterAll();
        AppPreferences.getInstance().setAppUseDuration(0L);
    }

    private boolean checkPwd(String lastPwd) {
        String initialPwd = AppPreferences.getInstance().getJuvenilePwd();
        return initialPwd.equals(lastPwd);
    }

    private void initViews(View view) {
        introduceText = (TextView) view.findViewById(R.id.tv_juvenile_introduce);
        pwdInput = (PinEntryEditText) view.findViewById(R.id.pe_juvenile_pwd_setup);
        confirmButton = (TextView) view.findViewById(R.id.tv_open_juvenile_model);
        forgetPwdText = (TextView) view.findViewById(R.id.tv_forget_pwd);
        setupPwdTitle = (TextView) view.findViewById(R.id.tv_setup_pwd);
        setupPwdTitle.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
        introduceText.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
        pwdInput.setTextColor(ThemeUtils.isDayMode() ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
        introduceText.setText(isOpenJuvenileModel ? "请输入密码以关闭青少年模式" : "开启青少年模式，需要先设置独立密码");
        // The forgot-password link is offered only in the close flow, since the set flow has no
        // earlier password to forget.
        forgetPwdText.setVisibility(isOpenJuvenileModel ? View.VISIBLE : View.GONE);
        setupPwdTitle.setText(isOpenJuvenileModel ? "输入密码" : "设置密码");
        confirmButton.setText(isOpenJuvenileModel ? "确认密码" : "下一步");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested 300 ms after each resume through the input's queue, as
        // on the confirm page.
        pwdInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                pwdInput.focusAndShowKeyboard();
            }
        }, 300);
    }

}
