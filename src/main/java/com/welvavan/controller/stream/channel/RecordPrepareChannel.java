/*
 * Produces the one DownloadRecord that later steps work from. It looks up a stored record for the
 * order's links and checks it against the file on disk. It then resumes the record, marks it
 * complete, or discards it and starts over; with no stored record it builds a new one from the
 * order's dir and name. The chosen record always ends with the order's last link as its url and
 * goes through reportProgress before being sent as the single final result.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.NonNull;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;

public class RecordPrepareChannel<P extends ChannelContext> extends BaseChannel<DownloadRecord, P>
        implements TextUtil<DownloadRecord, P>, RecorderProvider {
    private static final String TAG = "RecordPrepareChannel";

    private final DownloadRecorder recorder;

    public RecordPrepareChannel(DownloadRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void produce(ResultMonitor<DownloadRecord> monitor, P context) {
        try {
            // onRecordError and onFailure follow only for DbUpdateException; any other exception
            // propagates out of produce.
            context.getListener().onRecordStart();
            // this channel will always return record
            DownloadRecord record = Preconditions.checkNotNull(resolveRecord(context));
            // The listener gets a clone, and the monitor gets the record itself.
            context.getListener().onRecord(record.clone());
            monitor.onNewResult(record, true);
        } catch (DbUpdateException e) {
            context.getListener().onRecordError(e);
            monitor.onFailure(e);
        }
    }

    private DownloadRecord resolveRecord(P context) throws DbUpdateException {
        DownloadRecord record = findRecordByUrls(context);

        // The last link is the url to download from now, whichever link matched the stored record.
        String currentUrl = context.getOrder().getLastLink().getUrl();
        if (record != null) {
            File recordFile = new File(record.dir, record.name);
            if (recordFile.exists()) {
                // A record that claims more bytes than the file holds, or more than its total, is
                // discarded: progress 5000 with a 4000-byte file, or progress 10 with total 0,
                // deletes the file and the record and resets to the current url.
                if (record.progress > recordFile.length() || record.progress > record.total) {
                    context.getListener().onEventExtra("prepare-record", "Invalid[Record : " + record.clone() + "]");
                    new File(record.dir, record.name).delete();
                    getRecorder().deleteRecordByUrl(record.url);
                    record.url = currentUrl;
                    resetRecord(record, context);
                    getRecorder().reportProgress(record);
                } else if (record.progress != 0 && record.total != 0 && record.progress == recordFile.length()
                        && record.progress == record.total) {
                    // Complete needs progress, total and file length to be equal and non-zero,
                    // e.g. all 4096; progress and total both 0 on an existing file match neither
                    // case and fall through to the resume branch.
                    context.getListener().onEventExtra("prepare-record", "Complete[Record : " + record.clone() + "]");
                    record.state = DownloadRecord.State.COMPLETION.state;
                    record.pause = false;
                    // When the stored url differs, the recorder moves the record to the current
                    // url; either way record.url ends up equal to currentUrl.
                    if (!updateUrl(record, currentUrl)) {
                        currentUrl = record.url;
                    }
                    record.url = currentUrl;
                    getRecorder().reportProgress(record);
                } else {
                    context.getListener().onEventExtra("prepare-record", "Valid[Record : " + record.clone() + "]");
                    record.state = DownloadRecord.State.DOWNLOADING.state;
                    record.error = -1;
                    record.pause = false;
                    if (!updateUrl(record, currentUrl)) {
                        currentUrl = record.url;
                    }
                    record.url = currentUrl;
                    getRecorder().reportProgress(record);
                }
            } else {
                context.getListener().onEventExtra("prepare-record", "FileDelete[Record : " + record.clone() + "]");
                // The file is gone, so the stored record is dropped under its old url and rebuilt
                // for the current one.
                getRecorder().deleteRecordByUrl(record.url);
                record.url = currentUrl;
                resetRecord(record, context);
                getRecorder().reportProgress(record);
            }
        } else {
            context.getListener().onEventExtra("prepare-record", "No exist record");
            record = new DownloadRecord();
            record.url = currentUrl;
            record.dir = context.getOrder().getDir();
            record.name = context.getOrder().getName();
            getRecorder().reportProgress(record);
        }
        return record;
    }

    private void resetRecord(DownloadRecord record, ChannelContext context) {
        // Returns the record to its initial state and points dir and name at the order's, which
        // may differ from where the old file lived.
        record.progress = 0;
        record.total = 0;
        record.resetError();
        record.pause = false;
        record.state = DownloadRecord.State.INIT.state;

        record.dir =  context.getOrder().getDir();
        record.name =  context.getOrder().getName();
    }

    private boolean updateUrl(@NonNull DownloadRecord record, @NonNull String currentUrl) throws DbUpdateException {
        Preconditions.checkNotNull(record);
        Preconditions.checkNotNull(currentUrl);
        boolean changed = false;
        // Compares by value, so a null record.url throws here.
        if (!record.url.equals(currentUrl)) {
            getRecorder().changeUrl(record, currentUrl);
            changed = true;
        }
        return changed;
    }

    @Override
    public DownloadRecorder getRecorder() {
        return this.recorder;
    }

    private DownloadRecord findRecordByUrls(P context)
            throws DbUpdateException {
        DownloadRecord record = null;
        // Links are queried in order and the first stored record wins, so a record for an earlier
        // link hides any record for a later one.
        for (Link link : context.getOrder().getLinks()) {
            record = getRecorder().queryRecord(link.getUrl());
            if (record != null) {
                break;
            }
        }
        return record;
    }
}
