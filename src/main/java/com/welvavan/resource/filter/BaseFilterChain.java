/*
 * Holds filters in the order they were added and asks each in turn. The first filter that returns
 * false ends the pass with false, and later filters are never called.
 */
package com.welvavan.resource.filter;

import java.util.Vector;

public abstract class BaseFilterChain<T, P, V extends Listener> implements FilterChain<T, P, V> {

  protected final Vector<Filter<T, P, V>> filters = new Vector<>();

  @Override
  public FilterChain addFilter(Filter filter) {
    filters.add(filter);
    return this;
  }

  @Override
  public boolean accept(T request, P response, V listener) {
    for (Filter<T, P, V> filter: this.filters) {
      boolean isContinue = filter.accept(request, response, listener);
      if (!isContinue) {
        return false;
      }
    }
    // An empty chain, or one where every filter passed, lets the request through.
    return true;
  }

}
