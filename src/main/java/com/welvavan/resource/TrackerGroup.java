/*
 * Fans out each OrderCallback event to every registered callback, so several trackers can share
 * one registration point.
 */
package com.welvavan.resource;

import static com.welvavan.framework.base.utils.Preconditions.checkNotNull;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.order.LinkSpeedTracker;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TrackerGroup implements OrderCallback
{
	/**
	 * CopyOnWriteArraySet ignores duplicate adds and allows adds or removals during dispatch; each
	 * loop walks a snapshot, so such a change applies from the next event.
	 */
	private Set<OrderCallback> trackers = new CopyOnWriteArraySet<>();

	public void addTracker(@NonNull OrderCallback tracker) {
		checkNotNull(tracker);

		trackers.add(tracker);
	}

	public void removeTracker(@NonNull OrderCallback tracker) {
		checkNotNull(tracker);

		trackers.remove(tracker);
	}

	@Override
	public void onOrdersChanged(List<LinkSpeedTracker> trackers, boolean isOverDown) {
		// this.trackers is the callback set, while the unqualified trackers parameter is the
		// speed-tracker list, passed through unchanged.
		for (OrderCallback tracker : this.trackers) {
			tracker.onOrdersChanged(trackers, isOverDown);
		}
	}

	@Override
	public void onOrderStart(@NonNull Order order, @NonNull OrderState orderState) {
		for (OrderCallback tracker : this.trackers) {
			tracker.onOrderStart(order, orderState);
		}
	}

	@Override
	public void onOrderStop(@NonNull Order order, @NonNull OrderState orderState) {
		for (OrderCallback tracker : this.trackers) {
			tracker.onOrderStop(order, orderState);
		}
	}
}
