/*
 * Concrete StreamDataSource reachable only through create; building one calls channel.produce in
 * the parent constructor, so the returned source is already receiving results.
 */
package com.welvavan.controller.stream.source;

import com.welvavan.controller.stream.channel.Channel;
import com.welvavan.controller.stream.channel.OrderChannelContext;

public class ChannelDataSource<T> extends StreamDataSource<T> {
    public static <T> StreamDataSource<T> create(Channel<T, OrderChannelContext> channel, OrderChannelContext channelContext) {
        return new ChannelDataSource<>(channel, channelContext);
    }

    private ChannelDataSource(Channel<T, OrderChannelContext> channel, OrderChannelContext channelContext) {
        super(channel, channelContext);
    }
}
