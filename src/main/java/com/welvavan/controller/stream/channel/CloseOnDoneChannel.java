/*
 * Sits in front of another channel and swaps in a monitor that relays each outcome to the caller
 * and then releases the context. Progress is relayed without closing anything.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.BaseMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.framework.base.utils.IoUtils;

/**
 * Forwards to another channel and closes the context once that channel
 * delivers a result, fails or is cancelled.
 */
public class CloseOnDoneChannel<RESULT, P extends ChannelContext> extends ForwardingChannel<RESULT, RESULT, P> {

    public CloseOnDoneChannel(Channel<RESULT, P> forwardingChannel) {
        super(forwardingChannel);
    }

    @Override
    public void produce(final ResultMonitor<RESULT> monitor, final P context) {
        forwardingChannel.produce(new BaseMonitor<RESULT>() {
            @Override
            public void handleResult(RESULT result, boolean last) {
                // The caller's monitor runs before the close, so it can still use the context
                // while it handles the result.
                monitor.onResult(result, last);
                // The close does not check last, so it follows every result that is delivered, not
                // only the final one.
                IoUtils.closeQuietly(context);
            }

            @Override
            public void handleFailure(Throwable e) {
                monitor.onFailure(e);
                IoUtils.closeQuietly(context);
            }

            @Override
            public void handleCancel() {
                monitor.onCancel();
                IoUtils.closeQuietly(context);
            }

            @Override
            public void handleProgress(long current, long totality) {
                monitor.onProgress(current, totality);
            }
        }, context);
    }
}
