package com.welvavan.ui.profile;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the report dialog; it closes it without reporting.
 */
class ProfilexActivity$7 implements View.OnClickListener {

    final ProfilexActivity activity;
    final Dialog dialog;

    ProfilexActivity$7(ProfilexActivity profilex, Dialog dialog1) {
        this.activity = profilex;
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
