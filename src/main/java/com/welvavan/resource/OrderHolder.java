/*
 * Holds one Order and whether setOrder was ever called, so an order set to null differs from one
 * never set.
 */
package com.welvavan.resource;

import com.welvavan.controller.stream.order.Order;

public class OrderHolder {

    private Order order;
    private boolean orderSet = false;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
        orderSet = true;
    }

    public boolean isOrderSet() {
        return orderSet;
    }
}
