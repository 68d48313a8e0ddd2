package com.welvavan.ui.profile;

import android.app.Dialog;
import android.view.View;

/**
 * "继续关注" button of the unfollow dialog; it only closes the dialog.
 */
class ProfilexActivity$5 implements View.OnClickListener {

    final ProfilexActivity activity;
    final Dialog dialog;

    ProfilexActivity$5(ProfilexActivity profilex, Dialog dialog1) {
        this.activity = profilex;
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
