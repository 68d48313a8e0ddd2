/*
 * Declares the begin, end, error and result callbacks of a channel.
 */
package com.welvavan.controller.stream.channel;

public interface ChannelCallback {

    void onBegin();

    void onEnd();

    void onError3(Throwable error);

    void onResult(Object result);

}
