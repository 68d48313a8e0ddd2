/*
 * Callback contract for ring downloads; RingNetworkFilter calls notifyNetworkError when the device
 * is offline.
 */
package com.welvavan.resource.ring;

import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.filter.Listener;

public interface RingListener extends Listener {

    void notifyNetworkError(RingInfo ringInfo);

}
