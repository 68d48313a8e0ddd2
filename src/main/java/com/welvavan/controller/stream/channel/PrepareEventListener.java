package com.welvavan.controller.stream.channel;

import com.welvavan.controller.record.DownloadRecord;

import java.io.File;

/**
 * Events raised while the record is loaded and the target file prepared. onPrepareError and onPrepareEnd
 * come from the file step's failure and cancel paths.
 */
public interface PrepareEventListener {

    void onPrepared(PrepareState preparedFile);

    void onFileStart();

    void onFileEnd();

    void onProgress();

    void onPrepareEnd();

    void onRecordStart();

    void onRecordEnd();

    void onRecord(DownloadRecord record);

    void onPrepareError(Throwable error);

    void onRecordError(Throwable error);

    void onFileError(Throwable error);

    void onFile(File targetFile);

}
