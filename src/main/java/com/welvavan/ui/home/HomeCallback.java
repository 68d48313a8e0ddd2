/*
 * Single-method callback through which an implementer is asked to refresh.
 */
package com.welvavan.ui.home;

public interface HomeCallback {
    public void notifyRefresh();
}
