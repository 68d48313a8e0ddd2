/*
 * Listener contract for order activity: a call when an order starts and when it stops, each with
 * the current state, and a call with link speed trackers when orders change.
 */
package com.welvavan.resource;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.order.LinkSpeedTracker;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;

import java.util.List;

/**
 * 订单回调
 */
public interface OrderCallback {
    void onOrderStart(@NonNull Order order, @NonNull OrderState curState);

    void onOrderStop(@NonNull Order order, @NonNull OrderState curState);

    void onOrdersChanged(List<LinkSpeedTracker> trackers, boolean stateChanged);
}
