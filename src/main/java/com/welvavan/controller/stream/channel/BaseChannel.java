package com.welvavan.controller.stream.channel;

/**
 * Base of the chain steps.
 */
public abstract class BaseChannel<T, P extends ChannelContext> implements Channel<T, P> {

    /**
     * The step this one takes its input from; null for the first step of a chain.
     */
    protected Channel inputChannel;
}
