/*
 * Shows and updates the player's on-screen controls. It inflates one layout, wires the play,
 * full-screen and mute buttons and a draggable seek bar, and reflects player callbacks in those
 * views. Start, pause, stop, prepare, seek, completion and error callbacks switch the play/pause
 * icon, and some of them call show(). Progress and buffering fractions are turned into
 * milliseconds and written to both time bars. Gestures raise seek, volume or brightness overlays,
 * which onTouchUp hides again, and full-screen changes are reported to an optional
 * IjkFullScreenListener.
 */
package com.welvavan.widget.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.widget.video.timebar.DefaultTimeBar;

public class IjkVideoController extends BaseVideoController implements View.OnClickListener {
    private ImageView playButton;

    private LinearLayout seekInfoLayout;
    private ImageView seekFlag;
    private TextView seekPositionText;
    private TextView seekDurationText;

    private LinearLayout volumeLayout;
    private ProgressBar volumeProgress;

    private LinearLayout brightnessLayout;
    private ProgressBar brightnessProgress;

    private RelativeLayout bottomBar;
    private DefaultTimeBar seekBar;
    /**
     * Display-only twin of seekBar. It is disabled in bindListeners and visible only while the
     * controls are hidden. Every position and buffer update is written to both bars, so switching
     * between them never shows a stale position.
     */
    private DefaultTimeBar progressBar;

    private TextView positionText;
    private TextView durationText;

    private ImageView fullScreenButton;
    private ImageView muteButton;

    /**
     * Null until setFullScreenListener is called; setFullScreen checks for null before notifying
     * it.
     */
    private IjkFullScreenListener fullScreenListener;

    public IjkVideoController(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflation must come first, because findViews looks up ids inside the inflated views; in
        // the other order every field would be null.
        LayoutInflater.from(context).inflate(R.layout.view_ijk_video_controller, this);

        findViews();
        bindListeners();
    }

    private void findViews() {
        playButton = (ImageView) findViewById(R.id.vctrl_iv_play);

        seekInfoLayout = (LinearLayout) findViewById(R.id.vctrl_ll_seek_info);
        seekFlag = (ImageView) findViewById(R.id.vctrl_iv_seek_flag);
        seekPositionText = (TextView) findViewById(R.id.vctrl_tv_seek_postion);
        seekDurationText = (TextView) findViewById(R.id.vctrl_tv_seek_duration);

        brightnessLayout = (LinearLayout) findViewById(R.id.vctrl_ll_brightness);
        brightnessProgress = (ProgressBar) findViewById(R.id.vctrl_pb_brightness);

        volumeLayout = (LinearLayout) findViewById(R.id.vctrl_ll_volume);
        volumeProgress = (ProgressBar) findViewById(R.id.vctrl_pb_volume);

        bottomBar = (RelativeLayout) findViewById(R.id.ijkvc_rl_bottom_bar);
        fullScreenButton = (ImageView) findViewById(R.id.ijkvc_iv_full_screen);
        muteButton = (ImageView) findViewById(R.id.ijkvc_iv_mute);

        positionText = (TextView) findViewById(R.id.ijkvc_tv_postion);
        durationText = (TextView) findViewById(R.id.ijkvc_tv_duration);

        seekBar = (DefaultTimeBar) findViewById(R.id.ijkvc_tb_seek_bar);
        progressBar = (DefaultTimeBar) findViewById(R.id.ijkvc_tb_progress_bar);
    }

    private void bindListeners() {
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        seekBar.addListener(new SeekBarListener());

        // The slim bar only mirrors playback, so disabling it keeps it from taking drags while the
        // full seek bar is hidden.
        progressBar.setEnabled(false);
    }

    /**
     * Sets the duration label from a caller-supplied length in milliseconds. Below one hour
     * (3,600,000 ms) the position label is also reset to zero time: 90,000 ms resets it, while
     * 3,600,000 ms or more leaves the current position text unchanged.
     */
    public void updateDuration(long ms) {
        if (ms < 3600000) {
            positionText.setText(VideoViewUtils.formatTime(0));
        }
        durationText.setText(VideoViewUtils.formatTime(ms));
    }

    public void setFullScreenListener(IjkFullScreenListener l) {
        fullScreenListener = l;
    }

    @Override
    public void setFullScreen(boolean full) {
        super.setFullScreen(full);

        // The listener is told before the icon changes. The icon then shows the action the next
        // click takes: quit while full, enter while not.
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenChanged(full);
        }
        fullScreenButton.setImageResource(full ? R.drawable.icon_video_play_quit_full_screen : R.drawable.icon_video_play_full_screen);
    }

    @Override
    protected void onTouchUp(long position, TouchType type) {
        super.onTouchUp(position, type);

        // A gesture of any type may have raised one of the three overlays, so all three are hidden
        // on release, not only the one matching type.
        seekInfoLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        brightnessLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onSeekPreview(float originPos, boolean forward) {
        super.onSeekPreview(originPos, forward);
        seekInfoLayout.setVisibility(View.VISIBLE);
        // originPos is a fraction of the duration; with a 200,000 ms video and originPos 0.5, the
        // overlay reads the time for 100,000 ms.
        seekPositionText.setText(VideoViewUtils.formatTime((long) (videoPlayer.getDuration() * originPos)));
        seekFlag.setImageResource(forward ? R.drawable.ic_video_seek_forward : R.drawable.ic_video_seek_backward);
    }

    @Override
    protected void onBrightnessChanged(float percent) {
        super.onBrightnessChanged(percent);
        brightnessLayout.setVisibility(View.VISIBLE);
        // The int cast truncates the scaled fraction, so 0.374 becomes 37.
        brightnessProgress.setProgress((int) (percent * 100));
    }

    @Override
    protected void onVolumeChanged(float percent) {
        super.onVolumeChanged(percent);

        volumeLayout.setVisibility(View.VISIBLE);
        volumeProgress.setProgress((int) (percent * 100));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vctrl_iv_play) {
            togglePlay();
        } else if (v.getId() == R.id.ijkvc_iv_full_screen) {
            // Negates the base class's current fullScreen flag and goes through setFullScreen, so
            // the listener and icon update as well.
            setFullScreen(!fullScreen);
        } else if (v.getId() == R.id.ijkvc_iv_mute) {
            // Only flips the player's mute state; the icon is changed in onMuteChanged, not here.
            videoPlayer.setMuted(!videoPlayer.isMuted());
        }
    }

    @Override
    public void show() {
        super.show();
        playButton.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        // Mirror of hide(): the play button and full bottom bar replace the slim progress bar.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void hide() {
        super.hide();
        playButton.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onProgressUpdate(float percent) {
        // Converts the played fraction to milliseconds, for example 0.25 of a 120,000 ms video is
        // 30,000 ms, and writes it to both bars and the position label.
        long ms = (long) (videoPlayer.getDuration() * percent);
        seekBar.setPosition(ms);
        progressBar.setPosition(ms);
        positionText.setText(VideoViewUtils.formatTime(ms));
    }

    @Override
    public void onBufferingUpdate(float percent) {
        long ms = (long) (videoPlayer.getDuration() * percent);
        seekBar.setBufferedPosition(ms);
        progressBar.setBufferedPosition(ms);
    }

    @Override
    public void onMuteChanged(boolean mute) {
        if (mute) {
            muteButton.setImageResource(R.drawable.ic_video_mute);
        } else {
            muteButton.setImageResource(R.drawable.ic_video_volume);
        }
        resetHideTimer();
    }

    @Override
    public void onStarted() {
        super.onStarted();
        playButton.setImageResource(R.drawable.ic_video_pause);
    }

    @Override
    public void onPaused() {
        super.onPaused();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        playButton.setImageResource(R.drawable.ic_video_pause);
    }

    @Override
    public void onStopped() {
        // Unlike a pause, a stop forces the controls visible, so the play button can be tapped
        // again.
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onReleased() {
        super.onReleased();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onPreparing() {

    }

    @Override
    public void onPrepared() {
        show();
        // The duration is read from the player here and copied to both labels and both bars; a
        // later updateDuration call can overwrite the main label.
        durationText.setText(VideoViewUtils.formatTime(videoPlayer.getDuration()));
        seekDurationText.setText(VideoViewUtils.formatTime(videoPlayer.getDuration()));
        seekBar.setDuration(videoPlayer.getDuration());
        progressBar.setDuration(videoPlayer.getDuration());
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onSeekStart() {
        super.onSeekStart();
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // After a seek, the bars are resynced from the player's actual position rather than from
        // the dragged target.
        long position = videoPlayer.getCurrentPosition();
        seekBar.setPosition(position);
        progressBar.setPosition(position);
        positionText.setText(VideoViewUtils.formatTime(videoPlayer.getCurrentPosition()));
    }

    @Override
    public void onCompleted() {
        // Completion leaves the same state as stop: the controls are shown and the play icon
        // restored.
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onError() {
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    public interface IjkFullScreenListener {
        void onFullScreenChanged(boolean full);
    }
}
