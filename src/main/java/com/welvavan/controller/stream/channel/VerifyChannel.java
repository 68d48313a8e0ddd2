package com.welvavan.controller.stream.channel;

/**
 * A step that checks or changes the downloaded file before it is passed on.
 */
public interface VerifyChannel<T, P extends ChannelContext> extends Channel<T, P> {
}
