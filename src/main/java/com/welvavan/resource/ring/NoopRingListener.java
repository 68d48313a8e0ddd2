/*
 * RingListener whose network error callback does nothing.
 */
package com.welvavan.resource.ring;

import com.welvavan.module.area.ring.RingInfo;

public class NoopRingListener implements RingListener {

    @Override
    public void notifyNetworkError(RingInfo ringInfo) {

    }
}
