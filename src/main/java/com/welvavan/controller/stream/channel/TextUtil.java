package com.welvavan.controller.stream.channel;

/**
 * A step of the preparation part of a chain: the download record and the target file.
 */
public interface TextUtil<T, P extends ChannelContext> extends Channel<T, P> {
}
