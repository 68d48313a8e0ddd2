package com.welvavan.ui.profile;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh reloads the profile; the type 0 callbacks end the spinner.
 */
class ProfilexActivity$3 implements PullToRefreshBase.OnRefreshListener<ListView> {

    final ProfilexActivity activity;

    ProfilexActivity$3(ProfilexActivity profilex) {
        this.activity = profilex;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshview) {
        activity.reload();
    }
}
