package com.welvavan.ui.download;

import android.app.Activity;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.ui.area.ring.RingCenterAdapter;

import java.util.List;

/**
 * Rings of the download manager's ring order tab: the ring center rows, from download orders.
 */
public class RingOrderAdapter extends RingCenterAdapter {

    public RingOrderAdapter(Activity activity, String tag, boolean showSelect, String uniqueTag) {
        super(activity, tag, uniqueTag, showSelect);
    }

    public void setOrders(List<Order> orderList, List<RingDbInfo> dbInfos, boolean clear) {
        setDownloadData(orderList, dbInfos, clear);
    }

    public void updatePlayCount(int ringId) {
        addPlayCount(ringId);
    }
}
