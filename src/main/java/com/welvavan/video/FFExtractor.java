package com.welvavan.video;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.welvavan.logger.Logger;
import com.welvavan.video.base.AVInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads stream facts and frames of a video file through Android's media framework. Times are in
 * microseconds, frame indices are 1-based.
 */
public class FFExtractor {
    private static final String TAG = "FFExtractor";

    private static String lastKey;
    private static AVInfo lastInfo;

    private FFExtractor() {
    }

    /** Never null: an unreadable file gives an empty info. */
    public static synchronized AVInfo getVideoInfo(String path) {
        // Kept for the last file (frames are taken one by one), as long as the file is unchanged.
        File file = new File(String.valueOf(path));
        String key = path + ":" + file.length() + ":" + file.lastModified();
        if (key.equals(lastKey) && lastInfo != null) {
            return lastInfo;
        }
        AVInfo info = readInfo(path);
        lastKey = key;
        lastInfo = info;
        return info;
    }

    private static AVInfo readInfo(String path) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        int width = 0;
        int height = 0;
        String videoMime = null;
        String audioMime = null;
        List<Long> times = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();
        try {
            retriever.setDataSource(path);
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                int w = width;
                width = height;
                height = w;
            }
            duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;

            extractor.setDataSource(path);
            int videoTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                    videoMime = mime;
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                    }
                } else if (mime.startsWith("audio/") && audioMime == null) {
                    audioMime = mime;
                }
            }
            if (videoTrack >= 0) {
                extractor.selectTrack(videoTrack);
                while (extractor.getSampleTime() >= 0) {
                    times.add(extractor.getSampleTime());
                    if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                        keys.add(times.size());
                    }
                    if (!extractor.advance()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "read video info failed: " + path, e);
        } finally {
            extractor.release();
            release(retriever);
        }
        long[] frameTimes = new long[times.size()];
        for (int i = 0; i < frameTimes.length; i++) {
            frameTimes[i] = times.get(i);
        }
        int[] keyIndices = new int[keys.size()];
        for (int i = 0; i < keyIndices.length; i++) {
            keyIndices[i] = keys.get(i);
        }
        return new AVInfo(duration, width, height, videoMime, audioMime, frameTimes, keyIndices);
    }

    /** The frame of the 1-based index, or null. */
    public static Bitmap extractFrame(String path, int index) {
        long time = getVideoInfo(path).getFrameTime(index);
        return time < 0 ? null : frameAt(path, time, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    public static Bitmap extractFrameAtTime(String path, long timeUs) {
        return frameAt(path, timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** The file's representative frame. */
    public static Bitmap extractThumbnail(String path) {
        return frameAt(path, -1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    private static Bitmap frameAt(String path, long timeUs, int option) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return timeUs < 0 ? retriever.getFrameAtTime() : retriever.getFrameAtTime(timeUs, option);
        } catch (Exception e) {
            Logger.e(TAG, "extract frame failed: " + path, e);
            return null;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // nothing left to free
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
