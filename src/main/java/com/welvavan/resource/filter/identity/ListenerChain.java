/*
 * A ListenerFilter that also gathers more listener filters; addFilter returns the chain so calls
 * can be strung together.
 */
package com.welvavan.resource.filter.identity;

import android.support.annotation.NonNull;

import com.welvavan.resource.filter.Listener;

public interface ListenerChain<V extends Listener> extends ListenerFilter<V> {

  ListenerChain addFilter(@NonNull ListenerFilter filter);

}
