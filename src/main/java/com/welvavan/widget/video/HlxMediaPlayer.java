/*
 * Wraps an IjkMediaPlayer and keeps its own State, because the native player does not expose one.
 * prepareAsync installs inner callback classes that update state, notify VideoStateListener
 * observers first, and then forward to raw listeners. The expected order is setDataSource, then
 * prepareAsync, then start, which can also be triggered automatically when startOnPrepared is set.
 * Seeks requested before playback are held and applied when rendering starts. While playback has
 * started, a main-looper Handler polls position every 50 ms and reports progress as a fraction.
 * Failures from wrapped calls go to error listeners with the state at the time, and then state
 * becomes ERROR.
 */
package com.welvavan.widget.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.welvavan.framework.base.utils.NativeLibUtils.NativeLibLoader;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 根据IjkMediaPlayer的生命周期予以封装的视频播放器
 */
public class HlxMediaPlayer {

    /**
     * 播放器状态
     */
    public enum State {
        /**
         * 初始状态，播放器刚创建时的状态, 可以setDataSource.
         */
        NONE,
        /**
         * 已经调用setDataSource，待准备, 可以prepareAsync.
         */
        IDLE,
        /**
         * 调用了prepareAsync异步准备，还未准备完成
         */
        PREPARING,
        /**
         * 准备完成
         */
        PREPARED,

        /**
         * 开始播放
         */
        PLAYING,

        /**
         * 暂停
         */
        PAUSED,
        /**
         * 播放器正在搜索中
         */
        SEEKING,

        /**
         * 播放结束
         */
        COMPLETED,

        /**
         * 播放器停止
         */
        STOPPED,
        /**
         * 播放器已重置
         */
        RESETED,
        /**
         * 调用了release方法，必须重新setDataSource才能使用
         */
        RELEASED,
        /**
         * 播放器发生异常
         */
        ERROR
    }

    private static final float MIN_VOLUME = 0.0f;
    private static final float MAX_VOLUME = 1.0f;

    /**
     * Period of the progress loop; each tick calls dispatchProgress once.
     */
    private static final long PROGRESS_INTERVAL_MS = 50;

    // 加载so库，出现异常时再尝试加载一次
    private IjkMediaPlayer mediaPlayer = new IjkMediaPlayer(new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            try {
                NativeLibLoader.loadLibrary(libName);
            } catch (Exception e) {
                NativeLibLoader.loadLibrary(libName);
            }
        }
    });

    private List<IMediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<>();
    private List<IMediaPlayer.OnSeekCompleteListener> seekCompleteListeners = new ArrayList<>();
    private List<IMediaPlayer.OnBufferingUpdateListener> bufferingListeners = new ArrayList<>();
    private List<IMediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
    private List<PlayerErrorListener> errorListeners = new ArrayList<>();
    private List<IMediaPlayer.OnInfoListener> infoListeners = new ArrayList<>();
    /**
     * All these lists are walked with for-each during callbacks, so a listener must not add or
     * remove entries on the same list from inside its callback.
     */
    private List<VideoStateListener> observers = new ArrayList<>();

    /**
     * Bound to the main looper so progress callbacks always run on the UI thread; it is used only
     * for the progress loop, which is why clearing all of its messages is enough to stop it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private State state = State.NONE;
    private boolean muted;
    private boolean startOnPrepared = false;

    /**
     * Zero means no seek is pending, so a deferred seek to position 0 cannot be recorded.
     */
    private long pendingSeekMsec = 0;

    /**
     * 搜索开始前的状态，搜索完成后恢复
     */
    private State stateBeforeSeek = State.PLAYING;

    /**
     * 设置准备过程是否可以立即开始播放
     */
    public void setStartOnPrepared(boolean value) {
        // Besides the native option, onPrepared checks this flag and calls start itself.
        startOnPrepared = value;
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", value ? 1 : 0);
    }

    /**
     * 设置使用mediacodec进行硬解
     */
    public void setUseMediaCodec(boolean useMediaCodec) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useMediaCodec ? 1 : 0);
    }

    /**
     * 异步开始准备
     */
    public void prepareAsync() {
        // The inner callbacks are installed here rather than at construction, so state tracking
        // and event forwarding work only after prepareAsync has been called.
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        mediaPlayer.setOnCompletionListener(new CompletionListener());
        mediaPlayer.setOnBufferingUpdateListener(new BufferingListener());
        mediaPlayer.setOnErrorListener(new ErrorListener());
        mediaPlayer.setOnInfoListener(new InfoListener());
        mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());

        // Observers hear onPreparing before the native call, so an immediate failure reaches them
        // as PREPARING followed by ERROR.
        this.state = State.PREPARING;
        for (VideoStateListener listener : observers) {
            listener.onPreparing();
        }
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /**
     * Error listeners get the state the failure happened in; state becomes ERROR only afterwards,
     * and observers are told last.
     */
    private void notifyError(Exception e) {
        for (PlayerErrorListener errorListener : errorListeners) {
            errorListener.onPlayerError(state, e);
        }
        this.state = State.ERROR;
        for (VideoStateListener observer : observers) {
            observer.onError();
        }
    }

    /**
     * 播放器开始播放
     */
    public void start() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            notifyError(e);
            return;
        }
        onStarted();
    }

    /**
     * Clears any earlier loop before starting a new one, so repeated starts never run two polling
     * chains at once.
     */
    private void onStarted() {
        this.state = State.PLAYING;
        for (VideoStateListener listener : observers) {
            listener.onStarted();
        }
        mHandler.removeCallbacksAndMessages(null);
        startProgressLoop();
    }

    /**
     * Reschedules itself only while hasStarted holds, so moving to ERROR, RESETED or RELEASED
     * stops the loop on its next tick without any explicit cancel.
     */
    private void startProgressLoop() {
        if (hasStarted()) {
            dispatchProgress();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startProgressLoop();
                }
            }, PROGRESS_INTERVAL_MS);
        }
    }

    /**
     * Reports only in PLAYING, so while paused or seeking the loop keeps running but stays silent;
     * a duration of 0 or less is skipped to avoid dividing by it.
     */
    private void dispatchProgress() {
        if (isPlaying()) {
            long current = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            if (duration <= 0) {
                return;
            }
            // For example, position 30000 with duration 120000 reports 0.25.
            float percent = 1.0f * current / duration;
            for (VideoStateListener listener : observers) {
                listener.onProgressUpdate(percent);
            }
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // canResume excludes SEEKING, PREPARED and earlier states, so resuming mid-seek or before
        // the first start reports an IllegalStateException instead of calling the player.
        if (!canResume()) {
            notifyError(new IllegalStateException("player can not resume, current state is: " + state.name()));
        } else {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                notifyError(e);
                return;
            }
            this.state = State.PLAYING;
            for (VideoStateListener listener : observers) {
                listener.onResumed();
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            notifyError(e);
            return;
        }
        this.state = State.PAUSED;
        for (VideoStateListener listener : observers) {
            listener.onPaused();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        try {
            mediaPlayer.stop();
            this.state = State.STOPPED;
            for (VideoStateListener listener : observers) {
                listener.onStopped();
            }
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /**
     * 重置播放器
     */
    public void reset() {
        // Sends no observer callback and leaves the handler alone; the progress loop ends on its
        // own because RESETED is outside hasStarted.
        mediaPlayer.reset();
        this.state = State.RESETED;
        // Drops any deferred seek so it is not applied to the next data source.
        pendingSeekMsec = 0;
    }

    /**
     * 释放播放器
     */
    public void release() {
        try {
            mediaPlayer.release();
            this.state = State.RELEASED;
            for (VideoStateListener listener : observers) {
                listener.onReleased();
            }
            // Runs only if release succeeded, after observers have been told.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /**
     * 搜索
     *
     * @param msec 毫秒
     */
    public void seekTo(long msec) {
        // Before playback has started, the position is only stored; InfoListener applies it at the
        // first render start.
        if (hasStarted()) {
            // A second seek while one is in progress must not overwrite the saved state with
            // SEEKING, or the state would stay SEEKING after completion.
            if (state != State.SEEKING) {
                stateBeforeSeek = state;
            }
            state = State.SEEKING;
            try {
                mediaPlayer.seekTo(msec);
                for (VideoStateListener listener : observers) {
                    listener.onSeekStart();
                }
            } catch (Exception e) {
                notifyError(e);
            }
        } else {
            pendingSeekMsec = msec;
        }
    }

    /**
     * @param observer 播放器状态观察者
     */
    public void addObserver(@NonNull VideoStateListener observer) {
        observers.add(observer);
    }

    public void removeObserver(@NonNull VideoStateListener observer) {
        observers.remove(observer);
    }

    /**
     * 设置数据源
     *
     * @param context 上下文
     * @param uri     指定uri数据源
     */
    public void setDataSource(Context context, Uri uri) {
        // The native call is made in every state; the wrapper moves to IDLE only when the current
        // state is one that allows a new source, otherwise it keeps its state.
        try {
            mediaPlayer.setDataSource(context, uri);
            if (canSetDataSource()) {
                state = State.IDLE;
            }
        } catch (IOException e) {
            notifyError(e);
        }
    }

    /**
     * 设置数据源
     *
     * @param path 指定本地路径或者网络url地址
     */
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            if (canSetDataSource()) {
                state = State.IDLE;
            }
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /**
     * 设置数据源
     *
     * @param fd 文件路径句柄
     */
    public void setDataSource(FileDescriptor fd) {
        try {
            mediaPlayer.setDataSource(fd);
            if (canSetDataSource()) {
                state = State.IDLE;
            }
        } catch (IOException e) {
            notifyError(e);
        }
    }

    /**
     * @param listener 可以开始播放监听
     */
    public void addPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListeners.add(listener);
    }

    /**
     * @param listener 搜索完成监听
     */
    public void addSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListeners.add(listener);
    }

    /**
     * @param listener 缓存监听
     */
    public void addBufferingListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListeners.add(listener);
    }

    /**
     * @param listener 播放完成监听
     */
    public void addCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    /**
     * @param listener 错误监听
     */
    public void addErrorListener(PlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * @param listener 播放器信息监听
     */
    public void addInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListeners.add(listener);
    }

    /**
     * 设置静音
     *
     * @param mute 是否设置静音
     */
    public void setMuted(boolean mute) {
        // Uses full volume or silence on both channels; observers are notified even if the value
        // did not change.
        muted = mute;
        if (muted) {
            mediaPlayer.setVolume(MIN_VOLUME, MIN_VOLUME);
        } else {
            mediaPlayer.setVolume(MAX_VOLUME, MAX_VOLUME);
        }
        for (VideoStateListener listener : observers) {
            listener.onMuteChanged(mute);
        }
    }

    /**
     * @return 当前静音状态
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * @param looping 循环播放
     */
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /**
     * @return 是否循环播放
     */
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    /**
     * @param screenOn 是否在播放是长亮屏幕
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * @return 返回视频的宽度
     */
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    /**
     * @return 返回视频的高度
     */
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /**
     * @return 返回当前的进度, 单位毫秒
     */
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * @return 返回播放时间长度
     */
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    /**
     * @return 返回状态
     */
    public State getState() {
        return state;
    }

    /**
     * @return 是否已经开始播放，包括播放、暂停、搜索、停止、播放结束状态
     */
    public boolean hasStarted() {
        // Includes SEEKING, which is what keeps the progress loop alive and lets a second seek go
        // through during a seek.
        return EnumSet.of(
            State.PLAYING, State.PAUSED, State.SEEKING, State.STOPPED, State.COMPLETED).contains(state);
    }

    /**
     * @return 是否正在异步准备
     */
    public boolean isPreparing() {
        return state == State.PREPARING;
    }

    /**
     * @return 是否在播放中
     */
    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    /**
     * @return 播放是否已经暂停
     */
    public boolean isPaused() {
        return state == State.PAUSED;
    }

    /**
     * @return 是否可以设置数据源
     */
    public boolean canSetDataSource() {
        return EnumSet.of(
            State.NONE, State.RESETED, State.RELEASED, State.ERROR).contains(state);
    }

    /**
     * @return 是否已设置数据源、等待准备
     */
    public boolean isIdle() {
        return state == State.IDLE;
    }

    /**
     * @return 是否已经处于可播放状态，包括准备完成、播放、暂停、停止、播放结束状态
     */
    public boolean isPreparedOrLater() {
        // Unlike hasStarted, this includes PREPARED but excludes SEEKING.
        return EnumSet.of(
            State.PREPARED, State.PLAYING, State.PAUSED, State.STOPPED, State.COMPLETED).contains(state);
    }

    /**
     * @return 是否可以恢复播放
     */
    public boolean canResume() {
        return EnumSet.of(
            State.PLAYING, State.PAUSED, State.STOPPED, State.COMPLETED).contains(state);
    }

    private class PreparedListener implements IMediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Observers are told before raw listeners, and auto-start runs after both, so everyone
            // sees PREPARED before PLAYING.
            state = State.PREPARED;
            for (VideoStateListener listener : observers) {
                listener.onPrepared();
            }
            for (IMediaPlayer.OnPreparedListener listener : preparedListeners) {
                listener.onPrepared(mp);
            }
            if (startOnPrepared) {
                start();
            }
        }
    }

    private class SeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // Restores the saved state only if nothing else (such as an error) changed it during
            // the seek.
            if (state == State.SEEKING) {
                state = stateBeforeSeek;
            }
            for (VideoStateListener listener : observers) {
                listener.onSeekComplete();
            }
            for (IMediaPlayer.OnSeekCompleteListener listener : seekCompleteListeners) {
                listener.onSeekComplete(mp);
            }
        }
    }

    private class BufferingListener implements IMediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // The native player reports 0 to 100; observers get a fraction, and anything from 95
            // upward counts as fully buffered, so 96 becomes 1.0, while raw listeners still get
            // the original integer.
            float fPercent = 1.0f * percent / 100;
            // 接近缓冲完成时视为全部缓冲
            if (fPercent >= 0.95) {
                fPercent = 1.0f;
            }
            for (VideoStateListener listener : observers) {
                listener.onBufferingUpdate(fPercent);
            }
            for (IMediaPlayer.OnBufferingUpdateListener listener : bufferingListeners) {
                listener.onBufferingUpdate(mp, percent);
            }
        }
    }

    private class CompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            state = State.COMPLETED;
            for (VideoStateListener listener : observers) {
                listener.onCompleted();
            }
            for (IMediaPlayer.OnCompletionListener listener : completionListeners) {
                listener.onCompletion(mp);
            }
        }
    }

    /**
     * A new exception carrying what and extra is built for each error listener; returning true
     * tells the player the error was handled.
     */
    private class ErrorListener implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            for (PlayerErrorListener errorListener : errorListeners) {
                IjkPlayerException exception = new IjkPlayerException(what + ", " + extra);
                errorListener.onPlayerError(state, exception);
            }
            state = State.ERROR;
            for (VideoStateListener listener : observers) {
                listener.onError();
            }
            return true;
        }
    }

    private class InfoListener implements IMediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // True when one of the three handled codes matched; any raw listener returning true
            // also makes the result true.
            boolean retVal = true;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    // Rendering can begin without start being called here, for example through the
                    // start-on-prepared option, so state and the progress loop are brought to
                    // PLAYING at that point.
                    if (state == State.PREPARED) {
                        onStarted();
                    }
                    // Runs after onStarted so seekTo sees a started state and seeks immediately
                    // instead of storing the position again.
                    if (pendingSeekMsec != 0) {
                        seekTo(pendingSeekMsec);
                        pendingSeekMsec = 0;
                    }
                    for (VideoStateListener listener : observers) {
                        listener.onRenderStart();
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    for (VideoStateListener listener : observers) {
                        listener.onBufferingStart();
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    for (VideoStateListener listener : observers) {
                        listener.onBufferingEnd();
                    }
                    break;
                default:
                    retVal = false;
                    break;
            }

            for (IMediaPlayer.OnInfoListener listener : infoListeners) {
                retVal |= listener.onInfo(mp, what, extra);
            }
            return retVal;
        }
    }

}
