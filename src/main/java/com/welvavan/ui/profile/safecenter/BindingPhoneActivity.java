package com.welvavan.ui.profile.safecenter;

import android.content.DialogInterface;
import android.os.Bundle;

import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.widget.dialog.BindingPhoneDialog;

/**
 * Binds a phone to the account: the binding dialog (captcha, SMS code, verify, bind) over this
 * screen, which closes with it.
 */
public class BindingPhoneActivity extends HTBaseThemeActivity {
    private BindingPhoneDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = BindingPhoneDialog.newInstance(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
