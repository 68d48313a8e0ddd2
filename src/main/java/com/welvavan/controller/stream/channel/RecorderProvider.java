/*
 * Gives access to the DownloadRecorder that an implementing channel holds.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.f.DownloadRecorder;

public interface RecorderProvider {

    DownloadRecorder getRecorder();

}
