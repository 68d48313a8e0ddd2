/*
 * Base for channels that wrap another channel, storing it both as the forwarding target and as
 * BaseChannel's input channel.
 */
package com.welvavan.controller.stream.channel;

public abstract class ForwardingChannel<I, O, C extends ChannelContext> extends BaseChannel<I, C> implements Channel<I, C> {

    protected final Channel<O, C> forwardingChannel;

    public ForwardingChannel(Channel<O, C> forwardingChannel) {
        this.forwardingChannel = forwardingChannel;
        this.inputChannel = forwardingChannel;
    }
}
