/*
 * Actions an identity check takes when it blocks the user: a real-name dialog or the real-name
 * auth route.
 */
package com.welvavan.resource.filter.identity;

import com.welvavan.resource.filter.Listener;

public interface IdentityListener extends Listener {

  void showRealNameDialog();

  void openRealNameAuth();

}
