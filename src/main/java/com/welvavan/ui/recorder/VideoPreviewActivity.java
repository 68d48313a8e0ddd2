/*
 * Plays a chosen video file for preview and returns its path and duration to the caller when the
 * user taps done. onCreate reads the path, sizes the view to 16:9 and starts a background pass
 * that reads the duration and grabs a poster frame, then posts the result back to the main thread.
 * onResume builds playback through initVideoView, and onPause pauses it while keeping the position
 * and playing state for the next resume. onDestroy cancels pending posts and the worker, then
 * releases the player.
 */
package com.welvavan.ui.recorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.framework.Size;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.ui.base.FixSystemBugActivity;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.video.FFExtractor;
import com.welvavan.video.base.AVInfo;
import com.welvavan.widget.video.HlxMediaPlayer;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.PlayerErrorListener;
import com.welvavan.widget.video.controller.SimpleVideoController;

import java.io.File;
import java.util.concurrent.ExecutorService;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPreviewActivity extends FixSystemBugActivity {
    private static final String TAG = "VideoPreviewActivity";

    public static final String EXTRA_VIDEO_PATH = "VIDEO_PATH";
    private SimpleVideoController videoController;
    private String videoPath;
    private Bitmap previewBitmap;
    private IjkVideoView videoView;
    private TitleBar titleBar;
    private Handler mHandler;

    private int mVideoWidth;
    private int mVideoHeight;
    private long duration;
    /**
     * Position saved in onPause and used once by the next initVideoView, which then resets it to
     * 0.
     */
    private long seekPosition;
    /**
     * Set in onPause; onResume resumes in place only if playback was running and the view can
     * resume.
     */
    private boolean wasPlaying = false;
    private ExecutorService executor;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        loadVideoPath(savedInstanceState);
        initViews();
        setupViews();
    }

    private void loadVideoPath(@Nullable Bundle savedInstanceState) {
        mHandler = new Handler(Looper.getMainLooper());
        // On recreation the saved bundle wins over the launching intent; onSaveInstanceState
        // writes the same key.
        if (savedInstanceState == null) {
            videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        } else {
            videoPath = savedInstanceState.getString(EXTRA_VIDEO_PATH);
        }
        // An empty path or a missing file shows a toast and closes the screen.
        if (StringUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtil.show(this, "剪辑的视频不存在，不支持当前视频剪辑");
            finish();
        } else {
            Logger.i(TAG, "preview video path " + videoPath);
        }
    }

    private void initViews() {
        videoView = (IjkVideoView) findViewById(R.id.vdpre_ijk_video_view);
        titleBar = (TitleBar) findViewById(R.id.vdprev_title_bar);
    }

    private void setupViews() {
        videoController = new SimpleVideoController(this);
        videoView.getLayoutParams().width = DensityUtils.getDisplayWidth(this);
        // A 16:9 box at display width; for example, 1080 wide gives 1080 * 9 / 16 = 607 high after
        // integer division.
        videoView.getLayoutParams().height = DensityUtils.getDisplayWidth(this) * 9 / 16;
        setupTitleBar();
        extractPreview();
    }

    private void setupTitleBar() {
        titleBar.setRightLayoutRes(R.layout.layout_title_right_icon_and_text);
        titleBar.setCenterLayoutRes(R.layout.layout_simple_title_center);
        titleBar.setBackgroundResource(R.color.black);

        TextView doneText = (TextView) titleBar.findViewById(R.id.right_title);
        doneText.setText("完成");
        doneText.setTextColor(getResources().getColor(R.color.white));
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 267 carries the path and the duration read by extractPreview, which
                // is still 0 if the worker has not finished.
                Intent intent = new Intent();
                intent.putExtra("path", videoPath);
                intent.putExtra("length", duration);

                // The poster is saved only if extraction produced one and it is not recycled.
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    BitmapUtils.saveBitmap(videoPath, previewBitmap);
                }
                setResult(267, intent);
                finish();
            }
        });

        TextView centerTitle = (TextView) titleBar.findViewById(R.id.simple_title_center_text);
        centerTitle.setText("预览");
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setTextColor(getResources().getColor(R.color.white));
    }


    private void extractPreview() {
        final AlertDialog dialog = DialogHelper.showProgressDialog(this, "视频解析中...", true, false, null);
        // Kept in a field so onDestroy can dismiss it if the activity goes away first.
        progressDialog = dialog;
        // Runs on its own thread; the executor is kept so onDestroy can stop it with shutdownNow.
        executor = AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "begin video bitmap ");
                AVInfo avInfo = FFExtractor.getVideoInfo(videoPath);
                duration = avInfo.getDuration();
                previewBitmap = FFExtractor.extractFrame(videoPath, 5);
                // Views are touched only back on the main looper and only while the activity is
                // not finishing; onDestroy also clears these posts.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (previewBitmap != null) {
                                videoView.setPosterBitmap(previewBitmap);
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void initVideoView() {
        if (videoPath == null) {
            Logger.e(TAG, "initVideoView failed: no video info");
            return;
        }
        // Drops any earlier player before configuring a new one, because every onResume without a
        // resumable playback calls this again.
        releasePlayer();
        videoView.setMediaController(videoController);
        videoView.setPosterBitmap(previewBitmap);
        videoView.setScreenOnWhilePlaying(true);
        // Applies the position saved in onPause, then clears it so a later full re-init starts
        // from the beginning.
        videoView.seekTo(seekPosition);
        seekPosition = 0;
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The intrinsic video size is known only once the player is prepared; it is then
                // fitted into the view's current bounds.
                mVideoWidth = videoView.getVideoWidth();
                mVideoHeight = videoView.getVideoHeight();
                updateVideoSize(videoView.getWidth(), videoView.getHeight());
            }
        });
        videoView.setVideoListener(new PlayerErrorListener() {

            @Override
            public void onPlayerError(HlxMediaPlayer.State state, Exception e) {
                ToastUtil.show(VideoPreviewActivity.this, "视频播放失败...");
                Logger.e(TAG, "VideoView play error: " + e.getMessage() + ", state: " + state.name());
                // After an error the player is released and the next init starts at 0.
                releasePlayer();
                seekPosition = 0;
            }
        });
        videoView.setDataSource(videoPath);
        videoView.prepareAsync();
    }

    private void releasePlayer() {
        videoView.stop();
        videoView.release();
    }

    private void updateVideoSize(int viewWidth, int viewHeight) {
        Size finalSize = VideoViewUtils.fitVideoSize(viewWidth, viewHeight, mVideoWidth, mVideoHeight);
        videoView.setVideoSize(finalSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume always takes the else path, because wasPlaying starts as false.
        if (wasPlaying && videoView.canResume()) {
            videoView.resume();
        } else {
            initVideoView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        seekPosition = videoView.getCurrentPosition();
        wasPlaying = videoView.isPlaying();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued main-thread posts so the extraction result does not reach views after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdownNow();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        releasePlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_VIDEO_PATH, videoPath);
    }
}
