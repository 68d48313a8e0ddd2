/*
 * Captures microphone PCM on one background thread and passes each chunk to an optional callback
 * and an optional FFRecorder. The rate, sample format and channel setters must be called before
 * start, startRecordingToFile or startRecording. Each of those goes through initAndStart, which
 * builds an AudioRecord, binds a handler to the caller's looper and submits recordLoop to the
 * executor. The loop reads fixed-size chunks until stop clears the running flag or a later start
 * replaces the audioRecord field. It then stops the file recorder if that is still running and
 * releases its own AudioRecord.
 */
package com.welvavan.video;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.welvavan.video.base.AudioCodec;
import com.welvavan.video.base.SampleFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    private static final int DEFAULT_SAMPLE_RATE = 48000;
    private static final int DEFAULT_CHANNELS = 1;

    private static final SampleFormat DEFAULT_SAMPLE_FORMAT = SampleFormat.S16;

    private SampleFormat sampleFormat = DEFAULT_SAMPLE_FORMAT;

    private AudioRecord audioRecord;

    private int bufferSize;

    private int mSampleRate = DEFAULT_SAMPLE_RATE;

    private int channels = DEFAULT_CHANNELS;

    private AudioDataCallback callback;

    private FFRecorder recorder;

    /**
     * Being single-threaded, a later start's loop waits behind the current one, which exits once
     * the audioRecord field has been replaced.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile because stop writes it on the caller's thread while recordLoop reads it on the
     * executor thread.
     */
    private volatile boolean running = false;

    private Handler mHandler;

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleFormat(SampleFormat format) {
        this.sampleFormat = format;
    }

    public SampleFormat getSampleFormat() {
        return sampleFormat;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getChannels() {
        return this.channels;
    }

    public void setCallback(AudioDataCallback recordCallback) {
        this.callback = recordCallback;
    }

    /**
     * start audio recording.
     */
    public boolean start() {
        return initAndStart();
    }

    /**
     * start to record pcm to the file.
     */
    public boolean startRecordingToFile(String dstFile) {
        recorder = new FFRecorder(dstFile);
        // Only a name ending in "mp3" selects MP3; any other name keeps the codec FFRecorder was
        // created with.
        if (dstFile.endsWith("mp3")) {
            recorder.setAudioCodec(AudioCodec.MP3);
        }
        return initAndStart();
    }

    public boolean startRecording(FFRecorder recorder){
        this.recorder = recorder;
        return initAndStart();
    }

    private boolean initAndStart() {
        // Any channel count other than 1 selects the stereo input layout.
        final int channelConfig = (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);

        try {
            bufferSize = computeBufferSize(channelConfig, sampleFormat);
            // The record's own buffer is at least the platform's minimum; each read still takes
            // bufferSize bytes.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig, sampleFormat.toPcmFormat(),
                    Math.max(bufferSize, AudioRecord.getMinBufferSize(mSampleRate, channelConfig, sampleFormat.toPcmFormat())));
        } catch (Exception e) {
            Log.e(TAG, "init AudioRecord exception: " + e.getLocalizedMessage());
            return false;
        }

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "cannot init AudioRecord");
            return false;
        }

        // Callbacks are posted to the looper of the thread that called start, or to the main
        // looper when that thread has none, not the recording thread.
        mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        // The loop works on this start's AudioRecord and recorder, not on those of a later start.
        final AudioRecord record = audioRecord;
        final FFRecorder fileRecorder = recorder;
        if (recorder != null) {
            recorder.setAudioFormat(sampleFormat, mSampleRate, channels);
            // With a recorder, the loop is submitted only when its init succeeds; otherwise
            // running stays false and start reports failure.
            running = recorder.init();
            if (running) {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        recordLoop(record, fileRecorder);
                    }
                });
            }
        } else {

            // Without a recorder the loop always starts, and chunks go only to the callback, if
            // one is set.
            running = true;
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    recordLoop(record, fileRecorder);
                }
            });
        }

        return running;
    }

    /**
     * Returns the bytes per read as 1024 frames times the channel factor times the bytes per
     * sample, so stereo S16 gives 1024*2*2 = 4096 and mono S16 gives 2048; a layout or format not
     * listed contributes a factor of 1.
     */
    private static int computeBufferSize(int channelLayout, SampleFormat sampleFormat) {
        int bufferSize = 1024;
        switch (channelLayout) {
            case AudioFormat.CHANNEL_IN_MONO:
                bufferSize *= 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                bufferSize *= 2;
                break;
        }

        switch (sampleFormat) {
            case S8:
                bufferSize *= 1;
                break;
            case S16:
                bufferSize *= 2;
                break;
            case FLOAT:
                bufferSize *= 4;
                break;
        }

        return bufferSize;
    }

    private void recordLoop(AudioRecord audioRecord, FFRecorder recorder) {
        // Audio priority helps the loop keep draining the record buffer before it overflows.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }

        ByteBuffer tmpBuffer = ByteBuffer.allocate(bufferSize);
        audioRecord.startRecording();
        Log.d(TAG, "AudioRecorder started");

        // A later start replaces the field and so ends this loop, even before it sees the flag
        // cleared by stop.
        while (running && audioRecord == this.audioRecord) {
            int readBytes = audioRecord.read(tmpBuffer.array(), 0, bufferSize);
            // A read of zero or a negative error code is skipped and the loop reads again, and
            // nothing is copied when there is neither a callback nor a recorder.
            if (readBytes > 0 && (callback != null || recorder != null)) {
                // A new array is made for each chunk because the callback runs later on the
                // handler's thread, while tmpBuffer is overwritten by the next read.
                final byte[] data = new byte[readBytes];
                tmpBuffer.position(0);
                tmpBuffer.limit(readBytes);
                tmpBuffer.get(data, 0, readBytes);

                if (callback != null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onAudioData(data);
                        }
                    });
                }
                if (recorder != null) {
                    recorder.writeAudioData(data);
                }
            }
        }

        // The recorder is stopped only when it has started and has not already been stopped
        // elsewhere.
        if (recorder != null && !recorder.isStopped() && recorder.isStarted()) {
            recorder.stop();
        }
        release(audioRecord);
        Log.d(TAG, "AudioRecorder finished");
    }

    public void stop() {
        // This only clears the flag and returns at once. The loop finishes its current read, then
        // stops the recorder and releases the AudioRecord on the executor thread.
        running = false;
    }

    private void release(AudioRecord audioRecord) {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    public interface AudioDataCallback {
        void onAudioData(byte[] audioData);
    }

}
