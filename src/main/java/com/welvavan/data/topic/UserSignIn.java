package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to signing in to a board: the experience gained, and whether it is the day's first
 * sign-in.
 */
public class UserSignIn extends BaseInfo {
    public int experienceVal;
    public int firstSignToday;

    public boolean isFirstSignToday() {
        return firstSignToday == 1;
    }
}
