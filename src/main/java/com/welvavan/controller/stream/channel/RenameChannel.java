/*
 * Gives the downloaded file the order's suffix. It waits for the upstream DownloadResult. When the
 * order's file type or suffix is empty, it passes the prepared target file on unchanged; otherwise
 * it appends "." plus the suffix and stores the new name with the recorder. Each rename attempt
 * starts with onEventStart and ends with onEventEnd or onEventError under the key "rename-event".
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.framework.base.exception.RenameFailureException;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class RenameChannel<P extends ChannelContext> extends ForwardingChannel<File, DownloadResult, P>
        implements VerifyChannel<File, P>, RecorderProvider, NameProvider<P> {
    private static final String TAG = "RenameChannel";

    private final DownloadRecorder recorder;

    public RenameChannel(DownloadRecorder recorder, Channel<DownloadResult, P> channel) {
        // Both the upstream channel and the recorder must be non-null.
        super(Preconditions.checkNotNull(channel));
        this.recorder = Preconditions.checkNotNull(recorder);
    }

    @Override
    public void produce(ResultMonitor<File> monitor, P context) {
        final ResultMonitor<File> finalMonitor = monitor;
        final P finalContext = context;

        forwardingChannel.produce(new ForwardingMonitor(monitor) {
            @Override
            protected void handleResult(Object o, boolean isLast) {
                handleResult((DownloadResult) o, isLast);
            }

            protected void handleResult(DownloadResult result, boolean isFinal) {
                // Either empty marker skips renaming, and the listener gets a note keyed by this
                // channel's unique id.
                if (finalContext.getOrder().getFileType() == FileType.EMPTY || finalContext.getOrder().getSuffix() == Suffix.EMPTY) {
                    finalContext.getListener().onEventExtra(RenameChannel.this.getUniqueId(finalContext), "empty suffix not rename");
                    // Sent as final, whatever isFinal the upstream passed.
                    finalMonitor.onNewResult(result.getPrepareState().getTargetFile(), true);
                } else {
                    performRename(finalContext, result, finalMonitor);
                }
            }
        }, context);
    }

    private void performRename(P context, DownloadResult connectResult, ResultMonitor<File> monitor) {
        context.getListener().onEventStart("rename-event");
        File oldFile = connectResult.getPrepareState().getTargetFile();
        // A missing file fails with FileNotFoundException before anything is renamed.
        if (!oldFile.exists()) {
            Logger.e(TAG, "old file not exist, oldpath " + oldFile);
            Throwable error = new FileNotFoundException();
            context.getListener().onEventError("rename-event", error);
            monitor.onFailure(error);
            return;
        }

        String fileSuffix = (context.getOrder()).getSuffix().getSuffix();

        // A path already ending with "." plus the suffix is passed on as-is, with no rename and no
        // store update.
        if(oldFile.getAbsolutePath().endsWith("." + fileSuffix)){
            context.getListener().onEventEnd("rename-event", oldFile);
            monitor.onNewResult(oldFile, true);
            return;
        }

        // The suffix is appended, not substituted: "/dl/a.tmp" with suffix "apk" becomes
        // "/dl/a.tmp.apk".
        File newFile = new File(oldFile.getAbsolutePath() + "." + fileSuffix);

        boolean result = oldFile.renameTo(newFile);
        if (result) {
            try {
                // The name is stored under the last link's url, which RecordPrepareChannel made
                // the record's url; if this update fails, the file on disk is already renamed but
                // the step still fails.
                getRecorder().updateName(context.getOrder().getLastLink().getUrl(), newFile.getName());
            } catch (DbUpdateException e) {
                context.getListener().onEventError("rename-event", e);
                monitor.onFailure(e);
                return;
            }
            // The listener receives oldFile, while the monitor receives newFile.
            context.getListener().onEventEnd("rename-event", oldFile);
            monitor.onNewResult(newFile, true);
        } else {
            // A false return from renameTo leaves the file under its old name and fails the step.
            Throwable error = new RenameFailureException();
            context.getListener().onEventError("rename-event", error);
            monitor.onFailure(error);
        }
    }

    @Override
    public DownloadRecorder getRecorder(){
        return recorder;
    }
}
