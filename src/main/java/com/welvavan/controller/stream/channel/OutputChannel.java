package com.welvavan.controller.stream.channel;

/**
 * A step whose results are the chain's output: the download result, or the final file.
 */
public interface OutputChannel<T, P extends ChannelContext> extends Channel<T, P> {
}
