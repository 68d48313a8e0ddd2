/*
 * Turns each DownloadRecord from the upstream channel into a PrepareState that holds a readable,
 * writable target file at the record's dir and name. When the file is missing, it creates the
 * directories and an empty file, then opens permissions on the file and on each parent directory
 * still in storage. A file that already exists only has to pass the read and write check. Listener
 * events mark each step: onProgress before the upstream runs, then onFileStart, and on success
 * onFile and onPrepared before the result goes out.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.framework.base.exception.CreateNewFileException;
import com.welvavan.framework.base.exception.MakeDirectoryException;
import com.welvavan.framework.base.exception.RwPermissionException;
import com.welvavan.framework.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class PrepareFileChannel<P extends ChannelContext> extends ForwardingChannel<PrepareState, DownloadRecord, P>
        implements TextUtil<PrepareState, P>, NameProvider {
    @Override
    public String getUniqueId(Object o) {
        // Casts the argument through ChannelContext to P; passing anything else throws
        // ClassCastException.
        return getChannelName((P) (ChannelContext) o);
    }

    public PrepareFileChannel(Channel<DownloadRecord, P> channel) {
        super(channel);
    }

    @Override
    public void produce(ResultMonitor<PrepareState> monitor, P context) {
        final P ctx = context;
        // Fired once per produce call, before the upstream channel starts.
        context.getListener().onProgress();

        forwardingChannel.produce(new ForwardingMonitor(monitor) {
            @Override
            protected void handleResult(Object o, boolean isLast) {
                handleRecord((DownloadRecord) o, isLast);
            }

            public void handleRecord(DownloadRecord record, boolean isFinal) {
                ctx.getListener().onFileStart();
                // Target path is the record's dir plus its name, e.g. dir "/sdcard/dl" and name
                // "a.bin" give "/sdcard/dl/a.bin".
                File targetFile = new File(record.dir, record.name);
                if (!targetFile.exists()) {
                    // If the directory chain cannot be created, this record ends with
                    // MakeDirectoryException.
                    boolean mkdirsOk = FileUtils.makeDirs(record.dir);
                    if (!mkdirsOk) {
                        MakeDirectoryException makeDirectoryException = new MakeDirectoryException();
                        ctx.getListener().onFileError(makeDirectoryException);
                        handleFailure(makeDirectoryException);
                        return ;
                    }
                    // createNewFile returns false if a file already exists at the path; that
                    // result is acted on only after the permission step below.
                    boolean newFileOK = false;
                    try {
                        newFileOK = targetFile.createNewFile();
                    } catch (IOException e) {
                        CreateNewFileException createNewFileException = new CreateNewFileException(e);
                        ctx.getListener().onFileError(createNewFileException);
                        handleFailure(createNewFileException);
                        return ;
                    }

                    String parentFile = record.dir;
                    try {
                        // Readable and executable by everyone (ownerOnly false), writable only by
                        // the owner (ownerOnly true).
                        targetFile.setReadable(true, false);
                        targetFile.setWritable(true, true);
                        targetFile.setExecutable(true, false);
                        // open up permissions on each parent directory as well
                        while (FileUtils.isInStorage(parentFile)) {
                            // The walk stops at the first directory that FileUtils.isInStorage
                            // rejects, or at the root, where getParentFile returns null.
                            File dirFile = new File(parentFile);
                            dirFile.setReadable(true, false);
                            dirFile.setWritable(true, true);
                            dirFile.setExecutable(true, false);
                            File parentDir = dirFile.getParentFile();
                            if (parentDir == null) {
                                break;
                            }
                            parentFile = parentDir.getAbsolutePath();
                        }
                    }
                    catch (SecurityException e) {
                        // A SecurityException from any permission call is reported as a
                        // CreateNewFileException wrapping it.
                        CreateNewFileException createNewFileException = new CreateNewFileException(e);
                        ctx.getListener().onFileError(createNewFileException);
                        handleFailure(createNewFileException);
                        return ;
                    }

                    if (!newFileOK) {
                        CreateNewFileException createNewFileException = new CreateNewFileException();
                        ctx.getListener().onFileError(createNewFileException);
                        handleFailure(createNewFileException);
                        return ;
                    }
                }

                // Every failure path fires onFileError, then handleFailure (which adds onPrepareError),
                // then returns, so no result is sent after a failure.
                if (!targetFile.canRead() || !targetFile.canWrite()) {
                    RwPermissionException rwPermissionException = new RwPermissionException();
                    ctx.getListener().onFileError(rwPermissionException);
                    handleFailure(rwPermissionException);
                    return ;
                }
                ctx.getListener().onFile(targetFile);
                PrepareState prepareState = new PrepareState(targetFile,record);
                ctx.getListener().onPrepared(prepareState);
                // Always sent as the final result, whatever isFinal the upstream passed.
                monitor.onNewResult(prepareState, true);
            }

            @Override
            protected void handleFailure(Throwable t) {
                // onPrepareError fires before the failure reaches the outer monitor.
                ctx.getListener().onPrepareError(t);
                super.handleFailure(t);
            }

            @Override
            protected void handleCancel() {
                // A cancel from upstream fires onPrepareEnd before it is passed on.
                ctx.getListener().onPrepareEnd();
                super.handleCancel();
            }
        }, context);
    }

    public String getChannelName(P ctx) {
        // Derived from the context's ids with the fixed key "prepare-file-channel"; getUniqueId
        // returns the same value.
        return ctx.getIds().generateUniqueId("prepare-file-channel");
    }
}
