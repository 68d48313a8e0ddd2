package com.welvavan.ui.profile;

import android.view.View;

/**
 * Complaint button: opens the avatar report dialog for the viewed user.
 */
class ProfilexActivity$1 implements View.OnClickListener {

    final ProfilexActivity activity;

    ProfilexActivity$1(ProfilexActivity profilex) {
        this.activity = profilex;
    }

    @Override
    public void onClick(View v) {
        activity.showReportDialog(activity.userid);
    }
}
