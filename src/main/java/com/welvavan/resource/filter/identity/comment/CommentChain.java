/*
 * Identity checks for commenting. The login check comes first, so the comment switch and its
 * real-name dialog are reached only by logged-in users.
 */
package com.welvavan.resource.filter.identity.comment;

import com.welvavan.resource.filter.identity.BaseListenerChain;
import com.welvavan.resource.filter.identity.IdentityListener;
import com.welvavan.resource.filter.identity.LoginFilter;

public class CommentChain extends BaseListenerChain<IdentityListener> {

  public CommentChain() {
    addFilter(new LoginFilter()).addFilter(new CommentSwitchFilter());
  }

}
