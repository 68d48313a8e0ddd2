package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.View;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserBaseInfo;

/**
 * Click on a user's avatar or header in a list row: opens that user's profile page.
 */
public class AvatarClickListener implements View.OnClickListener {

    private final Context context;
    private final long userId;
    private final UserBaseInfo userInfo;

    public AvatarClickListener(Context context, long userId, UserBaseInfo userInfo) {
        this.context = context;
        this.userId = userId;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.openProfileDetailById(context != null ? context : v.getContext(), userId);
    }

    public UserBaseInfo getUserInfo() {
        return userInfo;
    }
}
