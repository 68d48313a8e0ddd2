/*
 * Takes the download result from the upstream channel and, unless the result is already prepared,
 * streams its response body into the prepared target file before passing the result on as final.
 * The monitor first gets the result as a non-final value, then progress updates while bytes are
 * written, and then a final result, a cancellation or a failure. A socket read error while the
 * context is cancelled and the socket was closed is reported as a cancel rather than a failure.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.cipher.AbstractTransfer;
import com.welvavan.controller.stream.cipher.BufferedStreamWriter;
import com.welvavan.controller.stream.io.RandomAccessWriter;
import com.welvavan.controller.stream.cipher.StreamWriter;
import com.welvavan.controller.stream.cipher.TransferCallback;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.framework.base.exception.FileMissingException;
import com.welvavan.framework.base.exception.LocalFileException;
import com.welvavan.framework.base.exception.SeekFileException;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

public class WriteResponseChannel<P extends OrderChannelContext>
        extends ForwardingChannel<DownloadResult, DownloadResult, P> implements OutputChannel<DownloadResult, P> {

    public WriteResponseChannel(Channel<DownloadResult, P> forwardingChannel) {
        super(forwardingChannel);
    }

    @Override
    public void produce(final ResultMonitor<DownloadResult> monitor, final P context) {
        ForwardingMonitor<DownloadResult, DownloadResult> delegate = new ForwardingMonitor(monitor) {
            @Override
            public void handleResult(Object result, boolean isLastResult) {
                onNewResult((DownloadResult) result, isLastResult);
            }

            public void onNewResult(DownloadResult downloadResult, boolean isLastResult) {
                // A prepared result has no body to write here and is passed on as the last result.
                if (downloadResult.isPrepared()) {
                    monitor.onResult(downloadResult, true);
                } else {
                    context.getListener().onUnpack();
                    // Sent as non-final before the body is read, so downstream sees the result
                    // while the transfer runs.
                    monitor.onResult(downloadResult, false);

                    try {
                        writeResponseBody(monitor, downloadResult, context);
                    } catch (SocketReadException e) {
                        // Both conditions are needed: the context must be cancelled and the cause
                        // must be a closed-socket SocketException; any other read error takes the
                        // failure path.
                        if (context.isCancelled() && isCancelledRead(e)) {
                            context.getListener().onEventExtra("read-response", "cancel exception : " + e);
                            context.getListener().onFinish();
                            monitor.onCancel();
                            return;
                        }
                        context.getListener().onEventExtra("read-response", downloadResult.copy());
                        context.getListener().onFatal(e);
                        // The listener's copy is taken before the throwable is set; the error is
                        // then stored on the result and handed to the forwarding monitor's
                        // handleFailure.
                        downloadResult.setThrowable(e);
                        handleFailure(e);
                        return;
                    } catch (Throwable error) {
                        context.getListener().onEventExtra("read-response", downloadResult.copy());
                        context.getListener().onFatal(error);
                        downloadResult.setThrowable(error);

                        handleFailure(error);
                        return;
                    }
                    monitor.onResult(downloadResult, true);
                }
            }
        };
        forwardingChannel.produce(delegate, context);
    }

    private void writeResponseBody(ResultMonitor<DownloadResult> monitor, DownloadResult downloadResult, P context) throws LocalFileException, SocketReadException {
        StreamWriter writer;
        final AbstractTransfer reader;

        InputStream inputStream = downloadResult.getInputStream();
        try {
            File dest = downloadResult.getPrepareState().getTargetFile();
            // A missing file or zero progress starts over with a new FileOutputStream, which
            // truncates any existing file; otherwise the file is opened read/write and positioned
            // at the progress, e.g. 4096 bytes already stored means writing resumes at offset
            // 4096.
            if (!dest.exists() || downloadResult.getProgress() == 0) {
                writer = new BufferedStreamWriter(new FileOutputStream(dest));
            } else {
                writer = new RandomAccessWriter(dest, "rw");
                try {
                    ((RandomAccessWriter) writer).seek((downloadResult.getProgress()));
                } catch (IOException e) {
                    // The writer is closed before rethrowing so a failed seek does not leave the
                    // file open.
                    IoUtils.closeQuietly((RandomAccessWriter) writer);
                    throw e;
                }
            }
        } catch (FileNotFoundException e) {
            IoUtils.closeQuietly(inputStream);
            throw new FileMissingException(e);
        } catch (IOException e) {
            IoUtils.closeQuietly(inputStream);
            throw new SeekFileException(e);
        }

        // The transfer is created with the result's current progress.
        reader = context.createTransfer(downloadResult.getProgress());
        try {
            reader.transfer(inputStream, writer, new TransferCallback() {
                @Override
                public void end() {
                    // When the transfer ends the reader is closed and the listener's onPost marks
                    // the end of read-response.
                    IoUtils.closeQuietly(reader);
                    context.getListener().onPost();
                }

                @Override
                public void onProgress(int readableBytes) {
                    // Progress accumulates on the result, e.g. 4096 stored plus a 1024-byte chunk
                    // reports 5120 against the total.
                    downloadResult.addProgress(readableBytes);
                    monitor.onProgress(downloadResult.getProgress(), downloadResult.getTotal());
                }
            });
        } catch (SocketReadException e) {
            // The reader is closed before either error propagates back to produce.
            IoUtils.closeQuietly(reader);
            throw e;
        } catch (WriteLocalFileException e) {
            IoUtils.closeQuietly(reader);
            throw e;
        }
    }

    // True when the error comes from a socket that was closed underneath the read.
    private boolean isSocketClosed(Throwable e) {
        // Null causes, non-socket exceptions and socket exceptions without a message all yield
        // false; only a message containing "Socket closed" or "EBADF" counts.
        if (e == null) {
            return false;
        }
        final String errorMessage = e.getMessage();
        return ((e instanceof SocketException) && errorMessage != null) && (
                (errorMessage.indexOf("Socket closed") >= 0) ||
                        (errorMessage.indexOf("EBADF") >= 0));
    }

    private boolean isCancelledRead(SocketReadException socketReadException) {
        return isSocketClosed(socketReadException.getCause());
    }

}
