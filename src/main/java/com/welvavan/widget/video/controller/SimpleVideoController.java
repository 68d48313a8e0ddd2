/*
 * Wraps a layout with a play button and a bottom bar holding a position label, a duration label
 * and a disabled time bar, and drives them from the playback callbacks of BaseVideoController.
 * Taps on the surface and clicks on the play button both call the inherited togglePlay and then
 * notify an optional ControlListener. Progress and buffering fractions are scaled by
 * videoPlayer.getDuration() into positions for the time bar and labels, and every progress update
 * is also reported through onSeek. The duration label and the time bar's length are set only in
 * onPrepared.
 */
package com.welvavan.widget.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.widget.video.timebar.DefaultTimeBar;

public class SimpleVideoController extends BaseVideoController implements View.OnClickListener
{
    private LinearLayout bottomBar;
    private ImageView playButton;
    private TextView positionText;
    private TextView durationText;
    private DefaultTimeBar progressBar;

    /**
     * Optional and may stay null; every use checks for null, so notifications are dropped until
     * setListener is called.
     */
    private ControlListener listener;

    public SimpleVideoController(Context context)
    {
        super(context);

        init(context);
    }

    public SimpleVideoController(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    private void init(Context context)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view must come first, because findViews looks the children up on
        // this view and the later steps dereference the fields it fills.
        inflater.inflate(R.layout.view_simple_video_controller, this);

        findViews();
        disableProgressBar();
        setListeners();
    }

    private void findViews()
    {
        playButton = (ImageView) findViewById(R.id.simvc_iv_play);
        bottomBar = (LinearLayout) findViewById(R.id.simvc_ll_bottom_bar);
        progressBar = (DefaultTimeBar) findViewById(R.id.simvc_tb_progress_bar);
        positionText = (TextView) findViewById(R.id.simvc_tv_postion);
        durationText = (TextView) findViewById(R.id.simvc_tv_duration);
    }

    private void disableProgressBar()
    {
        // Disabled so the time bar only displays position and buffer; nothing in this class
        // attaches a listener to it.
        progressBar.setEnabled(false);
    }

    private void setListeners()
    {
        // Only the play button gets a click handler, so onClick never sees another id.
        playButton.setOnClickListener(this);
    }

    public void hideBottomBar()
    {
        // show and hide never touch the bottom bar, so once it is hidden here nothing in this
        // class brings it back.
        bottomBar.setVisibility(GONE);
    }

    public void hidePlayButton()
    {
        playButton.setVisibility(GONE);
    }

    public void setListener(ControlListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onTouchMove(float percentageX, float percentageY, TouchType touchType)
    {
        // ignore
    }

    @Override
    protected void onTouchUp(long durationTouch, TouchType touchType)
    {
        // The touch type is replaced with TouchType.NONE before the base class sees it, whatever
        // type was passed in.
        super.onTouchUp(durationTouch, TouchType.NONE);

        // a short touch counts as a tap
        if ( durationTouch <= 200 )
        {
            // The limit is inclusive: a touch lasting exactly 200 toggles playback and 201 does
            // not. The listener is told only after togglePlay has run.
            togglePlay();

            if ( listener != null )
                listener.onPlayClick();
        }
    }

    @Override
    public void onClick(View v)
    {
        if ( v.getId() == R.id.simvc_iv_play )
        {
            togglePlay();

            if ( listener != null )
                listener.onPlayClick();
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen)
    {
        // ignore
    }

    @Override
    public boolean isFullScreen()
    {
        return false;
    }

    @Override
    public void onProgressUpdate(float percentProgress)
    {
        // Example: a duration of 120000 at 0.25 gives 30000, and the cast truncates toward zero.
        // The same value goes to the time bar, the label and the listener's onSeek, so onSeek
        // fires on every progress tick, not only on user seeks.
        long position = (long) ( videoPlayer.getDuration() * percentProgress );

        progressBar.setPosition(position);
        positionText.setText(VideoViewUtils.formatTime(position));

        if ( listener != null )
            listener.onSeek(position);
    }

    @Override
    public void onBufferingUpdate(float percent)
    {
        // Same scaling as progress: a duration of 120000 at 0.5 gives 60000 for the bar's buffered
        // mark.
        long secondProgess = (long) ( videoPlayer.getDuration() * percent );

        progressBar.setBufferedPosition(secondProgess);
    }

    @Override
    public void show()
    {
        super.show();

        playButton.setVisibility(VISIBLE);
    }

    @Override
    public void hide()
    {
        super.hide();

        playButton.setVisibility(GONE);
    }

    @Override
    public void onMuteChanged(boolean mute)
    {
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
        // Unlike onPaused and onCompleted, this does not call the super method; it forces the
        // controls visible and resets the icon to play. onReleased and onError do the same.
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onCompleted()
    {
        super.onCompleted();

        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onPreparing()
    {
    }

    @Override
    public void onPrepared()
    {
        long duration = videoPlayer.getDuration();
        // Only durations under one hour (3600000) reset the position label to a formatted zero;
        // for longer ones the label keeps whatever it showed before. Example: 90000 resets it and
        // 4000000 does not.
        if ( duration < 3600 * 1000 )
            positionText.setText(VideoViewUtils.formatTime(0));

        durationText.setText(VideoViewUtils.formatTime(duration));
        progressBar.setDuration(duration);
    }

    @Override
    public void onBufferingStart()
    {
    }

    @Override
    public void onBufferingEnd()
    {
    }

    @Override
    public void onReleased()
    {
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void onError()
    {
        show();
        playButton.setImageResource(R.drawable.ic_video_play);
    }

    public interface ControlListener
    {
        void onPlayClick();

        void onSeek(long positionInMsec);
    }
}
