package com.welvavan.ui.profile;

import android.app.Dialog;
import android.view.View;

import com.welvavan.module.profile.ProfileModule;

class ProfilexActivity$8 implements View.OnClickListener {

    final ProfilexActivity activity;
    final Dialog dialog;
    final long userId;

    ProfilexActivity$8(ProfilexActivity profilex, Dialog dialog1, long userid1) {
        this.activity = profilex;
        this.dialog = dialog1;
        this.userId = userid1;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Uses the userId captured when the dialog was built; the dialog closes before the report
        // is sent.
        ProfileModule.getInstance().reportAvatar(userId);
    }
}
