package com.welvavan.video.base;

import android.media.AudioFormat;

/**
 * PCM sample formats the recorder reads from the microphone.
 */
public enum SampleFormat {
    S8(AudioFormat.ENCODING_PCM_8BIT),
    S16(AudioFormat.ENCODING_PCM_16BIT),
    FLOAT(AudioFormat.ENCODING_PCM_FLOAT);

    private final int pcmFormat;

    SampleFormat(int pcmFormat) {
        this.pcmFormat = pcmFormat;
    }

    /** The AudioFormat encoding constant for AudioRecord. */
    public int toPcmFormat() {
        return pcmFormat;
    }
}
