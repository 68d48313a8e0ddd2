package com.welvavan.ui.profile;

import android.app.Dialog;
import android.view.View;

class ProfilexActivity$6 implements View.OnClickListener {

    final ProfilexActivity activity;
    final Dialog dialog;

    ProfilexActivity$6(ProfilexActivity profilex, Dialog dialog1) {
        this.activity = profilex;
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.followButton.setClickable(false);
        // following is still true here, so this sends an unfollow; the flag flips only on success.
        activity.followTask.setFollow(!activity.following);
        activity.followTask.execute();
    }
}
