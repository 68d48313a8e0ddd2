package com.welvavan.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.logger.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts [start, start + duration) (microseconds) out of a video into an mp4 file with Android's
 * MediaExtractor and MediaMuxer. The cut starts at the key frame at or before start. Streams are
 * copied; the re-encode flag and bit rate are kept for the log, and a stream the mp4 muxer does
 * not take makes the transcode fail.
 */
public class FFTranscoder {
    private static final String TAG = "FFTranscoder";

    private final String srcPath;
    private final String dstPath;
    private long start;
    private long duration = -1;
    private boolean reencode;
    private long bitRate;

    public FFTranscoder(String srcPath, String dstPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public void setStart(long start) {
        this.start = Math.max(0, start);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setReencode(boolean reencode) {
        this.reencode = reencode;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Starts the cut on a worker thread; the callback gets the result on the main thread. False when
     * the source is missing.
     */
    public boolean transcode(final TranscodeCallback callback) {
        if (srcPath == null || dstPath == null || !new File(srcPath).isFile()) {
            return false;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = remux();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }, TAG).start();
        return true;
    }

    private boolean remux() {
        Logger.d(TAG, "cut %s from %d for %d (reencode %s, bit rate %d)", srcPath, start, duration, reencode, bitRate);
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] outTracks = new int[trackCount];
            int maxSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    outTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            muxer.start();
            started = true;
            extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstTime = -1;
            long end = duration > 0 ? start + duration : Long.MAX_VALUE;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size < 0 || time < 0) {
                    break;
                }
                if (time < end) {
                    if (firstTime < 0) {
                        firstTime = time;
                    }
                    int track = outTracks[extractor.getSampleTrackIndex()];
                    if (track >= 0) {
                        info.set(0, size, Math.max(0, time - firstTime), toBufferFlags(extractor.getSampleFlags()));
                        muxer.writeSampleData(track, buffer, info);
                    }
                }
                if (!extractor.advance()) {
                    break;
                }
            }
            return firstTime >= 0;
        } catch (Exception e) {
            Logger.e(TAG, "cut failed", e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    Logger.e(TAG, "muxer close failed", e);
                }
            }
        }
    }

    private static int toBufferFlags(int sampleFlags) {
        return (sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
    }

    public interface TranscodeCallback {
        void onResult(boolean succeed);
    }
}
