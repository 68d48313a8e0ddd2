/*
 * Turns each prepared download state from the upstream channel into a download result, either
 * directly when preparation found the download already complete or by running the download
 * controller. In the network path the listener's connect-network callbacks are fired, a
 * cancellation hook is registered on the context before the download starts, and the controller's
 * callback maps its outcome onto the monitor as a final result, a failure or a cancel. The
 * controller's state is released once startWithCallback returns or throws.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.channel.ex.DifferLengthException;
import com.welvavan.controller.stream.download.DownloadController;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.download.DownloadState;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.framework.base.exception.UnExpectedResponseCodeException;
import com.welvavan.framework.base.utils.Preconditions;

public class ConnectChannel<P extends OrderChannelContext> extends
        ForwardingChannel<DownloadResult, PrepareState, P> implements OutputChannel<DownloadResult, P> {
    /**
     * Creates, starts and releases the per-download state; the same controller instance serves
     * every result this channel produces.
     */
    private final DownloadController<DownloadState, DownloadResult> downloader;

    public ConnectChannel(Channel<PrepareState, P> forwardingChannel,
            DownloadController<DownloadState, DownloadResult> downloader) {
        super(Preconditions.checkNotNull(forwardingChannel));
        Preconditions.checkNotNull(downloader);
        this.downloader = downloader;
    }

    @Override
    public void produce(final ResultMonitor<DownloadResult> monitor, final P context) {
        forwardingChannel.produce(new ForwardingMonitor(monitor) {
            @Override
            protected void handleResult(Object result, boolean isLastResult) {
                onNewResult((PrepareState) result, isLastResult);
            }
            
            protected void onNewResult(PrepareState prepareState, boolean isLastResult) {
                // A completed preparation skips the network: the result is built from the record's
                // stored status code, progress and total and sent as the last result.
                if (prepareState.isCompleted()) {
                    DownloadResult downloadResult = new DownloadResult(prepareState.getRecord().httpstatuscode, null,
                            null, null, prepareState.getRecord().progress, prepareState.getRecord().total, prepareState);
                    monitor.onResult(downloadResult, true);
                } else {
                    connectAndDownload(context, prepareState, monitor);
                }
            }
        }, context);
    }

    private void connectAndDownload(final P context, final PrepareState prepareState,
            final ResultMonitor<DownloadResult> monitor) {
        context.getListener().onDownloading();
        // Built from the context and the prepared record, whose stored progress decides below
        // whether this counts as a resumed download.
        final DownloadState state = downloader.createState(context, prepareState.getRecord());

        // Registered before the download starts so that a cancellation requested during the call
        // reaches this state.
        context.addCallbacks(new ContextCallbacks() {
            @Override
            public void onCancellationRequested(boolean delete) {
                // start() of the downloader cancels the running call (OkHttpDownloader).
                downloader.start(state);
            }
        });
        downloadWithState(context, prepareState, monitor, state);
    }

    private void downloadWithState(final P context, final PrepareState prepareState,
            final ResultMonitor<DownloadResult> monitor, final DownloadState state) {
        try {
            downloader.startWithCallback(state, new DownloadController.DownloadCallback() {
                @Override
                public void onResult(Object result) {
                    onDownloadResult((DownloadResult) result);
                }

                public void onDownloadResult(DownloadResult downloadResult) {
                    downloadResult.setPrepareState(prepareState);

                    Preconditions.checkNotNull(downloadResult);
                    // Any stored progress marks a resume, e.g. a record with 1024 bytes already
                    // written makes resumed true, which is passed to isSuccessful and enables the
                    // length check.
                    boolean resumed = (prepareState.getRecord().progress > 0);

                    context.getListener().onEventExtra("connect-network", downloadResult);
                    if (downloadResult.isSuccessful(resumed)) {
                        // A resumed result whose total differs from the recorded total fails with
                        // DifferLengthException carrying both totals.
                        if (resumed && !isLengthMatching(prepareState, downloadResult)) {
                            DifferLengthException ex = new DifferLengthException(state.getRecord().total,
                                    downloadResult.getTotal());
                            context.getListener().onError(ex);
                            monitor.onFailure(ex);
                        } else {
                            // The listener receives a copy while the monitor receives the original
                            // result.
                            context.getListener().onComplete(downloadResult.copy());
                            monitor.onResult(downloadResult, true);
                        }
                    } else {
                        Throwable error = downloadResult.getThrowable();
                        // A failed result without its own throwable is reported as an unexpected
                        // response code built from its status code.
                        if (null == error) {
                            error = new UnExpectedResponseCodeException(downloadResult.getStatusCode());
                        }

                        context.getListener().onError(error);
                        monitor.onFailure(error);
                    }
                }

                @Override
                public void onComplete() {
                    // The controller's onComplete is treated as a cancellation: the listener gets
                    // onRename and the monitor onCancel.
                    context.getListener().onRename();
                    monitor.onCancel();
                }
            });
        } finally {
            // Runs whether startWithCallback returns normally or throws.
            downloader.release(state);
        }
    }

    // A resumed download must report the same total length as the prepared record.
    private boolean isLengthMatching(@NonNull PrepareState prepareState, @NonNull DownloadResult downloadResult) {
        // Exact equality: a record total of 2048 and a response total of 2048 match, any other
        // response total does not.
        return prepareState.getRecord().total == downloadResult.getTotal();
    }

}
