package com.welvavan.ui.bbs;

/**
 * Host of a profile header (ProfileHeaderxAnimationLayout): the header asks it to start a login
 * when a signed-out user taps the avatar or the name. MeFragment is the host.
 */
public interface ProfileHeaderListener {

    void startLogin();
}
