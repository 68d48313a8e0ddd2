package com.welvavan.widget.video;

import android.support.annotation.FloatRange;

/**
 * Player state callbacks. Progress and buffering values are fractions from 0 to 1, not percentages.
 */
public interface VideoStateListener {
    void onPreparing();

    void onPrepared();

    void onCompleted();

    void onReleased();

    void onBufferingStart();

    void onBufferingEnd();

    /** The first frame is shown; nothing to do by default. */
    default void onRenderStart() {
    }

    void onSeekStart();

    void onSeekComplete();

    void onProgressUpdate(@FloatRange(from = 0f, to = 1f) float percent);

    void onMuteChanged(boolean mute);

    void onBufferingUpdate(@FloatRange(from = 0f, to = 1f) float percent);

    void onError();

    void onPaused();

    void onResumed();

    void onStarted();

    void onStopped();
}
