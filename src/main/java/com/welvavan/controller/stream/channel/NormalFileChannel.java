/*
 * Passes RenameChannel's file result on after reporting an extra event that names the order's file
 * type, and sets last to true whatever flag arrived.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.f.DownloadRecorder;

import java.io.File;

public class NormalFileChannel<P extends ChannelContext> extends RenameChannel {

    public NormalFileChannel(DownloadRecorder recorder, Channel inputChannel) {
        super(recorder, inputChannel);
    }

    @Override
    public String getUniqueId(Object o) {
        return getTaskName((P) o);
    }

    @Override
    public void produce(final ResultMonitor monitor, final ChannelContext context) {
        super.produce(new ForwardingMonitor<File, File>(monitor) {
            @Override
            protected void handleResult(File result, boolean last) {
                // The listener gets this note before the monitor sees the file.
                context.getListener().onEventExtra(getTaskName((P) context), "normal file complete " + context.getOrder().getFileType());
                monitor.onResult(result, true);
            }
        }, context);
    }

    /**
     * Ids come from the context's id generator, seeded with "normal-file", and the context is cast
     * to P.
     */
    public String getTaskName(P context) {
        return context.getIdGenerator().generateUniqueId("normal-file");
    }
}
