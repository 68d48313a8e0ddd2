/*
 * Input stage that uses the order from the OrderChannelContext as its input and hands file inputs
 * on unchanged.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.order.Order;

import java.io.File;

public class OrderInputChannel extends InputChannel {

    @Override
    protected Object createInput(OrderChannelContext context) {
        return extractOrder(context);
    }

    @Override
    protected Object passThrough(Object input) {
        // An input that is not a File throws ClassCastException here.
        return passThroughFile((File) input);
    }

    public OrderInputChannel(Channel inputChannel) {
        super(inputChannel);
    }

    protected Order extractOrder(OrderChannelContext context) {
        return context.getOrder();
    }

    protected File passThroughFile(File input) {
        return input;
    }
}
