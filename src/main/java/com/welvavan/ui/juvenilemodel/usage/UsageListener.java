/*
 * Callback that UsageDurationManager invokes once usage reaches USE_LIMIT_MS, usually on its
 * background tick thread.
 */
package com.welvavan.ui.juvenilemodel.usage;

public interface UsageListener {

    void onUsageLimitReached();
}
