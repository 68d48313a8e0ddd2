/*
 * A Filter that also collects more filters; addFilter returns the chain so calls can be strung
 * together.
 */
package com.welvavan.resource.filter;

import android.support.annotation.NonNull;

public interface FilterChain<T, P, V extends Listener> extends Filter<T, P, V> {

  FilterChain addFilter(@NonNull Filter filter);

}
