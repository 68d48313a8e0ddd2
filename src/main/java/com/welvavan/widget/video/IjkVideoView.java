/*
 * A FrameLayout that stacks a black backdrop, a poster image and a texture render view, with an
 * optional controller on top, and drives an HlxMediaPlayer through them. Playback needs both a
 * prepared player and a live render surface, so surfaceBindPending records that a bind is still
 * owed, and whichever of prepareAsync, the prepared listener or onSurfaceCreated finds both ready
 * binds the player to the surface. The first rendered frame hides poster and backdrop and applies
 * any seek stored before playback. Losing the surface or detaching from the window calls
 * release(), which replaces mediaPlayer with a fresh instance, so listeners and the controller are
 * tied to whichever player was current when they were set.
 */
package com.welvavan.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvavan.framework.Size;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.resource.R;
import com.welvavan.widget.video.controller.BaseVideoController;
import com.welvavan.widget.video.renderer.RenderView;
import com.welvavan.widget.video.renderer.TextureRenderView;

import java.io.FileDescriptor;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    // render
    private RenderView renderView;
    /**
     * Set by onSurfaceCreated and onSurfaceChanged, and nulled by resetPlayback; non-null means a
     * bind can happen at once instead of being deferred.
     */
    private RenderView.RenderSurface surfaceHolder;
    private SurfaceCallback surfaceCallback;
    /**
     * WRAP_CONTENT only shapes the render view's layout params in init; applyVideoSize later
     * updates these fields but not those params.
     */
    private int videoWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int videoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private PaintView posterView;
    private View blackBackground;
    /**
     * True until start() succeeds or the first frame renders, and set back to true when the
     * surface is destroyed; setVisibility reads it to decide whether poster and backdrop reappear.
     */
    private boolean showPoster = true;

    /**
     * Position in milliseconds stored by seekTo before playback and applied on the first
     * rendering-start info; 0 means nothing is pending, so a deferred seek to 0 is dropped.
     */
    private long seekWhenPrepared = 0L;
    /**
     * Starts true so the first surface created binds the player even if prepareAsync has not run
     * yet.
     */
    private boolean surfaceBindPending = true;
    private boolean delayReleaseOnDetach = false;

    private BaseVideoController mediaController;

    private HlxMediaPlayer mediaPlayer;

    public IjkVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        blackBackground = new View(context);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blackBackground.setLayoutParams(backgroundParams);
        blackBackground.setBackgroundColor(0xFF000000);

        posterView = new PaintView(context, attrs);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        posterView.setLayoutParams(bgParams);
        posterView.setPlaceHolderResId(R.drawable.shape_black_rect);

        renderView = new TextureRenderView(context);
        FrameLayout.LayoutParams renderLayoutParams = new FrameLayout.LayoutParams(
                videoWidth, videoHeight, Gravity.CENTER);
        View realRenderView = renderView.getView();
        realRenderView.setLayoutParams(renderLayoutParams);
        surfaceCallback = new SurfaceCallback();
        renderView.addCallback2(surfaceCallback);

        // Insertion order is the z-order: backdrop at the bottom, poster above it, render view on
        // top, and a controller added later covers all three.
        addView(blackBackground);
        addView(posterView);
        addView(realRenderView);

        setupPlayer();
    }

    public void setDelayReleaseOnDetach(boolean isDelayedReleaseWhenDetached) {
        delayReleaseOnDetach = isDelayedReleaseWhenDetached;
    }

    /**
     * Builds a new player and attaches the two internal listeners; release() calls this again, so
     * each replacement player gets them too.
     */
    private void setupPlayer() {
        mediaPlayer = new HlxMediaPlayer();
        mediaPlayer.setUseMediaCodec(false);
        mediaPlayer.addPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // If the surface already exists but the bind has already happened, the else branch
                // leaves pending true, so a newly created surface binds again.
                if (surfaceBindPending && surfaceHolder != null) {
                    surfaceBindPending = false;
                    surfaceHolder.bindPlayer(mediaPlayer);
                } else {
                    surfaceBindPending = true;
                }
            }
        });
        mediaPlayer.addInfoListener(new PlayerInfoListener());
    }

    public HlxMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Only rebinds the surface; the prepared and info listeners from setupPlayer and the
     * controller's observer are not moved onto the given player.
     */
    public void setMediaPlayer(@NonNull HlxMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        if (surfaceHolder != null) {
            surfaceHolder.bindPlayer(mediaPlayer);
        }
    }

    /**
     * Controller and render view follow the requested visibility, but poster and backdrop return
     * only while showPoster holds; for example after start() a call with VISIBLE keeps the poster
     * GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mediaController != null) {
            mediaController.setVisibility(visibility);
        }

        renderView.getView().setVisibility(visibility);
        if (showPoster && visibility == View.VISIBLE) {
            posterView.setVisibility(View.VISIBLE);
            blackBackground.setVisibility(View.VISIBLE);
        } else {
            posterView.setVisibility(View.GONE);
            blackBackground.setVisibility(View.GONE);
        }
    }

    /**
     * With the delay, release runs 500 ms later through View.postDelayed, which the mHandler
     * clearing in detachSurface does not cancel.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (delayReleaseOnDetach) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    detachSurface();
                }
            }, 500);
        } else {
            detachSurface();
        }
    }

    /**
     * The surface callback is removed before release so a later surface destruction does not run
     * resetPlayback and release a second time; it is only added in init, so this view stops
     * receiving surface events afterwards.
     */
    private void detachSurface() {
        renderView.removeCallback(surfaceCallback);
        // remove callbacks
        mHandler.removeCallbacksAndMessages(null);
        release();
    }

    /**
     * Makes the render view visible so its surface can be created; without a surface yet, the bind
     * is left to onSurfaceCreated.
     */
    public void prepareAsync() {
        renderView.getView().setVisibility(View.VISIBLE);
        if (surfaceHolder != null) {
            surfaceBindPending = false;
            surfaceHolder.bindPlayer(mediaPlayer);
        } else {
            // wait until surface is created
            surfaceBindPending = true;
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Ignored unless the player reports prepared or later; on success the poster is no longer
     * restored by setVisibility.
     */
    public void start() {
        if (canStart()) {
            mediaPlayer.start();
            showPoster = false;
        }
    }

    /**
     * Before playback the position is only stored, for example seekTo(5000) keeps 5000 until the
     * first frame renders, then seeks there and resets the field to 0.
     */
    public void seekTo(long millisec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(millisec);
        } else {
            seekWhenPrepared = millisec;
        }
    }

    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void resume() {
        if (canResume()) {
            mediaPlayer.resume();
        }
    }

    /**
     * Unlike pause and resume, calls the player with no state check.
     */
    public void stop() {
        mediaPlayer.stop();
    }

    /**
     * Resets and releases the current player, drops any pending seek, then creates a new player;
     * anything registered through the setters or setMediaController stays on the released
     * instance.
     */
    public void release() {
        mediaPlayer.reset();
        mediaPlayer.release();
        mHandler.removeCallbacksAndMessages(null);
        seekWhenPrepared = 0L;

        setupPlayer();
    }

    public void setDataSource(FileDescriptor fd) {
        mediaPlayer.setDataSource(fd);
    }

    public void setDataSource(String path) {
        mediaPlayer.setDataSource(path);
    }

    public void setDataSourceUri(Uri uri) {
        mediaPlayer.setDataSource(getContext(), uri);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mediaPlayer.addPreparedListener(listener);
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mediaPlayer.addSeekCompleteListener(listener);
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mediaPlayer.addBufferingListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mediaPlayer.addCompletionListener(listener);
    }

    public void setVideoListener(PlayerErrorListener listener) {
        mediaPlayer.addErrorListener(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mediaPlayer.addInfoListener(listener);
    }

    /**
     * The previous controller is unhooked from the player and removed from the layout first; null
     * just removes it. The new one is added last, so it sits above the render view.
     */
    public void setMediaController(BaseVideoController videoController) {
        if (mediaController != null) {
            mediaPlayer.removeObserver(mediaController);
            removeView(mediaController);
        }

        mediaController = videoController;
        if (videoController != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mediaController.setLayoutParams(params);
            addView(mediaController);
            mediaPlayer.addObserver(videoController);
            videoController.setMediaPlayer(mediaPlayer);
        }
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    public void setMuted(boolean mute) {
        mediaPlayer.setMuted(mute);
    }

    public boolean isMuted() {
        return mediaPlayer.isMuted();
    }

    public void setVideoSize(@NonNull Size size) {
        applyVideoSize(size.width, size.height);
    }

    /**
     * Only the renderer is told the new size; the stored fields are not applied to any layout
     * params afterwards.
     */
    public void applyVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        renderView.setVideoSize(width, height);
    }

    public void setStartOnPrepared(boolean startOnPrepared) {
        mediaPlayer.setStartOnPrepared(startOnPrepared);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setPosterDrawable(Drawable background) {
        posterView.setImageDrawable(background);
    }

    public void setPosterUri(Uri uri) {
        posterView.setUri(uri).applyScaleType(ImageView.ScaleType.CENTER_CROP).loadImage();
    }

    public void setPosterBitmap(Bitmap bitmap) {
        posterView.setImageBitmap(bitmap);
    }

    public void setPosterResource(int resId) {
        posterView.setImageResource(resId);
    }

    /**
     * Changes only the poster's visibility, not showPoster or the backdrop.
     */
    public void showPoster() {
        posterView.setVisibility(View.VISIBLE);
    }

    public void hidePoster() {
        posterView.setVisibility(View.GONE);
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public HlxMediaPlayer.State getState() {
        return mediaPlayer.getState();
    }

    /**
     * Delegates to hasStarted, so seekTo and pause treat any state before that as not playing.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer.hasStarted();
    }

    public boolean isBuffering() {
        return mediaPlayer.isPreparing();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mediaPlayer.isPaused();
    }

    public boolean canPause() {
        return mediaPlayer.isPlaying();
    }

    public boolean canStart() {
        return mediaPlayer.isPreparedOrLater();
    }

    public boolean canResume() {
        return mediaPlayer.canResume();
    }

    /**
     * Reacts only to the rendering-start info and returns true just for that case, false for every
     * other code.
     */
    private class PlayerInfoListener implements IMediaPlayer.OnInfoListener {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            boolean result = false;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    // The first frame replaces the poster, so poster and backdrop are hidden and
                    // the stored seek is applied here rather than on prepare.
                    showPoster = false;
                    renderView.getView().setVisibility(View.VISIBLE);
                    posterView.setVisibility(View.GONE);
                    blackBackground.setVisibility(View.GONE);

                    if (seekWhenPrepared != 0) {
                        mediaPlayer.seekTo(seekWhenPrepared);
                        seekWhenPrepared = 0;
                    }
                    result = true;
                    break;
            }
            return result;
        }
    }

    private class SurfaceCallback implements RenderView.RenderCallback {

        @Override
        public void onSurfaceCreated(@NonNull RenderView.RenderSurface holder, int width, int height) {
            surfaceHolder = holder;
            if (surfaceBindPending) {
                surfaceBindPending = false;
                holder.bindPlayer(mediaPlayer);
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull RenderView.RenderSurface holder, int format, int width, int height) {
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.RenderSurface holder) {
            if (delayReleaseOnDetach) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetPlayback();
                    }
                }, 500);
            } else {
                resetPlayback();
            }
        }

        /**
         * Restores the pre-playback look and releases, so the next play needs a new data source
         * and prepareAsync on the fresh player.
         */
        private void resetPlayback() {
            surfaceHolder = null;
            posterView.setVisibility(View.VISIBLE);
            blackBackground.setVisibility(View.VISIBLE);
            showPoster = true;
            release();
        }
    }
}
