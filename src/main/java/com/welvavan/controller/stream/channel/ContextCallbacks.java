package com.welvavan.controller.stream.channel;

/**
 * Told when the order of a context is cancelled.
 */
public interface ContextCallbacks {

    /**
     * @param delete true when the download and its file are to be deleted, false for a pause
     */
    void onCancellationRequested(boolean delete);
}
