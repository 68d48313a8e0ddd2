package com.welvavan.resource.filter;

import android.support.annotation.NonNull;

/**
 * One step of a chain. Returning false keeps the later filters from running.
 */
public interface Filter<T, P, V extends Listener> {

  /**
   * @return whether continue or not
   */
  boolean accept(@NonNull T request, @NonNull P response, @NonNull V listener);

}
