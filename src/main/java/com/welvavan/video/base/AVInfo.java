package com.welvavan.video.base;

import java.util.Arrays;

/**
 * What a video file holds: duration in microseconds, display size, video frames (in decode order)
 * and which of them are key frames (1-based indices), and whether its codecs need a transcode.
 */
public class AVInfo {
    long duration;
    int width;
    int height;
    int frameCount;
    int[] keyFrameIndices = new int[0];
    long[] frameTimes = new long[0];
    boolean needsTranscode;
    String videoMime;
    String audioMime;

    public AVInfo(long duration, int width, int height, String videoMime, String audioMime, long[] frameTimes,
            int[] keyFrameIndices) {
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.videoMime = videoMime;
        this.audioMime = audioMime;
        this.frameTimes = frameTimes;
        this.frameCount = frameTimes.length;
        this.keyFrameIndices = keyFrameIndices;
        // Posts take H.264 video with AAC (or no) audio; anything else is transcoded first.
        this.needsTranscode = !"video/avc".equals(videoMime)
                || (audioMime != null && !"audio/mp4a-latm".equals(audioMime));
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int[] getKeyFrameIndices() {
        return keyFrameIndices;
    }

    /** Presentation time in microseconds of the 1-based frame index, or -1 when there is none. */
    public long getFrameTime(int index) {
        return index >= 1 && index <= frameTimes.length ? frameTimes[index - 1] : -1;
    }

    public boolean needsTranscode() {
        return needsTranscode;
    }

    @Override
    public String toString() {
        return "AVInfo{duration=" + duration + ", size=" + width + "x" + height + ", frames=" + frameCount
                + ", keyFrames=" + Arrays.toString(keyFrameIndices) + ", video=" + videoMime + ", audio=" + audioMime
                + ", needsTranscode=" + needsTranscode + "}";
    }
}
