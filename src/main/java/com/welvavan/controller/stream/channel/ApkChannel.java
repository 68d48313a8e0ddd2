/*
 * Wraps a RenameChannel and hands each file it produces to the caller's monitor unchanged, with
 * the same last flag. Its unique id comes from the context's id generator, seeded with
 * "apk-channel".
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.f.DownloadRecorder;

import java.io.File;

public class ApkChannel<P extends ChannelContext> extends RenameChannel {

    private static final String TAG = "ApkChannel";

    public ApkChannel(DownloadRecorder recorder, Channel inputChannel) {
        super(recorder, inputChannel);
    }

    /**
     * The argument is cast to P, so callers must pass the channel context itself.
     */
    @Override
    public String getUniqueId(Object o) {
        return getTaskName((P) o);
    }

    @Override
    public void produce(final ResultMonitor monitor, final ChannelContext context) {
        super.produce(new ForwardingMonitor<File, File>(monitor) {
            @Override
            protected void handleResult(File result, boolean last) {
                monitor.onResult(result, last);
            }
        }, context);
    }

    public String getTaskName(P context) {
        return context.getIdGenerator().generateUniqueId("apk-channel");
    }
}
