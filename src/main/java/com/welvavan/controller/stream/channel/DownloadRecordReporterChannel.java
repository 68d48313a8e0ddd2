/*
 * Sits between an upstream channel and a downstream monitor and mirrors each download result into
 * a persisted record through DownloadRecorder. Results that are not done store the HTTP status
 * code. A done result marks the record complete, and cancel either pauses the record or deletes it
 * along with its file. Progress is throttled by time, averaged into a speed, checked against free
 * disk space, and then saved. Every step also reports start, end, error, cancel or extra events to
 * the context's event listener under one id per context.
 */
package com.welvavan.controller.stream.channel;

import android.os.SystemClock;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.controller.stream.f.RecordLookup;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.framework.base.exception.DiskSpaceTooLowException;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.logger.Logger;

import java.io.File;

public class DownloadRecordReporterChannel<P extends OrderChannelContext> extends ForwardingChannel<DownloadResult, DownloadResult, P> implements RecorderProvider, OutputChannel<DownloadResult, P>, NameProvider
{
    private static final String TAG = "DownloadRecordReporterChannel";

    /**
     * Required and non-null; all record reads go through RecordLookup with this recorder, and all
     * writes go through it directly.
     */
    private final DownloadRecorder recorder;

    public DownloadRecordReporterChannel(Channel<DownloadResult, P> inputGate, DownloadRecorder recorder)
    {
        super(inputGate);
        this.recorder = Preconditions.checkNotNull(recorder);
    }

    @Override
    public void produce(ResultMonitor<DownloadResult> monitor, P ctx)
    {
        // A new monitor is created on each produce call, so the throttling fields below belong to
        // one download run and start from zero on each call.
        inputChannel.produce(new ForwardingMonitor<DownloadResult, DownloadResult>(monitor)
        {
            // lastUpdateTime is when progress was last reported. lastCheckTime is when free space
            // was last checked. Both use SystemClock.elapsedRealtime milliseconds.
            private long lastUpdateTime, lastCheckTime;
            private long mProgress = 0;
            // A running average of progress units per second. It is passed to the event listener
            // with each reported progress.
            public long speed;

            @Override
            public void handleResult(DownloadResult result, boolean done)
            {
                onResult(result, done);
            }

            public void onResult(DownloadResult result, boolean done)
            {
                if (result.isPrepared()) //prepare阶段不进行埋点
                {
                    // Prepared results skip all record work and go downstream with done forced to
                    // true, whatever the upstream done flag was.
                    monitor.onResult(result, true);
                    return;
                }

                try
                {
                    if (!done)
                    {
                        // An intermediate result opens the event and stores the HTTP status code.
                        // The downstream monitor is not told about intermediate results here.
                        ctx.getEventListener().onEventStart(createRecordId(ctx));
                        updateRecordStatus(result, RecordLookup.findRecord(getRecorder(), ctx));
                    }
                    else
                    {
                        // The record is marked complete before the end event and before the
                        // downstream result. A database failure therefore skips both and goes
                        // through handleFailure instead.
                        markCompleted(result, RecordLookup.findRecord(getRecorder(), ctx));
                        // A copy of the result is attached to the event, so later changes to the
                        // result forwarded below do not alter what the event holds.
                        ctx.getEventListener().onEventEnd(createRecordId(ctx), result.copy());
                        monitor.onResult(result, true);
                    }
                }
                catch (DbUpdateException dbex)
                {
                    // The error is set on the result and then routed through the overriding
                    // handleFailure below, which reports events before passing the failure on.
                    result.setThrowable(dbex);
                    handleFailure(dbex);
                }
                catch (Throwable ex)
                {
                    result.setThrowable(ex);
                    handleFailure(ex);
                }
            }

            @Override
            public void handleFailure(Throwable ex)
            {
                // A clone of the record is attached as extra data before the error event, giving a
                // snapshot of its state at the moment of failure.
                ctx.getEventListener().onEventExtra(createRecordId(ctx), RecordLookup.findRecord(getRecorder(), ctx).clone());
                ctx.getEventListener().onEventError(createRecordId(ctx), ex);

                super.handleFailure(ex);
            }

            @Override
            public void handleCancel()
            {
                ctx.getEventListener().onEventCancel(createRecordId(ctx));
                try
                {
                    // A database error while pausing or deleting is only logged. The downstream
                    // monitor still receives onCancel.
                    pauseOrDeleteRecord(RecordLookup.findRecord(getRecorder(), ctx), ctx);
                }
                catch (DbUpdateException dbex)
                {
                    Logger.error(TAG, "download cancel report db err", dbex);
                }
                monitor.onCancel();
            }

            @Override
            public void handleProgress(long current, long total)
            {

                try
                {
                    reportProgress(current, total, RecordLookup.findRecord(getRecorder(), ctx), ctx);
                }
                catch (DbUpdateException e)
                {
                    // A failed progress save is logged and the download continues. Only low disk
                    // space turns into a failure.
                    Logger.error(TAG, "download progress report db err", e);
                }
                catch (DiskSpaceTooLowException e)
                {
                    handleFailure(e);
                }
            }

            private void updateRecordStatus(DownloadResult result, DownloadRecord record) throws DbUpdateException
            {
                record.httpstatuscode = result.getStatusCode();
                getRecorder().reportHttpStatusCode(record);
            }

            private void markCompleted(DownloadResult result, DownloadRecord record) throws DbUpdateException
            {
                record.progress = result.getProgress();
                record.pause = false;
                record.state = DownloadRecord.State.COMPLETION.state;
                record.resetError();
                getRecorder().reportProgress(record);
            }

            private void pauseOrDeleteRecord(DownloadRecord record, P ctx) throws DbUpdateException
            {
                // The context decides between deleting the record together with the file at
                // dir/name and keeping the record as paused with its error cleared.
                if (ctx.shouldDeleteRecord())
                {
                    ctx.getEventListener().onEventExtra(createRecordId(ctx), "delete record");
                    getRecorder().deleteRecordByUrl(record.url);

                    File file = new File(record.dir, record.name);
                    file.delete();
                }
                else
                {
                    record.pause = true;
                    record.resetError();
                    getRecorder().reportPause(record);                    
                }
            }

            private void reportProgress(long progress, long total, DownloadRecord record, P ctx) throws DbUpdateException, DiskSpaceTooLowException
            {
                // The first branch also runs whenever the stored progress is still 0. A stream
                // that reports 0 therefore keeps saving every update until a nonzero value
                // arrives.
                if (mProgress == 0 || lastUpdateTime == 0)//第一次更新进度
                {
                    mProgress = progress;
                    lastUpdateTime = SystemClock.elapsedRealtime();
                    saveProgress(progress, total, record);
                }
                else
                {
                    long positivePace = 0;

                    if (ctx.getProgressPace() == 0)//相对进度,默认100
                    {
                        positivePace = total / 100;
                    }
                    else
                    {
                        positivePace = ctx.getProgressPace();
                    }

                    final long previousProgress = mProgress;
                    final long currentProgress = progress;

                    final long progressPace = currentProgress - previousProgress;
                    final long progressTime = SystemClock.elapsedRealtime();
                    final long timePace = progressTime - lastUpdateTime;
                    final long spacePace = progressTime - lastCheckTime;
                    // lastCheckTime starts at 0, so the first check compares the whole elapsed
                    // time since boot against the interval. After that, space is checked at most
                    // once per interval.
                    if (spacePace > ctx.getSpaceCheckInterval()) //超过检查间隔, check 一次可用空间
                    {
                        long availableSpace = FileUtils.getAvailableSpace(ctx.getOrder().getDownloadPath());
                        lastCheckTime = progressTime;
                        // The threshold is 15,000,000 in whatever unit FileUtils.getAvailableSpace
                        // returns. The exception is caught in handleProgress and fails the
                        // download.
                        if (availableSpace < 15 * 1000 * 1000) //可用空间太小, 抛异常
                        {
                            throw new DiskSpaceTooLowException();
                        }
                    }

                    //只要满足时间差距, 就进行记录并汇报进度
                    //或者是进度完成了, 马上也要进行汇报
                    if (timePace > ctx.getProgressInterval() || (progress == total))
                    {
                        //记录多次速度做平均
                        if (timePace > 0)
                        {
                            // Example: going from 1,000,000 to 3,000,000 in 1,000 ms gives
                            // (2,000,000 × 1000) / 1000 = 2,000,000 per second. The timePace > 0
                            // guard avoids division by zero.
                            long speed = (currentProgress - previousProgress) * 1000l / timePace;
                            if (this.speed == 0)
                            {
                                this.speed = speed;
                            }
                            else
                            {
                                // The new sample gets weight 1/4. For example, an old value of
                                // 4,000,000 and a sample of 2,000,000 give (12,000,000 +
                                // 2,000,000) / 4 = 3,500,000.
                                this.speed = (this.speed * 3 + speed) / 4;
                            }
                        }
                        mProgress = currentProgress;
                        lastUpdateTime = progressTime;
                        // The local speed is scoped to the block above, so this passes the
                        // averaged field.
                        ctx.getEventListener().onProgress(progress, total, speed);
                        // The downstream monitor only sees progress that passed the time throttle.
                        monitor.onProgress(progress, total);
                        saveProgress(mProgress, total, record);
                    }

                }
            }

            // Each save puts the record in the DOWNLOADING state, un-pauses it and clears its
            // error, even after a previous pause.
            private void saveProgress(long progress, long total, DownloadRecord record) throws DbUpdateException
            {
                record.state = DownloadRecord.State.DOWNLOADING.state;

                // total is written only while it is 0, so the first known total sticks for this
                // record.
                if (record.total == 0)
                {
                    record.total = total;
                }
                
                record.progress = progress;
                record.pause = false;
                record.resetError();
                
                getRecorder().reportProgress(record);
            }
        }, ctx);
    }

    @Override
    public String getUniqueId(Object ctx)
    {
        // The raw NameProvider forces an Object parameter. A context that is not a P fails the
        // cast only when the generator is used.
        return createRecordId((P)ctx);
    }

    public String createRecordId(P ctx)
    {
        // The generator caches ids per prefix, so every call with the same context returns the
        // same record-report id, and all events of this channel share it.
        return ctx.getIdGenerator().generateUniqueId("record-report");
    }

    @Override
    public DownloadRecorder getRecorder()
    {
        return recorder;
    }
}
