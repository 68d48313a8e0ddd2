/*
 * A single identity check. It returns true to let the next check run and false to stop the chain.
 */
package com.welvavan.resource.filter.identity;

import android.support.annotation.NonNull;

import com.welvavan.resource.filter.Listener;

public interface ListenerFilter<V extends Listener> {

  boolean check(@NonNull V listener);

}
