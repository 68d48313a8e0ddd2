/*
 * Looks up the in-memory download record keyed by the URL of the order's last link, using the
 * recorder's getRecord, so no database read happens.
 */
package com.welvavan.controller.stream.f;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.ChannelContext;

/**
 * 查询下载记录
 */
public class RecordLookup {
    public static <P extends ChannelContext> DownloadRecord findRecord(DownloadRecorder recorder, P context) {
        String url = context.getOrder().getLastLink().getUrl();
        DownloadRecord record = recorder.getRecord(url);
        return record;
    }
}
