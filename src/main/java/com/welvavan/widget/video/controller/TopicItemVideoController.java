/*
 * Drives a compact in-list video overlay with a play button, a mute button, a loading spinner, a
 * logo button and one time label. That label shows the total length once the video is prepared and
 * the remaining time during playback. Player callbacks from BaseVideoController update the icons
 * and the spinner. Button clicks and surface taps become calls on videoPlayer or the inherited
 * togglePlay, and are then reported to an optional TopicItemControlListener. The cached duration
 * field is the base for every remaining-time value; it comes from setDuration or onPrepared, and
 * while it is zero every computed remaining time clamps to zero.
 */
package com.welvavan.widget.video.controller;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;

public class TopicItemVideoController extends BaseVideoController implements View.OnClickListener
{
    private ImageView playButton;
    private TextView durationText;
    private ProgressBar loadingBar;
    private ImageView muteButton;
    private ImageButton cdnLogo;

    /**
     * Total length used for the remaining-time math; it is zero until setDuration or onPrepared
     * runs, and onPrepared overwrites any value set earlier.
     */
    private long duration;

    private TopicItemControlListener listener;

    public TopicItemVideoController(Context context, @ColorInt int radiusColor)
    {
        super(context);

        // The corner color is applied right away during setup; call tintCorners later to change
        // it.
        setup(context, radiusColor);
    }

    public TopicItemVideoController(Context context, AttributeSet attrs, @ColorInt int radiusColor)
    {
        super(context, attrs);

        setup(context, radiusColor);
    }

    private void setup(Context context, @ColorInt int radiusColor)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_topic_item_video_controller, this);

        findViews();
        tintCorners(radiusColor);
        setListeners();
    }

    private void findViews()
    {
        playButton = (ImageView) findViewById(R.id.tpivc_iv_play);
        loadingBar = (ProgressBar) findViewById(R.id.tpivc_pb_loading);
        muteButton = (ImageView) findViewById(R.id.tpivc_iv_mute);
        durationText = (TextView) findViewById(R.id.tpivc_tv_duration);
        cdnLogo = (ImageButton) findViewById(R.id.imb_free_cdn_logo);
    }

    public void tintCorners(@ColorInt int radiusColor)
    {
        // Looks the four corner images up on each call instead of caching them, and tints whatever
        // drawable each one currently holds, so it can be called again with a new color at any
        // time after setup.
        ImageView lt = (ImageView) findViewById(R.id.tpivc_iv_lt_radius);
        ImageView rt = (ImageView) findViewById(R.id.tpivc_iv_rt_radius);
        ImageView lb = (ImageView) findViewById(R.id.tpivc_iv_lb_radius);
        ImageView rb = (ImageView) findViewById(R.id.tpivc_iv_rb_radius);

        lt.setImageDrawable(DrawableUtils.tintDrawable(lt.getDrawable(), radiusColor));
        rt.setImageDrawable(DrawableUtils.tintDrawable(rt.getDrawable(), radiusColor));
        lb.setImageDrawable(DrawableUtils.tintDrawable(lb.getDrawable(), radiusColor));
        rb.setImageDrawable(DrawableUtils.tintDrawable(rb.getDrawable(), radiusColor));
    }

    private void setListeners()
    {
        playButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        cdnLogo.setOnClickListener(this);
    }

    public void setListener(TopicItemControlListener listener)
    {
        this.listener = listener;
    }

    public void setCdnLogoVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so the logo gives up its layout space when hidden.
        cdnLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDuration(long duration)
    {
        // Caching the duration here lets the remaining-time label work before onPrepared supplies
        // the player's own duration.
        this.duration = duration;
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
        // The touch type is always replaced with TouchType.NONE before the base class sees it. The
        // listener hears a tap only when the touch lasted at most 200 and the player is playing;
        // taps while paused do nothing more here.
        super.onTouchUp(durationTouch, TouchType.NONE);

        // a short touch while playing counts as a tap
        if ( durationTouch <= 200 && listener != null && videoPlayer.isPlaying() )
            listener.onPlaybackTap();
    }

    @Override
    public void onClick(View v)
    {
        if ( v.getId() == R.id.tpivc_iv_play )
        {
            togglePlay();

            if ( listener != null )
                listener.onPlayClick();
        } else if ( v.getId() == R.id.tpivc_iv_mute )
        {
            // Toggles from the player's current state, then reads isMuted back so the listener
            // gets the state the player actually holds. The icon is not changed here, only in
            // onMuteChanged.
            videoPlayer.setMuted(!videoPlayer.isMuted());

            if ( listener != null )
                listener.onMuteChanged(videoPlayer.isMuted());
        } else if ( v.getId() == R.id.imb_free_cdn_logo )
        {
            // Shows a fixed short toast and does not notify the listener.
            ToastUtil.showShortToastIn(getContext(), "免流生效中");
        }
    }

    @Override
    public void show()
    {
        super.show();

        // The spinner is left out of show and hide; only the preparing, buffering, seek and end
        // callbacks change its visibility.
        playButton.setVisibility(VISIBLE);
        durationText.setVisibility(VISIBLE);
        muteButton.setVisibility(VISIBLE);
    }

    @Override
    public void hide()
    {
        super.hide();

        playButton.setVisibility(GONE);
        durationText.setVisibility(GONE);
        muteButton.setVisibility(GONE);
    }

    @Override
    public void onProgressUpdate(float percentProgress)
    {
        // remaining time
        long position = (long) ( duration - duration * percentProgress );
        // Clamps the result to 0..duration. Example: a duration of 120000 at 0.25 gives 120000 -
        // 30000 = 90000. A fraction above 1 would give a negative value and becomes 0, and a
        // negative fraction becomes 120000.
        position = Math.max(Math.min(position, duration), 0);

        durationText.setText(VideoViewUtils.formatTime(position));

        // The listener receives the raw fraction, not the remaining time.
        if ( listener != null )
            listener.onProgressChanged(percentProgress);
    }

    @Override
    public void onBufferingUpdate(float percent)
    {
        // ignore
    }

    @Override
    public void onMuteChanged(boolean mute)
    {
        muteButton.setImageResource(mute ? R.drawable.ic_video_mute : R.drawable.ic_video_volume);

        // Each mute change also calls the inherited resetHideTimer, after the icon update.
        resetHideTimer();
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
        // resets the icon to play.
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

        // Completion is reported only after the spinner is hidden and the icon is reset.
        if ( listener != null )
            listener.onPlaybackCompleted();
    }

    @Override
    public void onPreparing()
    {
        loadingBar.setVisibility(VISIBLE);
        // Hides the controls while preparing so only the spinner shows; onPrepared reverses both.
        hide();
    }

    @Override
    public void onPrepared()
    {
        // Overwrites any value from setDuration with the player's own duration, so the label shows
        // the full length until the first progress update switches it to remaining time.
        duration = videoPlayer.getDuration();
        durationText.setText(VideoViewUtils.formatTime(duration));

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

        // Same remaining-time rule as onProgressUpdate, but it uses the cached duration and the
        // player's current position. A duration of 120000 at position 45000 shows 75000, and a
        // position past the end clamps to 0.
        long position = duration - videoPlayer.getCurrentPosition();
        position = Math.max(Math.min(position, duration), 0);

        durationText.setText(VideoViewUtils.formatTime(position));
        loadingBar.setVisibility(GONE);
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
        loadingBar.setVisibility(GONE);
    }

    public interface TopicItemControlListener
    {
        void onPlayClick();

        void onPlaybackTap();

        void onPlaybackCompleted();

        void onMuteChanged(boolean mute);

        void onProgressChanged(float percentage);
    }
}
