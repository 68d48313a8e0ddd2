package com.welvavan.video.base;

/**
 * Audio codecs a recording can be written in.
 */
public enum AudioCodec {
    AAC,
    MP3
}
