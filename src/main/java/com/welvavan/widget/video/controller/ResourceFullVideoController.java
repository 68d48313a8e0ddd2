/*
 * Controls the full-screen resource video view. It inflates the shared resource layout, enlarges
 * its icons, and maps player callbacks to a loading spinner, two time bars, time labels and the
 * play/pause icon. Drags in any direction are funnelled into a horizontal seek, and its preview
 * overlay is hidden when the finger lifts. The spinner appears while preparing, buffering and
 * seeking, and is cleared when each ends and on stop, release or error. Both the close and rotate
 * buttons leave full screen, and full-screen changes, mute clicks and progress fractions go to an
 * optional ResourceFullListener.
 */
package com.welvavan.widget.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.resources.R;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.widget.video.timebar.DefaultTimeBar;

/**
 * 资源页全屏
 */
public class ResourceFullVideoController extends BaseVideoController implements View.OnClickListener {
    /**
     * Icon edge length in dp; setupLayout converts it to pixels for the full-screen, rotate and
     * mute icons.
     */
    private static final int fullIconSize = 32; // dp

    private Button closeButton;

    private ImageView playButton;
    private ProgressBar loadingProgress;
    private LinearLayout seekInfoLayout;
    private ImageView seekFlag;
    private TextView seekPositionText;
    private TextView seekDurationText;

    private FrameLayout bottomBar;
    private DefaultTimeBar seekBar;
    private DefaultTimeBar progressBar;
    private TextView positionText;
    private TextView durationText;

    private ImageButton logoButton;

    private ImageView fullScreenButton;
    private ImageView rotateButton;
    private ImageView muteButton;

    private ResourceFullListener controlListener;
    /**
     * True until the first onStarted, which hides the controls once and clears it. Later starts
     * leave the visibility as it is.
     */
    private boolean firstStartPending = true;

    public ResourceFullVideoController(Context context) {
        super(context);
        init(context);
    }

    public ResourceFullVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_res_video_controller, this);

        findViews();
        // setupLayout writes into the views found by findViews, and bindListeners attaches to
        // them, so this order is fixed.
        setupLayout();
        bindListeners();
    }

    private void findViews() {
        closeButton = (Button) findViewById(R.id.tpvc_btn_close);

        playButton = (ImageView) findViewById(R.id.vctrl_iv_play);
        loadingProgress = (ProgressBar) findViewById(R.id.vctrl_pb_loading);

        seekInfoLayout = (LinearLayout) findViewById(R.id.vctrl_ll_seek_info);
        seekFlag = (ImageView) findViewById(R.id.vctrl_iv_seek_flag);
        seekPositionText = (TextView) findViewById(R.id.vctrl_tv_seek_postion);
        seekDurationText = (TextView) findViewById(R.id.vctrl_tv_seek_duration);

        bottomBar = (FrameLayout) findViewById(R.id.resvc_fl_bottom_bar);
        fullScreenButton = (ImageView) findViewById(R.id.resvc_iv_full_screen);
        rotateButton = (ImageView) findViewById(R.id.resvc_iv_rotate_screen);
        muteButton = (ImageView) findViewById(R.id.resvc_iv_mute);
        positionText = (TextView) findViewById(R.id.resvc_tv_postion);
        durationText = (TextView) findViewById(R.id.resvc_tv_duration);
        seekBar = (DefaultTimeBar) findViewById(R.id.resvc_tb_seek_bar);
        progressBar = (DefaultTimeBar) findViewById(R.id.resvc_tb_progress_bar);

        logoButton = (ImageButton) findViewById(R.id.imb_free_cdn_logo);
    }

    private void setupLayout() {
        progressBar.setEnabled(false);

        // Initial state: the play button is hidden until show(), and close and rotate are offered
        // as the ways out. The full-screen button is INVISIBLE, so it keeps its place in the bar
        // but is not shown.
        playButton.setVisibility(GONE);
        closeButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        fullScreenButton.setVisibility(INVISIBLE);

        // Sizes are set in code during construction, before the first layout pass, overriding the
        // layout file: 60 dp for the play button and fullIconSize (32 dp) for the three bar icons.
        playButton.getLayoutParams().width = DensityUtils.dipToPx(getContext(), 60);
        playButton.getLayoutParams().height = DensityUtils.dipToPx(getContext(), 60);

        int iconSize = DensityUtils.dipToPx(getContext(), fullIconSize);
        fullScreenButton.getLayoutParams().width = iconSize;
        fullScreenButton.getLayoutParams().height = iconSize;
        rotateButton.getLayoutParams().width = iconSize;
        rotateButton.getLayoutParams().height = iconSize;
        muteButton.getLayoutParams().width = iconSize;
        muteButton.getLayoutParams().height = iconSize;
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        seekBar.addListener(new SeekBarListener());

        // The logo only answers a click with a short toast; setLogoVisible decides whether it is
        // shown at all.
        logoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShortToastIn(getContext(), "免流生效中");
            }
        });
    }

    public void setControlListener(ResourceFullListener l) {
        controlListener = l;
    }

    @Override
    public void setFullScreen(boolean full) {
        super.setFullScreen(full);

        if (controlListener != null) {
            // Called after the base update. Unlike the small controller's callback, this one
            // carries no flag.
            controlListener.onFullScreenChanged();
        }
    }

    @Override
    protected void onTouchMove(float down, float progress, TouchType type) {
        // Only the starting coordinate is passed on; progress and type are ignored, so a drag in
        // any direction goes to seekHorizontally.
        seekHorizontally(down);
    }

    public void setLogoVisible(boolean visible) {
        logoButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onTouchUp(long position, TouchType type) {
        // The received type is replaced with HORIZONTAL, matching onTouchMove, so the base class
        // sees every release as a horizontal one.
        super.onTouchUp(position, TouchType.HORIZONTAL);

        // Only the seek overlay needs clearing, since this controller looks up no volume or
        // brightness views.
        seekInfoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onSeekPreview(float originPos, boolean forward) {
        super.onSeekPreview(originPos, forward);
        seekInfoLayout.setVisibility(View.VISIBLE);
        // originPos is a fraction of the duration: 0.5 of a 200,000 ms video shows the time for
        // 100,000 ms.
        seekPositionText.setText(VideoViewUtils.formatTime((long) (videoPlayer.getDuration() * originPos)));
        seekFlag.setImageResource(forward ? R.drawable.ic_video_seek_forward : R.drawable.ic_video_seek_backward);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resvc_iv_mute) {
            // The listener is notified before the player's mute state is flipped; the icon follows
            // in onMuteChanged.
            controlListener.onMuteClicked();

            videoPlayer.setMuted(!videoPlayer.isMuted());
        } else if (v.getId() == R.id.vctrl_iv_play) {
            togglePlay();
        } else if (v.getId() == R.id.resvc_iv_rotate_screen) {
            // Rotate and close both just leave full screen. The full-screen button has no branch,
            // since setupLayout makes it invisible.
            setFullScreen(false);
        } else if (v.getId() == R.id.tpvc_btn_close) {
            setFullScreen(false);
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

        playButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onProgressUpdate(float percent) {
        // Played fraction to milliseconds, for example 0.25 of 120,000 ms is 30,000 ms. The bars
        // and label get the milliseconds, and the listener gets the raw fraction.
        long position = (long) (videoPlayer.getDuration() * percent);

        seekBar.setPosition(position);
        progressBar.setPosition(position);
        positionText.setText(VideoViewUtils.formatTime(position));

        if (controlListener != null) {
            controlListener.onProgressChanged(percent);
        }
    }

    @Override
    public void onBufferingUpdate(float percent) {
        // Buffered fraction to milliseconds, shown only on the bars, not in any label.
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

        if (firstStartPending) {
            // Only on the very first start are the controls hidden, so playback begins with just
            // the slim progress bar showing.
            hide();
            firstStartPending = false;
        }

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
        show();

        // Clears any spinner left by preparing, buffering or seeking, which would otherwise stay
        // over the stopped video.
        loadingProgress.setVisibility(GONE);
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onReleased() {
        super.onReleased();

        loadingProgress.setVisibility(GONE);
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onPreparing() {
        loadingProgress.setVisibility(View.VISIBLE);
        // hide() makes the slim progress bar visible, so it is hidden again here; while preparing,
        // only the spinner shows.
        hide();
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPrepared() {
        // The duration is read once and copied to both labels and both bars. The spinner is
        // cleared before show() reveals the controls.
        long duration = videoPlayer.getDuration();

        durationText.setText(VideoViewUtils.formatTime(duration));
        seekDurationText.setText(VideoViewUtils.formatTime(duration));
        seekBar.setDuration(duration);
        progressBar.setDuration(duration);
        loadingProgress.setVisibility(GONE);
        show();
    }

    @Override
    public void onBufferingStart() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingEnd() {
        loadingProgress.setVisibility(GONE);
    }

    @Override
    public void onSeekStart() {
        super.onSeekStart();
        // The spinner stays up until onSeekComplete clears it.
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();

        // The bars and label are resynced from the player's real position after the seek, not from
        // the requested target.
        long position = videoPlayer.getCurrentPosition();
        seekBar.setPosition(position);
        progressBar.setPosition(position);
        positionText.setText(VideoViewUtils.formatTime(position));
        loadingProgress.setVisibility(GONE);
    }

    @Override
    public void onCompleted() {
        // Completion shows the controls and the play icon like stop, but leaves the spinner as it
        // is.
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onError() {
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
        // Error gives the same reset as stop: controls shown, play icon restored, spinner cleared.
        loadingProgress.setVisibility(GONE);
    }

    public interface ResourceFullListener {
        void onFullScreenChanged();
        void onMuteClicked();
        void onProgressChanged(float percent);
    }
}
