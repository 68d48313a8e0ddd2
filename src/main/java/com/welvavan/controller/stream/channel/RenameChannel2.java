/*
 * Passes a file result through from an upstream channel while keeping its download record in step.
 * On success it clears the record's error and pause flags and saves them; a save failure is only
 * logged, and the file still goes downstream. On failure it reports an error event, stores an
 * error code on the record and pauses it, and wraps the exception when the record is missing or
 * the save fails. All events use one cached id per context.
 */
package com.welvavan.controller.stream.channel;

import android.util.Log;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.channel.ex.ErrorCodes;
import com.welvavan.controller.stream.channel.ex.MissingRecordException;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.controller.stream.f.RecordLookup;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;

public class RenameChannel2<P extends ChannelContext> extends ForwardingChannel<File, File, P> implements RecorderProvider, NameProvider
{
    private static final String TAG = "RenameChannel";
    
    private final DownloadRecorder recorder;
    
    public RenameChannel2(DownloadRecorder recorder, Channel<File, P> inputChannel)
    {
        // Both the upstream channel and the recorder must be non-null.
        super(Preconditions.checkNotNull(inputChannel));
        
        this.recorder = Preconditions.checkNotNull(recorder);
    }

    @Override
    public void produce(ResultMonitor<File> monitor, P ctx)
    {
        inputChannel.produce(new ForwardingMonitor<File, File>(monitor)
        {
            @Override
            protected void handleResult(File file, boolean done)
            {
                // The record is looked up again on each call rather than cached, so it reflects
                // any changes made by earlier channels.
                DownloadRecord record = RecordLookup.findRecord(getRecorder(), ctx);
                if (record == null)
                {
                    // Calling super here skips this class's handleFailure override, so a missing
                    // record on success sends no error event and changes no record.
                    super.handleFailure(new MissingRecordException(TAG, "miss record"));
                    return;
                }
                
                record.resetError();
                record.pause = false;
                
                try 
                {
                    getRecorder().updateRecord(record);
                }
                catch(DbUpdateException dex)
                {
                    // A failed reset is only logged, and the file result is still forwarded with
                    // the original done flag.
                    Log.e(TAG, "update db reset error failed", dex);
                }
                
                
                monitor.onResult(file, done);
            }

            @Override
            protected void handleFailure(Throwable ex)
            {
                // The error event carries the original exception before any wrapping below.
                ctx.getEventListener().onEventError(createRecordId(ctx), ex);

                DownloadRecord record = RecordLookup.findRecord(getRecorder(), ctx);
                if (record == null)
                {
                    // With no record there is nothing to mark, so the failure goes downstream
                    // wrapped in MissingRecordException.
                    ex = new MissingRecordException(ex);
                }
                else
                {
                    // The record stores a code derived from the exception rather than the
                    // exception itself, and is left paused so it is not treated as still
                    // downloading.
                    record.error = ErrorCodes.toErrorCode(ex);
                    record.pause = true;
                    
                    try 
                    {
                        getRecorder().reportError(record);
                    }
                    catch(DbUpdateException dbex)
                    {
                        Log.e(TAG, "update db err code failed", dbex);
                        // If saving the error fails, the original exception is wrapped in
                        // DbUpdateException. The downstream monitor sees the wrapper, and the
                        // database error itself is only logged.
                        ex = new DbUpdateException(ex);
                    }
                }
                
                super.handleFailure(ex);
            }
        }, ctx);

    }

    @Override
    public String getUniqueId(Object ctx)
    {
        return createRecordId((P) ctx);
    }

    @Override
    public DownloadRecorder getRecorder()
    {
        return recorder;
    }

    public String createRecordId(P ctx)
    {
        // The per-prefix cache means every event from this channel in one context shares the id
        // "error-record-channel-N".
        return ctx.getIdGenerator().generateUniqueId("error-record-channel");
    }

}
