/*
 * Order callback that reacts only to order starts: it forwards the order and its state as event
 * 520 under the OrderController class, using EventNotifyCenter's UI-thread notification. Change
 * and stop callbacks do nothing.
 */
package com.welvavan.resource;

import android.support.annotation.NonNull;

import com.welvavan.controller.OrderController;
import com.welvavan.controller.stream.order.LinkSpeedTracker;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.framework.base.notification.EventNotifyCenter;

import java.util.List;

public class ResourceTracker implements OrderCallback
{
	private static final String TAG = "ResourceTracker";

	@Override
	public void onOrdersChanged(List<LinkSpeedTracker> trackers, boolean isOverDown) {
	}

	@Override
	public void onOrderStart(@NonNull Order order, @NonNull OrderState orderState) {
		EventNotifyCenter.notifyEventUiThread(OrderController.class, 520, order,
				orderState);
	}

	@Override
	public void onOrderStop(@NonNull Order order, @NonNull OrderState orderState) {
	}
}
