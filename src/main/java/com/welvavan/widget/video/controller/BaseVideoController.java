package com.welvavan.widget.video.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvavan.widget.video.HlxMediaPlayer;
import com.welvavan.widget.video.VideoStateListener;
import com.welvavan.widget.video.timebar.DefaultTimeBar;

/**
 * Base of the video controls laid over a player. It follows the player's state (as its observer),
 * hides the controls 3 s after playback (re)starts, and turns gestures into actions: a tap shows or
 * hides the controls, a horizontal drag seeks (previewed while dragging, applied on release), a
 * vertical drag sets the volume on the right half and the screen brightness on the left half.
 */
public abstract class BaseVideoController extends FrameLayout implements VideoStateListener
{
	private static final int HIDE_DELAY_MS = 3000;
	private static final int TAP_MAX_MS = 200;
	protected HlxMediaPlayer videoPlayer;
	protected boolean fullScreen;
	private boolean showing = true;
	private PlayerStateCallback playerStateCallback;
	private final int touchSlop;
	private float downX;
	private float downY;
	private long downTime;
	private TouchType touchType = TouchType.NONE;
	private long seekStartPosition;
	private long pendingSeek = -1;
	private float startVolume;
	private float startBrightness;
	private final Runnable hideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			hide();
		}
	};

	public BaseVideoController(Context context)
	{
		this(context, null);
	}

	public BaseVideoController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMediaPlayer(HlxMediaPlayer player)
	{
		videoPlayer = player;
	}

	/** Told the player's state when playback completes. */
	public void setPlayerStateCallback(PlayerStateCallback callback)
	{
		playerStateCallback = callback;
	}

	public void show()
	{
		showing = true;
		resetHideTimer();
	}

	public void hide()
	{
		showing = false;
		removeCallbacks(hideRunnable);
	}

	public boolean isShowing()
	{
		return showing;
	}

	/** Hides the controls 3 s from now if the video is playing. */
	public void resetHideTimer()
	{
		removeCallbacks(hideRunnable);
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			postDelayed(hideRunnable, HIDE_DELAY_MS);
		}
	}

	/** Pauses a playing video, or resumes / starts one that is not playing. */
	public void togglePlay()
	{
		if (videoPlayer == null) {
			return;
		}
		if (videoPlayer.isPlaying()) {
			videoPlayer.pause();
		} else if (videoPlayer.canResume()) {
			videoPlayer.resume();
		} else if (videoPlayer.isPreparedOrLater()) {
			videoPlayer.start();
		}
		resetHideTimer();
	}

	public void setFullScreen(boolean full)
	{
		fullScreen = full;
	}

	public boolean isFullScreen()
	{
		return fullScreen;
	}

	@Override
	public void onStarted()
	{
		resetHideTimer();
	}

	@Override
	public void onResumed()
	{
		resetHideTimer();
	}

	@Override
	public void onPaused()
	{
		removeCallbacks(hideRunnable);
	}

	@Override
	public void onCompleted()
	{
		removeCallbacks(hideRunnable);
		if (playerStateCallback != null && videoPlayer != null) {
			playerStateCallback.onCompletion(videoPlayer.getState());
		}
	}

	@Override
	public void onReleased()
	{
		removeCallbacks(hideRunnable);
	}

	@Override
	public void onSeekStart()
	{
		removeCallbacks(hideRunnable);
	}

	@Override
	public void onSeekComplete()
	{
		resetHideTimer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downTime = event.getEventTime();
				touchType = TouchType.NONE;
				pendingSeek = -1;
				seekStartPosition = videoPlayer == null ? 0 : videoPlayer.getCurrentPosition();
				startVolume = getVolume();
				startBrightness = getBrightness();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (touchType == TouchType.NONE && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop) {
					touchType = Math.abs(dx) > Math.abs(dy) ? TouchType.HORIZONTAL
							: downX > getWidth() / 2f ? TouchType.VOLUME : TouchType.BRIGHTNESS;
				}
				if (touchType != TouchType.NONE && getWidth() > 0 && getHeight() > 0) {
					onTouchMove(dx / getWidth(), -dy / getHeight(), touchType);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchUp(event.getEventTime() - downTime, touchType);
				return true;
			default:
				return true;
		}
	}

	/**
	 * A drag moved by these fractions of the view (y positive upwards): seeks, or sets the volume or
	 * brightness from where they were at the touch.
	 */
	protected void onTouchMove(float percentX, float percentY, TouchType type)
	{
		if (type == TouchType.HORIZONTAL) {
			seekHorizontally(percentX);
		} else if (type == TouchType.VOLUME) {
			float volume = Math.max(0f, Math.min(1f, startVolume + percentY));
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						Math.round(volume * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
			}
			onVolumeChanged(volume);
		} else if (type == TouchType.BRIGHTNESS && getContext() instanceof Activity) {
			float brightness = Math.max(0.01f, Math.min(1f, startBrightness + percentY));
			WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
			lp.screenBrightness = brightness;
			((Activity) getContext()).getWindow().setAttributes(lp);
			onBrightnessChanged(brightness);
		}
	}

	/** Previews a seek by this fraction of the duration from where the drag began. */
	protected void seekHorizontally(float percentX)
	{
		long duration = videoPlayer == null ? 0 : videoPlayer.getDuration();
		if (duration <= 0) {
			return;
		}
		pendingSeek = Math.max(0, Math.min(duration, seekStartPosition + (long) (percentX * duration)));
		onSeekPreview(pendingSeek / (float) duration, pendingSeek >= seekStartPosition);
	}

	/** The seek target while dragging, as a fraction of the duration. */
	protected void onSeekPreview(float fraction, boolean forward)
	{
		removeCallbacks(hideRunnable);
	}

	/** The new volume, a fraction of the maximum. */
	protected void onVolumeChanged(float percent)
	{
		removeCallbacks(hideRunnable);
	}

	/** The new screen brightness, 0..1. */
	protected void onBrightnessChanged(float percent)
	{
		removeCallbacks(hideRunnable);
	}

	/** The touch ended: a previewed horizontal seek is applied, a short touch shows or hides the controls. */
	protected void onTouchUp(long touchDuration, TouchType type)
	{
		if (type == TouchType.HORIZONTAL && pendingSeek >= 0 && videoPlayer != null) {
			videoPlayer.seekTo(pendingSeek);
		} else if (type != TouchType.VOLUME && type != TouchType.BRIGHTNESS && touchDuration <= TAP_MAX_MS && pendingSeek < 0) {
			if (showing) {
				hide();
			} else {
				show();
			}
			return;
		}
		pendingSeek = -1;
		resetHideTimer();
	}

	private float getVolume()
	{
		AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		int max = am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return max <= 0 ? 0f : am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
	}

	private float getBrightness()
	{
		if (getContext() instanceof Activity) {
			float b = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
			return b < 0 ? 0.5f : b;
		}
		return 0.5f;
	}

	/** A seek bar drag: the controls stay up, the target is previewed and seeked to on release. */
	protected class SeekBarListener implements DefaultTimeBar.OnScrubListener
	{
		@Override
		public void onScrubStart(DefaultTimeBar timeBar, long position)
		{
			removeCallbacks(hideRunnable);
		}

		@Override
		public void onScrubMove(DefaultTimeBar timeBar, long position)
		{
			long duration = videoPlayer == null ? 0 : videoPlayer.getDuration();
			if (duration > 0) {
				onSeekPreview(position / (float) duration, position >= videoPlayer.getCurrentPosition());
			}
		}

		@Override
		public void onScrubStop(DefaultTimeBar timeBar, long position, boolean canceled)
		{
			if (!canceled && videoPlayer != null) {
				videoPlayer.seekTo(position);
			}
			onTouchUp(Long.MAX_VALUE, TouchType.NONE);
		}
	}

	public interface PlayerStateCallback
	{
		void onCompletion(HlxMediaPlayer.State state);
	}
}
