// Stand-in for ijkplayer's IjkMediaPlayer (an FFmpeg-based native player): hands on to
// android.media.MediaPlayer and loads no native library. Of the options only "start-on-prepared"
// is honoured (on by default, as in ijkplayer).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer
{
	public static final int OPT_CATEGORY_PLAYER = 4;

	private final MediaPlayer mPlayer = new MediaPlayer();
	private boolean mStartOnPrepared = true;
	private OnPreparedListener mOnPreparedListener;

	public IjkMediaPlayer(IjkLibLoader libLoader)
	{
		mPlayer.setOnPreparedListener(mp -> {
			if (mStartOnPrepared)
			{
				mp.start();
			}
			if (mOnPreparedListener != null)
			{
				mOnPreparedListener.onPrepared(this);
			}
		});
	}

	public void setOption(int category, String name, long value)
	{
		if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name))
		{
			mStartOnPrepared = value != 0;
		}
	}

	public void setDataSource(Context context, Uri uri) throws IOException
	{
		mPlayer.setDataSource(context, uri);
	}

	public void setDataSource(String path) throws IOException
	{
		mPlayer.setDataSource(path);
	}

	public void setDataSource(FileDescriptor fd) throws IOException
	{
		mPlayer.setDataSource(fd);
	}

	public void setDisplay(SurfaceHolder holder)
	{
		mPlayer.setDisplay(holder);
	}

	public void setSurface(Surface surface)
	{
		mPlayer.setSurface(surface);
	}

	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		mPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public void prepareAsync()
	{
		mPlayer.prepareAsync();
	}

	public void start()
	{
		mPlayer.start();
	}

	public void pause()
	{
		mPlayer.pause();
	}

	public void stop()
	{
		mPlayer.stop();
	}

	public void reset()
	{
		mPlayer.reset();
	}

	public void release()
	{
		mPlayer.release();
	}

	public void seekTo(long msec)
	{
		mPlayer.seekTo((int) msec);
	}

	public boolean isPlaying()
	{
		return mPlayer.isPlaying();
	}

	public void setLooping(boolean looping)
	{
		mPlayer.setLooping(looping);
	}

	public boolean isLooping()
	{
		return mPlayer.isLooping();
	}

	public void setVolume(float left, float right)
	{
		mPlayer.setVolume(left, right);
	}

	public int getVideoWidth()
	{
		return mPlayer.getVideoWidth();
	}

	public int getVideoHeight()
	{
		return mPlayer.getVideoHeight();
	}

	public long getCurrentPosition()
	{
		return mPlayer.getCurrentPosition();
	}

	public long getDuration()
	{
		return mPlayer.getDuration();
	}

	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(final OnCompletionListener listener)
	{
		mPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener)
	{
		mPlayer.setOnBufferingUpdateListener(listener == null ? null
				: (mp, percent) -> listener.onBufferingUpdate(this, percent));
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener)
	{
		mPlayer.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
	}

	public void setOnErrorListener(final OnErrorListener listener)
	{
		mPlayer.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
	}

	public void setOnInfoListener(final OnInfoListener listener)
	{
		mPlayer.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
	}
}
