/*
 * Checks the finished download against the order's CRC32 before passing it on. produce wraps the
 * caller's monitor in a ForwardingMonitor and hands it to the input channel. Results that are not
 * the last one pass straight through, and only the last one is checked. A positive CRC32 on the
 * order triggers validation of the prepared target file. A match, a read error or a non-positive
 * CRC32 lets the result through, while a mismatch deletes the file and reports a
 * Crc32ValidateFailedException as the failure.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.channel.ex.Crc32ValidateFailedException;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.verify.FileValidator;
import com.welvavan.framework.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 检查crc32
 */
public class Crc32VerifyChannel<P extends ChannelContext> extends ForwardingChannel<DownloadResult, DownloadResult, P>
        implements VerifyChannel<DownloadResult, P>, NameProvider {

    private static final String TAG = "Crc32VerifyChannel";

    public Crc32VerifyChannel(Channel<DownloadResult, P> inputChannel) {
        super(inputChannel);
    }

    @Override
    public void produce(ResultMonitor<DownloadResult> monitor, final P context) {
        forwardingChannel.produce(new ForwardingMonitor(monitor) {
            @Override
            protected void handleResult(Object result, boolean isLast) {
                verifyResult((DownloadResult) result, isLast);
            }

            protected void verifyResult(DownloadResult result, boolean isLast) {
                // Intermediate results do not yet carry a complete file, so they skip the check
                // and keep their isLast flag.
                if (!isLast) {
                    monitor.onResult(result, isLast);
                } else {
                    // 检查 crc32
                    long crc32 = context.getOrder().getCrc32();
                    // Zero or a negative value means the order has no checksum to compare, so it
                    // takes the "no need to verify" branch and the result is delivered unchanged.
                    if (crc32 > 0) {
                        File file = result.getPrepareState().getTargetFile();
                        boolean valid = false;
                        try {
                            valid = FileValidator.validate(file, crc32);
                        } catch (IOException e) {
                            context.getListener().onEventExtra(getChannelName(context), "get crc32 failed, ignored");
                            monitor.onResult(result, isLast);
                            return;
                        }
                        if (valid) {
                            context.getListener().onEventExtra(getChannelName(context), "verify crc32 passed " + crc32);
                            monitor.onResult(result, isLast);
                        } else {
                            // The file is deleted before the failure goes out, so no mismatched
                            // file is left at the target path.
                            FileUtils.deleteFile(file);
                            handleFailure(new Crc32ValidateFailedException(crc32));
                        }
                    } else {
                        context.getListener().onEventExtra(getChannelName(context), "no need to verify crc32 " + crc32);
                        monitor.onResult(result, isLast);
                    }
                }
            }
        }, context);
    }

    /**
     * The name goes through the context's id generator and is the event tag in every listener call
     * this channel makes.
     */
    public String getChannelName(P context) {
        return context.getIds().generateUniqueId("verify-crc32-channel");
    }

    @Override
    public String getUniqueId(Object context) {
        return getChannelName((P) context);
    }
}
