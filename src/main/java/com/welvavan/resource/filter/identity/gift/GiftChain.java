/*
 * Identity checks for gift exchange. Login is checked first, so the gift switch and its dialog are
 * reached only by logged-in users.
 */
package com.welvavan.resource.filter.identity.gift;

import com.welvavan.resource.filter.identity.BaseListenerChain;
import com.welvavan.resource.filter.identity.IdentityListener;
import com.welvavan.resource.filter.identity.LoginFilter;

public class GiftChain extends BaseListenerChain<IdentityListener> {

  public GiftChain() {
    addFilter(new LoginFilter()).addFilter(new GiftSwitchFilter());
  }

}
