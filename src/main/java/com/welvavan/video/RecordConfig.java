/*
 * Holds static recording settings: video size and frame rate, three quality levels, bit rates and
 * audio defaults. MAX_DURATION_MS, which is 60 * 1000 = one minute, and recordStartTime are
 * mutable statics, so every user of the class reads and writes the same values.
 */
package com.welvavan.video;

import com.welvavan.video.base.SampleFormat;

/**
 * Recorder config
 */
public class RecordConfig {
    public static final int VIDEO_WIDTH = 320;
    public static final int VIDEO_HEIGHT = 180;
    public static final int VIDEO_FRAME_RATE = 30;
    public static final int QUALITY_HIGH = 17;
    public static final int QUALITY_MEDIUM = 23;
    public static final int QUALITY_LOW = 28;

    public static final int VIDEO_BIT_RATE = 10_000_000;

    public static final int DEFAULT_SAMPLE_RATE = 48000;
    public static final int DEFAULT_CHANNELS = 1;
    public static final int AUDIO_BIT_RATE = 5000;

    public static long MAX_DURATION_MS = 60 * 1000;

    public static long recordStartTime = 0;
    public static final SampleFormat DEFAULT_SAMPLE_FORMAT = SampleFormat.S16;
}
