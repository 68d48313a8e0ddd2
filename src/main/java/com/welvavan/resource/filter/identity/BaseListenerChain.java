/*
 * Runs listener checks in insertion order and returns false at the first check that fails, so the
 * remaining checks never run.
 */
package com.welvavan.resource.filter.identity;

import com.welvavan.resource.filter.Listener;

import java.util.Vector;

public abstract class BaseListenerChain<V extends Listener> implements ListenerChain<V> {

  protected final Vector<ListenerFilter<V>> filters = new Vector<>();

  @Override
  public ListenerChain addFilter(ListenerFilter filter) {
    filters.add(filter);
    return this;
  }

  @Override
  public boolean check(V listener) {
    for (ListenerFilter<V> filter: this.filters) {
      boolean isContinue = filter.check(listener);
      if (!isContinue) {
        return false;
      }
    }
    // With no checks added, or all of them passing, the result is true.
    return true;
  }

}
