package com.welvavan.controller.stream.channel;

/**
 * 持有多个子通道的 {@link BaseChannel}。
 */
public abstract class MultiplexChannel<R, P extends ChannelContext> extends BaseChannel<R, P> {
    protected final Channel<?, ?>[] channels;

    protected MultiplexChannel(Channel<?, ?>... channels) {
        this.channels = channels;
    }
}
