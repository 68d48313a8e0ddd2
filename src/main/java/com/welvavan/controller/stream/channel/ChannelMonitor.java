/*
 * Callback interface for a channel pipeline: whole-channel failure, cancel and close, per-event
 * start, end, error, cancel and extra data keyed by unique id, and URL-keyed progress.
 */
package com.welvavan.controller.stream.channel;

public interface ChannelMonitor
{
    /** 发生错误时回调 */
    void onFailure(Throwable ex);

    void onCancel();

    void onClose(String errorMsg);

    void onEventStart(String uniqueId);

    void onEventEnd(String uniqueId, Object result);

    void onEventError(String uniqueId, Throwable ex);

    void onEventCancel(String uniqueId);

    void onEventExtra(String uniqueId, Object error);

    void onStart(String uniqueId);

    /**
     * Progress here is keyed by URL, not by the event id used in the other callbacks.
     */
    void onProgressUpdate(String url, long current, long total);
}
