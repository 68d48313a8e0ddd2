/*
 * Keeps a single Order with an orderSet flag; once setOrder runs, isOrderSet stays true, even when
 * the stored order is null.
 */
package com.welvavan.resource;

import com.welvavan.controller.stream.order.Order;

public class PendingOrderHolder {
    private Order order;
    private boolean orderSet;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
        this.orderSet = true;
    }

    public boolean isOrderSet() {
        return orderSet;
    }
}
