package com.welvavan.ui.profile;

import android.view.View;

class ProfilexActivity$4 implements View.OnClickListener {

    final ProfilexActivity activity;

    ProfilexActivity$4(ProfilexActivity profilex) {
        this.activity = profilex;
    }

    @Override
    public void onClick(View v) {
        if (activity.followTask == null) {
            return;
        }
        // Not following sends a follow at once. Following first asks for confirmation, so an
        // unfollow is never one tap.
        boolean follow = activity.following ? false : true;
        if (follow) {
            activity.followTask.setFollow(follow);
            activity.followTask.execute();
        } else {
            activity.showUnfollowDialog();
        }
    }
}
