/*
 * Wraps an upstream download channel and retries when it fails. On a NetworkException it moves the
 * order to its next link, rewrites the stored record to the new URL and starts the upstream
 * channel again. With no next link it reports the failure. On a DifferLengthException it deletes
 * the record for the current link and restarts on that same link. Results pass through unchanged,
 * other failures go straight downstream, and each retry decision is reported as an extra event
 * under one retry id per context.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.channel.ex.DifferLengthException;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.framework.base.exception.NetworkException;

public class DownloadRetryChannel<P extends OrderChannelContext> extends ForwardingChannel<DownloadResult, DownloadResult, P> implements RecorderProvider, OutputChannel<DownloadResult, P>, NameProvider
{
    private final DownloadRecorder recorder;

    public DownloadRetryChannel(Channel<DownloadResult, P> forwardingChannel, DownloadRecorder recorder)
    {
        super(forwardingChannel);
        // Not null-checked here, unlike the record reporter channel.
        this.recorder = recorder;
    }

    @Override
    public void produce(ResultMonitor<DownloadResult> monitor, P ctx)
    {
        retryDownload(monitor, ctx);
    }

    private void retryDownload(ResultMonitor<DownloadResult> monitor, P ctx)
    {
        // Each retry calls back into this method and builds a fresh monitor wrapping the same
        // downstream monitor. The caller's monitor therefore sees one continuous stream across
        // attempts.
        inputChannel.produce(new ForwardingMonitor<DownloadResult, DownloadResult>(monitor)
        {
            @Override
            protected void handleResult(DownloadResult result, boolean done)
            {
                forwardResult(result, done);
            }

            protected void forwardResult(DownloadResult result, boolean done)
            {
                // Results and the done flag are forwarded untouched; this channel only reacts to
                // failures.
                monitor.onResult(result, done);
            }

            @Override
            protected void handleFailure(Throwable ex)
            {
                if (isNetworkError(ex))
                {
                    ctx.getEventListener().onEventExtra(createRetryId(ctx), "network ex happens : " + ex);
                    // The old link is captured before nextLink() is called, so the record is
                    // looked up under the link that was in use when the failure happened.
                    Link oldLink = ctx.getOrder().getCurrentLink();
                    Link tempLink = ctx.getOrder().nextLink();
                    // A null next link ends the retries, and the original network exception is the
                    // one reported downstream.
                    if (tempLink == null)
                    {
                        ctx.getEventListener().onEventExtra(createRetryId(ctx), "no next url, old link " + oldLink);
                        monitor.onFailure(ex);
                    }
                    else
                    {
                        String newUrl = tempLink.getUrl();
                        DownloadRecord record = getRecorder().getRecord(oldLink.getUrl());

                        try
                        {
                            // The record is moved to the new URL before retrying. If this fails,
                            // the database exception is reported instead of the network error and
                            // no retry happens.
                            getRecorder().changeUrl(record, newUrl);
                        }
                        catch (DbUpdateException ex1)
                        {
                            ctx.getEventListener().onEventExtra(createRetryId(ctx), "change url err");
                            monitor.onFailure(ex1);
                            return;
                        }

                        ctx.getEventListener().onEventExtra(createRetryId(ctx), "has next url to retry : " + tempLink);
                        // There is no retry counter here. The number of network retries depends on
                        // how many links the order yields.
                        retryDownload(monitor, ctx);
                    }
                }
                else if (ex instanceof DifferLengthException)
                {
                    try
                    {
                        // Deleting the record before retrying lets the next attempt on the same
                        // link start without the stored record.
                        getRecorder().deleteRecordByUrl(ctx.getOrder().getCurrentLink().getUrl());
                    }
                    catch (DbUpdateException ex1)
                    {
                        ctx.getEventListener().onEventExtra(createRetryId(ctx), "delete url err when diff length");
                        monitor.onFailure(ex1);
                        return;
                    }

                    ctx.getEventListener().onEventExtra(createRetryId(ctx), "retry download when diff length ");
                    retryDownload(monitor, ctx);
                }
                else
                {
                    // Any other failure, including database errors from upstream, is passed
                    // downstream without a retry.
                    monitor.onFailure(ex);
                }
            }
        }, ctx);
    }

    @Override
    public String getUniqueId(Object ctx)
    {
        return createRetryId((P)ctx);
    }

    private boolean isNetworkError(Throwable ex)
    {
        // Only NetworkException and its subclasses count as network errors for link switching.
        return ex instanceof NetworkException;
    }

    public String createRetryId(P ctx)
    {
        // The cached per-prefix id means every retry event in one context shares a single id.
        return ctx.getIdGenerator().generateUniqueId("download-retry-channel");
    }

    @Override
    public DownloadRecorder getRecorder()
    {
        return recorder;
    }
}
