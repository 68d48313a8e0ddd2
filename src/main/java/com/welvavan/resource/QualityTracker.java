package com.welvavan.resource;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.order.LinkResult;
import com.welvavan.controller.stream.order.LinkSpeedTracker;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.logger.Logger;

import java.util.List;

/**
 * Logs how well the download links do: the speed of each link at every traffic report, and the
 * result of every link (address, response code, error) when an order ends.
 */
public class QualityTracker implements OrderCallback {
    private static final String TAG = "QualityTracker";

    private static final QualityTracker INSTANCE = new QualityTracker();

    public static QualityTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public void onOrderStart(@NonNull Order order, @NonNull OrderState curState) {
    }

    @Override
    public void onOrderStop(@NonNull Order order, @NonNull OrderState curState) {
        for (LinkResult result : curState.getLinkResults()) {
            Logger.i(TAG, "link " + result.getLink().getUrl() + ", address " + result.getConnectAddress()
                    + ", code " + result.getResponseCode() + ", error " + result.getThrowable());
        }
    }

    @Override
    public void onOrdersChanged(List<LinkSpeedTracker> trackers, boolean stateChanged) {
        for (LinkSpeedTracker tracker : trackers) {
            Logger.d(TAG, "link " + tracker.getLink().getUrl() + " got " + tracker.getTotalBytes() + " bytes");
        }
    }
}
