/*
 * Marker type with no methods; it bounds the listener that filters report to.
 */
package com.welvavan.resource.filter;

public interface Listener {

}
