/*
 * Collects a name and a card number, and enables the confirm button only while both fields are
 * non-empty. Confirming shows the loading indicator and calls VipModuleApi.authIdentity. The
 * outcome comes back as event 4353 to AuthCallbackHandler, which is created with the activity,
 * registered in onCreate and removed in onDestroy. Success shows a toast and closes the screen,
 * while failure shows the returned message and keeps the form open.
 */
package com.welvavan.ui.profile.vip;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.vip.VipModuleApi;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.textview.SimpleTextWatcher;

import java.lang.ref.WeakReference;

public class IdentityAuthActivity extends HTBaseActivity {

    private EditText nameInput;
    private EditText cardNumberInput;
    private TextView confirmView;
    /**
     * Created when the field is initialized, so it already exists when onCreate registers it with
     * the notify center.
     */
    private AuthCallbackHandler callbackHandler = new AuthCallbackHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_identity_auth);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        init();
    }

    private void init() {
        // findViews must run before initTitleBar, because the night theme styles the inputs and
        // the confirm view it looks up.
        findViews();
        initTitleBar();
        bindListeners();
    }

    private void findViews() {
        nameInput = (EditText) findViewById(R.id.idauth_et_name);
        cardNumberInput = (EditText) findViewById(R.id.idauth_et_card_number);
        confirmView = (TextView) findViewById(R.id.idauth_tv_confirm);
    }

    private void initTitleBar() {
        setTitleOptions(getString(R.string.idauth_title), false, false);
        applyNightTheme();
    }

    private void applyNightTheme() {
        // Only night mode changes colors and backgrounds here; otherwise the layout's styling
        // stays as it is.
        if (ThemeUtils.isNightMode()) {
            ((TextView) findViewById(R.id.idauth_tv_tip)).setTextColor(Color.parseColor("#0CC85C"));

            nameInput.setTextColor(Color.parseColor("#DBDBDB"));
            nameInput.setHintTextColor(Color.parseColor("#646464"));
            cardNumberInput.setTextColor(Color.parseColor("#DBDBDB"));
            cardNumberInput.setHintTextColor(Color.parseColor("#646464"));

            nameInput.setBackgroundResource(R.drawable.sl_common_input_night);
            cardNumberInput.setBackgroundResource(R.drawable.sl_common_input_night);
            confirmView.setBackgroundResource(R.drawable.sl_common_btn_night);
        }
    }

    private void bindListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAuth();
            }
        });

        // One watcher is shared by both inputs and rereads both fields on every change. For
        // example, typing a name while the card number is empty keeps the button disabled.
        TextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String name = nameInput.getText().toString();
                String cardNumber = cardNumberInput.getText().toString();
                // Only emptiness is checked here, so a name with any content and a card number
                // with any content enable the button.
                if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(cardNumber)) {
                    confirmView.setTextColor(Color.WHITE);
                    confirmView.setEnabled(true);
                } else {
                    confirmView.setTextColor(Color.parseColor("#77F4AC"));
                    confirmView.setEnabled(false);
                }
            }
        };
        nameInput.addTextChangedListener(watcher);
        cardNumberInput.addTextChangedListener(watcher);
    }

    private void submitAuth() {
        // The indicator stays visible until onAuthResult runs, which happens only when event 4353
        // arrives while the activity is still reachable.
        setLoadingVisible(true);
        String name = nameInput.getText().toString();
        String cardNumber = cardNumberInput.getText().toString();
        VipModuleApi.authIdentity(name, cardNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so it receives no more events after the activity is destroyed.
        EventNotifyCenter.remove(callbackHandler);
    }

    private void onAuthResult(boolean succeed, String msg) {
        setLoadingVisible(false);
        // The success toast uses a fixed text, while failure shows the message passed with the
        // event.
        if (succeed) {
            ToastUtil.showShortToast("认证成功！");
            finish();
        } else {
            ToastUtil.showShortToast(msg);
        }
    }

    private static class AuthCallbackHandler extends CallbackHandler {
        private WeakReference<IdentityAuthActivity> activityRef;

        private AuthCallbackHandler(IdentityAuthActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @EventNotifyCenter.MessageHandler(message = 4353)
        public void onIndentityAuth(boolean succeed, String msg, SimpleBaseInfo info) {
            // If the activity has already been collected, the result is dropped.
            if (activityRef.get() != null) {
                activityRef.get().onAuthResult(succeed, msg);
            }
        }
    }
}
