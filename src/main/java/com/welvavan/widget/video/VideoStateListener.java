package com.welvavan.widget.video;

import android.support.annotation.FloatRange;

/**
 * Player state callbacks. Volume and buffering values are fractions from 0 to 1, not percentages.
 */
public interface VideoStateListener {
    void onIdle();

    void onPreparing();

    void onPrepared();

    void onSeekComplete();

    void onCompletion();

    void onVideoSizeChanged();

    void onRenderStart();

    void onReleased();

    void onReset();

    void onVolumeChanged(@FloatRange(from = 0f, to = 1f) float volume);

    void onMuteChanged(boolean mute);

    void onBufferingUpdate(@FloatRange(from = 0f, to = 1f) float percent);

    void onError();

    void onPaused();

    void onResumed();

    void onStarted();

    void onStopped();
}
