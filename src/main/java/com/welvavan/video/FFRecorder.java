package com.welvavan.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.welvavan.logger.Logger;
import com.welvavan.video.base.AudioCodec;
import com.welvavan.video.base.SampleFormat;

import java.nio.ByteBuffer;

/**
 * Encodes PCM audio into a file with Android's MediaCodec and MediaMuxer: AAC in an mp4 container.
 * Android has no MP3 encoder, so init fails when MP3 is asked for.
 */
public class FFRecorder {
    private static final String TAG = "FFRecorder";
    private static final long TIMEOUT_US = 10000;

    private final String dstPath;
    private AudioCodec audioCodec = AudioCodec.AAC;
    private SampleFormat sampleFormat = SampleFormat.S16;
    private int sampleRate = 44100;
    private int channels = 1;

    private MediaCodec encoder;
    private MediaMuxer muxer;
    private int track = -1;
    private long writtenFrames;
    private volatile boolean started;
    private volatile boolean stopped;

    public FFRecorder(String dstPath) {
        this.dstPath = dstPath;
    }

    public void setAudioCodec(AudioCodec codec) {
        this.audioCodec = codec;
    }

    public void setAudioFormat(SampleFormat format, int sampleRate, int channels) {
        this.sampleFormat = format;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public boolean init() {
        if (audioCodec != AudioCodec.AAC || sampleFormat != SampleFormat.S16) {
            Logger.w(TAG, "no encoder for %s / %s", audioCodec, sampleFormat);
            return false;
        }
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            encoder.start();
            started = true;
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "init recorder failed", e);
            releaseAll();
            return false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** 16-bit PCM, interleaved by channel. */
    public void writeAudioData(byte[] data) {
        if (!started || stopped) {
            return;
        }
        try {
            int offset = 0;
            while (offset < data.length) {
                int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = encoder.getInputBuffer(index);
                    int size = Math.min(input.remaining(), data.length - offset);
                    input.put(data, offset, size);
                    encoder.queueInputBuffer(index, 0, size, presentationTime(), 0);
                    writtenFrames += size / (2 * channels);
                    offset += size;
                }
                drain(false);
            }
        } catch (Exception e) {
            Logger.e(TAG, "write audio failed", e);
        }
    }

    public void stop() {
        if (!started || stopped) {
            return;
        }
        stopped = true;
        try {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                drain(false);
                index = encoder.dequeueInputBuffer(TIMEOUT_US);
            }
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, presentationTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(index >= 0);
        } catch (Exception e) {
            Logger.e(TAG, "stop recorder failed", e);
        }
        releaseAll();
    }

    private long presentationTime() {
        return writtenFrames * 1000000L / sampleRate;
    }

    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, output, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void releaseAll() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (Exception ignored) {
            // already released
        }
        try {
            if (muxer != null) {
                if (track >= 0) {
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (Exception ignored) {
            // already released
        }
        encoder = null;
        muxer = null;
    }
}
