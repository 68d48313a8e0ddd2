/*
 * Blocks any user who is not logged in by asking the listener to open real-name auth; a logged-in
 * user passes.
 */
package com.welvavan.resource.filter.identity;

import com.welvavan.data.UserManager;

public class LoginFilter implements ListenerFilter<IdentityListener> {

  @Override
  public boolean check(IdentityListener listener) {
    boolean allowed = true;
    if (!UserManager.getInstance().isLoggedIn()) {
      listener.openRealNameAuth();
      allowed = false;
    }
    return allowed;
  }

}
