/*
 * Identity checks for posting. Login is checked first, so the post switch and its dialog are
 * reached only by logged-in users.
 */
package com.welvavan.resource.filter.identity.post;

import com.welvavan.resource.filter.identity.BaseListenerChain;
import com.welvavan.resource.filter.identity.IdentityListener;
import com.welvavan.resource.filter.identity.LoginFilter;

public class PostChain extends BaseListenerChain<IdentityListener> {

  public PostChain() {
    addFilter(new LoginFilter()).addFilter(new PostSwitchFilter());
  }

}
