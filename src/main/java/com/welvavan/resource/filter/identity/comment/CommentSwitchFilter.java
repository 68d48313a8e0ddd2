/*
 * Blocks commenting and shows the real-name dialog only when the stored switch info has
 * appCommentSwitch set to 1 and the stored identity info has isIdentify set to 0.
 */
package com.welvavan.resource.filter.identity.comment;

import android.support.annotation.NonNull;

import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.login.IdentityStore;
import com.welvavan.resource.filter.identity.IdentityListener;
import com.welvavan.resource.filter.identity.ListenerFilter;

public class CommentSwitchFilter implements ListenerFilter<IdentityListener> {

  @Override
  public boolean check(@NonNull IdentityListener listener) {
    boolean allowed = true;
    IdentityStore identityStore = IdentityStore.getInstance();
    AppAuthenticationSwitchInfo appSwitchInfo = identityStore.getAuthenticationSwitchInfo();
    IdentityInfo identityInfo = identityStore.getIdentityInfo();
    // Missing switch info or missing identity info lets the action through. For example,
    // appCommentSwitch 1 with isIdentify 1 passes, and appCommentSwitch 0 passes whatever
    // isIdentify holds.
    if (appSwitchInfo != null && (appSwitchInfo.appCommentSwitch == 1) && (identityInfo != null && identityInfo.isIdentify == 0)) {
      listener.showRealNameDialog();
      allowed = false;
    }
    return allowed;
  }

}
