/*
 * Drives a full player overlay with close, play, rotate and logo buttons, position and duration
 * labels, a loading spinner and two time bars. show and hide swap the bars: the seek bar, which
 * has a SeekBarListener attached, appears with the other controls, and the bare progress bar
 * appears only when they are hidden. Progress, buffer and seek-complete updates are written to
 * both bars, so whichever bar is visible stays current. Button clicks act on videoPlayer directly
 * or are passed to an optional TopicControlListener, which also receives each progress fraction.
 */
package com.welvavan.widget.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.widget.video.timebar.DefaultTimeBar;

public class TopicVideoController extends BaseVideoController
{
    private Button closeButton;
    private ImageView playButton;
    private ProgressBar loadingBar;
    private TextView positionText;
    private TextView durationText;
    private DefaultTimeBar seekBar;
    private DefaultTimeBar progressBar;
    private ImageView rotateButton;
    private ImageButton cdnLogo;

    /**
     * Cached by setDuration or onPrepared. Progress and buffer updates ignore it and scale
     * videoPlayer.getDuration() directly.
     */
    private long duration;

    /**
     * Optional; every use checks for null, so close, rotate and progress events are dropped until
     * setListener is called.
     */
    private TopicControlListener listener;

    public TopicVideoController(Context context)
    {
        super(context);

        init(context);
    }

    public TopicVideoController(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    private void init(Context context)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Must run before findViews, which looks up the inflated children; setListeners then
        // relies on those fields being non-null.
        inflater.inflate(R.layout.view_topic_video_controller, this);

        findViews();
        setListeners();
    }

    private void findViews()
    {
        closeButton = (Button) findViewById(R.id.tpvc_btn_close);
        playButton = (ImageView) findViewById(R.id.tpvc_iv_play);
        loadingBar = (ProgressBar) findViewById(R.id.tpvc_pb_loading);
        positionText = (TextView) findViewById(R.id.tpvc_tv_position);
        durationText = (TextView) findViewById(R.id.tpvc_tv_duration);
        rotateButton = (ImageView) findViewById(R.id.tpvc_iv_rotate_screen);
        seekBar = (DefaultTimeBar) findViewById(R.id.tpvc_tb_seek_bar);
        progressBar = (DefaultTimeBar) findViewById(R.id.tpvc_tb_progress_bar);
        cdnLogo = (ImageButton) findViewById(R.id.imb_free_cdn_logo);
    }

    private void setListeners()
    {
        playButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches on the player's live state rather than on the icon. It calls pause or
                // start directly instead of the inherited togglePlay, and the listener is not
                // told.
                if ( videoPlayer.isPlaying() )
                {
                    videoPlayer.pause();
                } else
                {
                    videoPlayer.start();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( listener != null )
                    listener.onCloseClick();
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( listener != null )
                    listener.onRotateClick();
            }
        });

        // Only the seek bar gets a SeekBarListener; the progress bar shown while the controls are
        // hidden gets none here.
        seekBar.addListener(new SeekBarListener());

        cdnLogo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows a fixed short toast; the listener is not notified.
                ToastUtil.showShortToastIn(getContext(), "免流生效中");
            }
        });
    }

    public void setCdnLogoVisible(boolean visible)
    {
        cdnLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setListener(TopicControlListener listener)
    {
        this.listener = listener;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
        // Sets only the label; neither time bar gets this duration, because their lengths are set
        // only in onPrepared.
        durationText.setText(VideoViewUtils.formatTime(duration));
    }

    @Override
    protected void onTouchMove(float percentageX, float percentageY, TouchType touchType)
    {
        // ignore
    }

    @Override
    protected void onTouchUp(long durationTouch, TouchType touchType)
    {
        // The touch type is always replaced with TouchType.NONE, and no tap handling is added on
        // top of the base behavior.
        super.onTouchUp(durationTouch, TouchType.NONE);
    }

    @Override
    public void show()
    {
        super.show();

        playButton.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        positionText.setVisibility(VISIBLE);
        durationText.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        seekBar.setVisibility(VISIBLE);
        // The slim progress bar does the opposite of the other views: it is hidden when the
        // controls show and shown when they hide, so after show or hide exactly one of the two
        // bars is visible.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void hide()
    {
        super.hide();

        playButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        positionText.setVisibility(GONE);
        durationText.setVisibility(GONE);
        seekBar.setVisibility(GONE);
        rotateButton.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onProgressUpdate(float percentProgress)
    {
        // Scales by the player's duration, not by the cached field. Example: 120000 at 0.25 gives
        // 30000, which is written to both bars and the position label, while the listener gets the
        // raw 0.25.
        long position = (long) ( videoPlayer.getDuration() * percentProgress );

        seekBar.setPosition(position);
        progressBar.setPosition(position);

        positionText.setText(VideoViewUtils.formatTime(position));

        if ( listener != null )
            listener.onProgressChanged(percentProgress);
    }

    @Override
    public void onBufferingUpdate(float percent)
    {
        // Same scaling for the buffered mark, applied to both bars: 120000 at 0.5 gives 60000.
        long secondProgess = (long) ( videoPlayer.getDuration() * percent );

        seekBar.setBufferedPosition(secondProgess);
        progressBar.setBufferedPosition(secondProgess);
    }

    @Override
    public void onMuteChanged(boolean mute)
    {
        // Do nothings
    }

    @Override
    public void onStarted()
    {
        super.onStarted();

        playButton.setImageResource(R.drawable.ic_video_pause);
    }

    @Override
    public void onPaused()
    {
        super.onPaused();

        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onResumed()
    {
        super.onResumed();

        playButton.setImageResource(R.drawable.ic_video_pause);
    }

    @Override
    public void onStopped()
    {
        // Does not call the super method; it forces the controls visible, hides the spinner and
        // resets the icon to play. onError does the same, and onReleased leaves the spinner alone.
        show();
        loadingBar.setVisibility(GONE);
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onCompleted()
    {
        super.onCompleted();

        loadingBar.setVisibility(GONE);
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onPreparing()
    {
        loadingBar.setVisibility(VISIBLE);
        // Hiding also brings up the progress bar, so the slim bar and the spinner are what show
        // while the video prepares.
        hide();
    }

    @Override
    public void onPrepared()
    {
        duration = videoPlayer.getDuration();

        durationText.setText(VideoViewUtils.formatTime(duration));

        // This is the only place where either bar receives a duration.
        seekBar.setDuration(duration);
        progressBar.setDuration(duration);

        loadingBar.setVisibility(GONE);
        show();
    }

    @Override
    public void onBufferingStart()
    {
        loadingBar.setVisibility(VISIBLE);
    }

    @Override
    public void onBufferingEnd()
    {
        loadingBar.setVisibility(GONE);
    }

    @Override
    public void onSeekStart()
    {
        super.onSeekStart();

        loadingBar.setVisibility(VISIBLE);
    }

    @Override
    public void onSeekComplete()
    {
        super.onSeekComplete();

        // Reads the actual position after the seek rather than the requested one, and pushes it to
        // both bars and the label so they match the player before the next progress update.
        long position = videoPlayer.getCurrentPosition();

        seekBar.setPosition(position);
        progressBar.setPosition(position);
        positionText.setText(VideoViewUtils.formatTime(position));
        loadingBar.setVisibility(GONE);
    }

    @Override
    public void onReleased()
    {
        // Shows the controls but leaves the spinner as it was, unlike onStopped and onError.
        show();

        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onError()
    {
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
        loadingBar.setVisibility(GONE);
    }

    public interface TopicControlListener
    {
        void onCloseClick();

        void onRotateClick();

        void onProgressChanged(float percentage);
    }
}
