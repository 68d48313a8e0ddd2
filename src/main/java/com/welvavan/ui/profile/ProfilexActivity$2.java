package com.welvavan.ui.profile;

import android.view.View;

/**
 * Back button in the profile header; it closes this screen.
 */
class ProfilexActivity$2 implements View.OnClickListener {

    final ProfilexActivity activity;

    ProfilexActivity$2(ProfilexActivity profilex) {
        this.activity = profilex;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
