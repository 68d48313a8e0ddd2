package com.welvavan.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.welvavan.framework.AppConfig;
import com.welvavan.logger.Logger;

/**
 * Plays one sound at a time (a ring preview, the message sound): a new play stops the one before.
 */
public class RingMediaPlayer {
    private static final String TAG = "RingMediaPlayer";

    private static final RingMediaPlayer INSTANCE = new RingMediaPlayer();

    private MediaPlayer player;

    public static RingMediaPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Plays a file path or a url.
     */
    public void play(String pathOrUrl) {
        if (pathOrUrl == null) {
            return;
        }
        play(pathOrUrl.startsWith("/") ? Uri.fromFile(new java.io.File(pathOrUrl)) : Uri.parse(pathOrUrl));
    }

    public synchronized void play(Uri uri) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mp.setDataSource(AppConfig.getInstance().getAppContext(), uri);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer prepared) {
                    prepared.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer done) {
                    release(done);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer failed, int what, int extra) {
                    Logger.w(TAG, "play failed " + what + "/" + extra);
                    release(failed);
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, "play " + uri + " failed", e);
            release(mp);
        }
    }

    public synchronized void pause() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                Logger.w(TAG, "pause in wrong state");
            }
        }
    }

    public synchronized void stop() {
        if (player != null) {
            release(player);
        }
    }

    private synchronized void release(MediaPlayer mp) {
        try {
            mp.stop();
        } catch (IllegalStateException ignored) {
            // not started yet
        }
        mp.release();
        if (player == mp) {
            player = null;
        }
    }
}
