/*
 * Immutable pair of the prepared target file and its DownloadRecord; the constructor rejects
 * either one being null.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;

public class PrepareState {
    private final File targetFile;
    private final DownloadRecord record;

    public PrepareState(File file, DownloadRecord record) {
        this.targetFile = Preconditions.checkNotNull(file);
        this.record = Preconditions.checkNotNull(record);
    }

    public File getTargetFile() {
        return targetFile;
    }

    public DownloadRecord getRecord() {
        return record;
    }

    /**
     * True only when the record's state equals the COMPLETION value, which RecordPrepareChannel
     * sets when progress, file length and total all match.
     */
    public boolean isCompleted() {
        return record.state == DownloadRecord.State.COMPLETION.state;
    }

    @Override
    public String toString() {
        return "PrepareState{" +
                "target=" + targetFile +
                ", mRecord=" + record +
                '}';
    }
}
