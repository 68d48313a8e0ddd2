/*
 * Lets the user trim a video file to a start–end range and returns the resulting file, its length,
 * size and dimensions to the caller. The source path comes from the launching intent or from saved
 * state, and the edited output path is derived from it inside the video-cut cache directory. When
 * the timeline asks for parsing, a dedicated thread reads the duration, fills the timeline with
 * scaled frames and posts UI updates through a main-looper handler. Timeline, seek-bar and
 * player-controller listeners all share startTime, endTime, currentPosition and seekPending, which
 * are held in microseconds. Confirming either returns the untouched source or runs FFTranscoder,
 * then extracts a cover on a worker thread before finishing with the result intent.
 */
package com.welvavan.ui.recorder;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.Size;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.resource.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.FixSystemBugActivity;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.utils.CacheUtil;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.VideoViewUtils;
import com.welvavan.video.FFExtractor;
import com.welvavan.video.FFTranscoder;
import com.welvavan.video.RecordConfig;
import com.welvavan.video.base.AVInfo;
import com.welvavan.video.view.VideoSeekBarView;
import com.welvavan.video.view.VideoTimelineView;
import com.welvavan.widget.video.HlxMediaPlayer;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.PlayerErrorListener;
import com.welvavan.widget.video.controller.SimpleVideoController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Screen for picking a sub-range of a video, previewing it in an IjkVideoView and exporting the
 * trimmed file back to the caller.
 */
public class EditVideoActivity extends FixSystemBugActivity {
    private static final String TAG = "EditVideoActivity";
    /**
     * Keys read from the launching intent and also written to and read from saved state, so a
     * recreated screen reopens the same source.
     */
    public static final String VIDEO_PATH_EXTRA = "VIDEO_PATH", FROM_RECORDER_EXTRA = "FROM_RECORDER";
    /**
     * Only ever read back from saved state; a fresh launch always starts with notEdited false.
     */
    private static final String NOT_EDITED_EXTRA = "NOT_EDITED";
    /**
     * Result keys filled by returnResult: output path, selected length in microseconds, width,
     * height and file size in bytes.
     */
    public static final String PATH_EXTRA = "path",
            LENGTH_EXTRA = "length",
            WIDTH_EXTRA = "width",
            HEIGHT_EXTRA = "height",
            SIZE_EXTRA = "size";
    //views
    private TitleBar titleBar;
    /**
     * Set in onDestroy and returned by isDestroyed on devices below API 17, where the platform
     * method cannot be used.
     */
    private boolean isActivityDestroyed;
    private IjkVideoView videoView;
    private VideoTimelineView timelineView;
    private VideoSeekBarView seekBarView;
    private TextView progressLeftText, progressRightText, selectedDurationText, durationLimitText;
    //player
    private SimpleVideoController videoController;
    //dialogs
    private AlertDialog transcodeDialog;
    //workers
    private FFTranscoder transcoder;
    //variables
    private String videoPath, editedVideoPath;
    /**
     * fromRecorder allows the source file to be deleted once an edited copy replaces it; notEdited
     * makes the source itself the returned file.
     */
    private boolean fromRecorder, notEdited;
    /**
     * All three are microseconds, as the divisions by 1000 to milliseconds and by 1000*1000 to
     * seconds elsewhere show; totalDuration stays 0 until parseFrames runs.
     */
    private long totalDuration, startTime, endTime;
    private AVInfo videoInfo;
    /**
     * Captured in onPause so onResume can choose between resuming playback and rebuilding the
     * player.
     */
    private boolean wasPlayingBeforePause = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        initialize(savedInstanceState);
    }

    /**
     * Arguments are parsed first so the handler, transcoder and video info exist before any view
     * listener can fire; views must be found before setupViews wires them.
     */
    private void initialize(@Nullable Bundle savedInstanceState) {
        parseArguments(savedInstanceState);
        findViews();
        setupViews();
    }

    /**
     * Saved state takes precedence over the intent; notEdited can only come from saved state
     * because the intent never carries it.
     */
    private void parseArguments(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            videoPath = getIntent().getStringExtra(VIDEO_PATH_EXTRA);
            fromRecorder = getIntent().getBooleanExtra(FROM_RECORDER_EXTRA, false);
        } else {
            videoPath = savedInstanceState.getString(VIDEO_PATH_EXTRA);
            fromRecorder = savedInstanceState.getBoolean(FROM_RECORDER_EXTRA, false);
            notEdited = savedInstanceState.getBoolean(NOT_EDITED_EXTRA, false);
        }

        // A null path or a missing file ends the screen with a toast, and none of the path,
        // transcoder, info or handler fields below are assigned.
        if (videoPath == null || !new File(videoPath).exists()) {
            ToastUtil.showShortToast("该视频文件不存在");
            finish();
        } else {
            // The output name swaps the extension for a fixed suffix, e.g. "clip.mov" gives suffix
            // ".mov" and output name "clip_edited.mp4".
            String originFileName = new File(videoPath).getName();
            String suffix = originFileName.substring(originFileName.lastIndexOf("."));
            String replacement = "_edited.mp4";
            String fileName = originFileName.replace(suffix, replacement);
            // mkdir creates only the last directory level; if that fails the screen finishes
            // before any output path is set.
            File mediaDir = new File(CacheUtil.getVideoCutDir());
            if (!mediaDir.exists()) {
                if (!mediaDir.mkdir()) {
                    ToastUtil.showShortToast("无法创建文件夹");
                    finish();
                    return;
                }
            }

            editedVideoPath = CacheUtil.getVideoCutDir() + File.separator + fileName;
            // The transcoder is bound to the source and output paths here; start, duration and
            // encoding options are set later in onConfirmEdit.
            transcoder = new FFTranscoder(videoPath, editedVideoPath);
            // Read synchronously; later code relies on it for duration, frame count, key-frame
            // indices, dimensions and needsTranscode.
            videoInfo = FFExtractor.getVideoInfo(videoPath);
            // All work done on background threads posts its view updates through this main-looper
            // handler, and onDestroy clears its queue.
            mHandler = new Handler(Looper.getMainLooper());
            Logger.d(TAG, "edit video path " + videoPath +
                    ", from recorder " + fromRecorder + ", info: " + videoInfo);
        }
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.edvdo_title_bar);
        videoView = (IjkVideoView) findViewById(R.id.edvdo_ijk_video_view);
        timelineView = (VideoTimelineView) findViewById(R.id.edvdo_slice_progress);
        seekBarView = (VideoSeekBarView) findViewById(R.id.edvdo_video_seekbar);
        progressLeftText = (TextView) findViewById(R.id.edvdo_tv_progress_left);
        progressRightText = (TextView) findViewById(R.id.edvdo_tv_progress_right);
        selectedDurationText = (TextView) findViewById(R.id.edvdo_tv_duration_selected);
        durationLimitText = (TextView) findViewById(R.id.edvdo_tv_duration_limit);
    }

    private void setupViews() {
        setupTitleBar();
        setupTimeline();
        setupSeekBar();

        // Sizes the player to a 16:9 box at full screen width, e.g. a 1080 px wide screen gives
        // 1080 * 9 / 16 = 607 px height after integer division.
        videoView.getLayoutParams().width = DensityUtils.getScreenWidth(this);
        videoView.getLayoutParams().height = DensityUtils.getScreenWidth(this) * 9 / 16;
        videoController = new SimpleVideoController(this);

        // Tapping the selected-duration label opens the file picker, which only does anything in
        // debuggable builds.
        selectedDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoPicker();
            }
        });
        // The shown maximum is MAX_DURATION_MS converted to whole seconds; the 5-second minimum
        // matches the gap enforced while dragging the timeline.
        String limit = String.format(Locale.CHINA, "最少%d秒，最多%d秒",
                5, RecordConfig.MAX_DURATION_MS / 1000L);
        durationLimitText.setText(limit);
    }

    private void setupTitleBar() {
        titleBar.setLeftLayoutRes(R.layout.layout_title_left_icon_and_text);
        titleBar.setRightLayoutRes(R.layout.layout_title_right_icon_and_text);
        titleBar.setBackgroundResource(R.color.black);

        TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(R.color.white));
        ImageView back = (ImageView) titleBar.findViewById(R.id.sys_header_back);
        back.setImageResource(R.drawable.ic_nav_back);
        ((View) back.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView doneText = (TextView) titleBar.findViewById(R.id.right_title);
        doneText.setText("完成");
        doneText.setTextColor(getResources().getColor(R.color.white));
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmEdit();
            }
        });
    }

    /**
     * Validates the selected length, then either returns the source unchanged or trims/transcodes
     * it; every path that shows the progress dialog also dismisses it on failure.
     */
    private void onConfirmEdit() {
        // Despite the name this is microseconds; the limit is MAX_DURATION_MS plus one second of
        // slack, scaled by 1000 to microseconds, e.g. a 60000 ms limit allows up to 61,000,000.
        long lengInSec = (endTime - startTime);
        if (lengInSec > (RecordConfig.MAX_DURATION_MS + 1000L) * 1000L) {
            ToastUtil.showShortToast("视频时间超过限制");
            return;
        }

        // Treated as unedited only when the full range is still selected and the file either came
        // from the recorder or needs no transcode.
        notEdited = (fromRecorder || !videoInfo.needsTranscode()) &&
                timelineView.getLeftProgress() == 0.0f && timelineView.getRightProgress() == 1.0f;
        if (notEdited) {
            // The dialog is shown here too because onTranscodeDone dismisses it on each of its
            // paths.
            transcodeDialog = DialogHelper.showProgressDialog(this, "视频剪辑中...", false, false, null);
            onTranscodeDone(videoInfo.getWidth(), videoInfo.getHeight());
        } else {
            // The size check before transcoding applies only to files that need re-encoding and
            // only when the limit is nonzero; the megabyte figure truncates, e.g. 20,971,520 bytes
            // shows 20.
            if (videoInfo.needsTranscode() && 0 != RecordConfig.recordStartTime
                    && FileUtils.getFileSize(videoPath) > RecordConfig.recordStartTime) {
                long sizeM = RecordConfig.recordStartTime / 1024 / 1024;
                ToastUtil.showShortToast("视频文件过大，限制" + sizeM + "M");
            } else {
                Properties properties = StatisticsManager.createProperties("record-edited");
                // Inside this branch notEdited is always false, so the reported value is always
                // false here.
                properties.put("edited", notEdited);
                StatisticsManager.getInstance().report(properties);
                transcodeDialog = DialogHelper.showProgressDialog(this, "视频剪辑中...", false, false, null);
                // The selected range is handed over as a start offset and a length, both in
                // microseconds.
                transcoder.setStart(startTime);
                transcoder.setDuration(endTime - startTime);
                // Re-encoding at 2,000,000 bits per second is switched on only for files that need
                // a transcode; otherwise only start and duration are set.
                if (videoInfo.needsTranscode()) {
                    transcoder.setReencode(true);
                    transcoder.setBitRate(2000000L);
                }
                // A false return is handled at once as a failure below; when the call returns
                // true, the callback decides the outcome.
                boolean result = transcoder.transcode(new FFTranscoder.TranscodeCallback() {
                    @Override
                    public void onResult(boolean succeed) {
                        if (!succeed) {
                            ToastUtil.showShortToast("转码失败，请重试");
                            transcodeDialog.dismiss();
                        } else {
                            // Width and height come from the output file, not the source, before
                            // the common completion step.
                            AVInfo info = FFExtractor.getVideoInfo(editedVideoPath);
                            onTranscodeDone(info.getWidth(), info.getHeight());
                        }
                    }
                });
                if (!result) {
                    ToastUtil.showShortToast("转码失败，请重试");
                    transcodeDialog.dismiss();
                }
            }
        }
    }

    /**
     * Picks the returned file, checks it against the size limit and then extracts its cover on a
     * worker thread; width and height are passed through to the result.
     */
    private void onTranscodeDone(final int width, final int height) {
        final String filePath = notEdited ? videoPath : editedVideoPath;

        // An oversized result removes only the edited copy; the source is kept when it would have
        // been returned itself.
        if (0 != RecordConfig.recordStartTime &&
                FileUtils.getFileSize(filePath) > RecordConfig.recordStartTime) {
            long sizeM = RecordConfig.recordStartTime / 1024 / 1024;
            ToastUtil.showShortToast("视频文件过大，限制" + sizeM + "M，请重新裁剪");
            if (!notEdited) {
                new File(editedVideoPath).delete();
            }
            transcodeDialog.dismiss();
        } else {
            Properties properties = StatisticsManager.createProperties("record-edited-complete");
            StatisticsManager.getInstance().report(properties);

            if (0 != RecordConfig.recordStartTime &&
                    FileUtils.getFileSize(filePath) > RecordConfig.recordStartTime) {
                long sizeM = RecordConfig.recordStartTime / 1024 / 1024;
                ToastUtil.showShortToast("视频文件过大，限制" + sizeM + "M");
                transcodeDialog.dismiss();
            } else {
                // Guards against an output path that was never derived; the dialog is dismissed so
                // the screen stays usable.
                if (StringUtils.isEmpty(editedVideoPath)) {
                    ToastUtil.showShortToast("视频剪辑失败，请重试");
                    transcodeDialog.dismiss();
                } else {
                    // Thumbnail extraction runs off the main thread; only the dialog dismissal and
                    // toast are posted, while returnResult runs directly on this worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = FFExtractor.extractThumbnail(filePath);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    transcodeDialog.dismiss();
                                    ToastUtil.showShortToast("视频剪辑完成");
                                }
                            });
                            returnResult(filePath, bitmap, width, height);

                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Builds the result intent for the caller and finishes the screen; the recorder's source file
     * is deleted only when an edited copy replaces it.
     */
    private void returnResult(String filePath, Bitmap cover, int width, int height) {
        if (videoPath != null && fromRecorder && !notEdited) {
            new File(videoPath).delete();
        }
        // Microseconds of the selected range; for an unedited full selection this is 0 to
        // totalDuration, e.g. 40,000,000 for a 40-second file.
        long videoLength = (endTime - startTime);
        if (cover != null) {
            // The cover is written only when extraction produced a bitmap; the result is returned
            // either way.
            BitmapUtils.saveVideoCover(filePath, cover);
        }
        // Size is read from disk after any cover is saved, in bytes.
        long videoSize = new File(filePath).length();
        Intent intent = new Intent();
        intent.putExtra(PATH_EXTRA, filePath);
        intent.putExtra(LENGTH_EXTRA, videoLength);
        intent.putExtra(WIDTH_EXTRA, width);
        intent.putExtra(HEIGHT_EXTRA, height);
        intent.putExtra(SIZE_EXTRA, videoSize);
        setResult(519, intent);
        finish();
    }

    /**
     * Drag callbacks enforce the 5-second minimum gap and refresh the preview; changed callbacks
     * record the final handle position and pause playback.
     */
    private void setupTimeline() {
        timelineView.setTimelineListener(new VideoTimelineView.TimelineListener() {
            @Override
            public void onStartChanged(float progress) {
                // The handle fraction scales the total duration, e.g. 0.25 of 40,000,000 µs gives
                // a start of 10,000,000 µs, and playback is reset to that point.
                startTime = (long) (totalDuration * progress);
                currentPosition = startTime;
                updateTimeLabels();
                videoView.pause();
                seekBarView.setProgress(timelineView.getLeftProgress());
            }

            @Override
            public void onEndChanged(float progress) {
                endTime = (long) (totalDuration * progress);
                updateTimeLabels();
                videoView.pause();
                seekBarView.setProgress(timelineView.getLeftProgress());
            }

            @Override
            public void onStartDragging(float progress) {
                long progressL = (long) (totalDuration * progress);
                // keep at least 5 seconds between start and end
                if ((endTime - progressL) < 5000000L) {
                    // Snaps the left handle to exactly minRatio before the end, e.g. end 12 s of
                    // 40 s with minRatio 0.125 gives 0.3 - 0.125 = 0.175, i.e. 7 s; startTime
                    // itself is left unchanged here.
                    float ratioL = (float) endTime / totalDuration - minRatio;
                    timelineView.setLeftProgress(ratioL);
                    captureThumbnailAt((long) (totalDuration * ratioL));
                } else {
                    startTime = progressL;
                    // Marks that the player must seek to the new start on the next play click
                    // instead of seeking while the user drags.
                    seekPending = true;
                    currentPosition = startTime;
                    captureThumbnailAt(startTime);
                    updateTimeLabels();
                    seekBarView.setProgress(timelineView.getLeftProgress());
                }
            }

            @Override
            public void onEndDragging(float progress) {
                long progressR = (long) (totalDuration * progress);
                if ((progressR - startTime) < 5000000L) {
                    // Mirror of the left-handle rule: the right handle is pushed to minRatio past
                    // the start, with no thumbnail update.
                    float ratioR = (float) startTime / totalDuration + minRatio;
                    timelineView.setRightProgress(ratioR);
                } else {
                    seekPending = true;
                    endTime = progressR;
                    updateTimeLabels();
                }
            }

            @Override
            public void onParseRequested() {
                startFrameParsing();
            }
        });
    }

    /**
     * Converts the range to whole seconds by truncation, e.g. 12,700,000 µs shows 12, and turns
     * the label red with a warning once it exceeds the maximum in seconds.
     */
    private void updateTimeLabels() {
        progressLeftText.setText(FormatUtils.formatDuration(startTime / 1000 / 1000));
        progressRightText.setText(FormatUtils.formatDuration(endTime / 1000 / 1000));
        int lengInSec = (int) ((endTime - startTime) / 1000 / 1000);
        if (lengInSec > RecordConfig.MAX_DURATION_MS / 1000L) {
            selectedDurationText.setText(String.format(Locale.CHINA, "最长%d秒，当前%d秒",
                    RecordConfig.MAX_DURATION_MS / 1000L, lengInSec));
            selectedDurationText.setTextColor(getResources().getColor(R.color.red2));
        } else {
            selectedDurationText.setText(String.format(Locale.CHINA, "已选%d秒", lengInSec));
            selectedDurationText.setTextColor(getResources().getColor(R.color.green2));
        }
    }

    /**
     * Holds the most recent task so onDestroy can cancel it; each new capture replaces the
     * reference.
     */
    private ThumbnailTask thumbnailTask;

    /**
     * The position is in microseconds; extraction happens off the main thread and the poster is
     * set later through the handler.
     */
    private void captureThumbnailAt(long progress) {
        thumbnailTask = new ThumbnailTask(this, progress);
        AsyncTaskCenter.getInstance().execute(thumbnailTask);
    }

    /*
     * A workaround for {@link Activity#isDestroyed()} on API < 17.
     */
    @Override
    @TargetApi(17)
    public boolean isDestroyed() {
        return AndroidVersion.isAtLeastApi17() ? super.isDestroyed() : isActivityDestroyed;
    }

    /**
     * Shown by startFrameParsing and dismissed from the first runnable that parseFrames posts.
     */
    private AlertDialog parsingDialog;

    private void startFrameParsing() {
        // The flag is set inside parseFrames on the worker thread and cleared when its loop ends,
        // so another request is ignored while parsing is in progress.
        if (!isParsingFrames) {
            parsingDialog = DialogHelper.showProgressDialog(this, "视频解析中...", false, false, null);
            // The executor is kept so onDestroy can shut it down with shutdownNow.
            frameExecutor = AsyncTaskCenter.getInstance().runInDedicatedThread(new FrameParseTask(this));
        }
    }

    /**
     * Holds the activity only weakly so a queued capture does not keep a finished screen in
     * memory; the task does nothing once it has been collected.
     */
    private static class ThumbnailTask implements Runnable {
        private WeakReference<EditVideoActivity> activityRef;
        private long progress;

        public ThumbnailTask(EditVideoActivity activity, long progress) {
            activityRef = new WeakReference<>(activity);
            this.progress = progress;
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                activityRef.get().captureThumbnail(this.progress);
            }
        }
    }

    /**
     * Same weak-reference pattern as ThumbnailTask, running parseFrames on the dedicated thread.
     */
    private static class FrameParseTask implements Runnable {
        private WeakReference<EditVideoActivity> activityRef;

        public FrameParseTask(EditVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                activityRef.get().parseFrames();
            }
        }
    }

    /**
     * Picks one frame index per timeline slot, preferring every other key frame and falling back
     * to evenly spaced candidates; e.g. 3 slots, 300 frames and key frames [1, 90, 180] give
     * candidates [1, 51, 101, 151, 201, 251] and result [1, 180, 201].
     */
    private int[] computeFrameIndices(int frameToLoad) {
        int[] result = new int[frameToLoad];
        int candidateCount = frameToLoad * 2;
        int totalFrame = videoInfo.getFrameCount();
        int[] iframeIndices = videoInfo.getKeyFrameIndices();
        int[] candidateIncides = new int[candidateCount];
        for (int i = 0; i < candidateCount; ++i) {
            // Candidates split the frames into twice as many equal steps plus one, e.g. 300 frames
            // over 6 steps give 1, 51, 101 and so on.
            candidateIncides[i] = (i * totalFrame) / candidateCount + 1;
        }
        for (int i = 0; i < frameToLoad; ++i) {
            int loc = i * 2;
            // A key-frame entry of 0 counts as absent, so the previous key frame, then the
            // candidate, then index 1 are tried in turn.
            if (loc < iframeIndices.length && iframeIndices[loc] != 0) {
                result[i] = iframeIndices[loc];
            } else if (loc > 0 && (loc - 1) < iframeIndices.length && iframeIndices[loc - 1] != 0) {
                result[i] = iframeIndices[loc - 1];
            } else if (loc < candidateIncides.length && candidateIncides[loc] != 0) {
                result[i] = candidateIncides[loc];
            } else {
                result[i] = 1;
            }
        }
        Logger.i(TAG, "getExtractFrameIndices\norigin i frame indices: " + Arrays.toString(iframeIndices)
                + "\ncandidate frame indices: " + Arrays.toString(candidateIncides)
                + "\nresult frame indices: " + Arrays.toString(result));
        return result;
    }

    /**
     * Clamps the playhead to the selected range, stores it in microseconds and defers the actual
     * seek to the next play click.
     */
    private void setupSeekBar() {
        seekBarView.seekListener = new VideoSeekBarView.SeekListener() {
            @Override
            public void onProgressChanged(float progress) {
                // Dragging outside the handles snaps the bar back, e.g. 0.1 with a left handle at
                // 0.2 becomes 0.2.
                if (progress < timelineView.getLeftProgress()) {
                    progress = timelineView.getLeftProgress();
                    seekBarView.setProgress(progress);
                } else if (progress > timelineView.getRightProgress()) {
                    progress = timelineView.getRightProgress();
                    seekBarView.setProgress(progress);
                }
                currentPosition = (long) (totalDuration * progress);
                seekPending = true;
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        };
    }

    /**
     * only use for test
     */
    private void showVideoPicker() {
        if (AppConfig.getInstance().isDebuggable()) {
            File dirs = new File(CacheUtil.getVideoCutDir());
            List<ButtonItem> buttonItems = new ArrayList<>();
            File[] files = dirs.listFiles();
            if (files != null) {
                for (final File file : files) {
                    ButtonItem item = new ButtonItem(file.getName(), new ButtonItem.ClickListener() {
                        @Override
                        public void onClick() {
                            videoPath = file.getAbsolutePath();
                            startFrameParsing();
                        }
                    });
                    buttonItems.add(item);
                }
                DialogHelper.showButtonList(this, buttonItems);
            }
        }
    }

    /**
     * Rebuilds the player from scratch for videoPath; preparation does not start playback, and the
     * prepared callback fits the picture to the view.
     */
    private void initPlayer() {
        releasePlayer();
        setupController();
        videoView.setMediaController(videoController);
        videoView.setScreenOnWhilePlaying(true);
        videoView.setStartOnPrepared(false);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Stored so applyVideoSize can fit the video's own dimensions into the current
                // view size.
                mVideoWidth = videoView.getVideoWidth();
                mVideoHeight = videoView.getVideoHeight();
                applyVideoSize(videoView.getWidth(), videoView.getHeight());
            }
        });
        videoView.setVideoListener(new PlayerErrorListener() {
            @Override
            public void onPlayerError(HlxMediaPlayer.State State, Exception e) {
                ToastUtil.showShortToast("视频播放失败...");
                Logger.e(TAG, "VideoView play error: " + e.getMessage() + ", state: " + State.name());
                // On error the player is released; the next onResume rebuilds it because playback
                // was not running.
                releasePlayer();
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // When playback ends, position, labels and seek bar return to the left handle so
                // the next play starts from the selection start.
                startTime = (long) (timelineView.getLeftProgress() * totalDuration);
                updateTimeLabels();
                currentPosition = startTime;
                seekBarView.setProgress(timelineView.getLeftProgress());
            }
        });
        videoView.setDataSource(videoPath);
        videoView.prepareAsync();
    }

    private void releasePlayer() {
        videoView.stop();
        videoView.release();
    }

    /**
     * The play click applies any pending seek, converting microseconds to the player's
     * milliseconds; onSeek keeps the bar inside the selection.
     */
    private void setupController() {
        videoController.hideBottomBar();
        videoController.setListener(new SimpleVideoController.ControlListener() {
            @Override
            public void onPlayClick() {
                if (videoView.isPlaying()) {
                    videoController.hidePlayButton();
                    videoView.hidePoster();
                }
                if (seekPending) {
                    seekPending = false;
                    videoView.seekTo(currentPosition / 1000L);
                }
            }

            @Override
            public void onSeek(long millisec) {
                // Player milliseconds become microseconds; passing endTime rewinds to startTime,
                // refreshes the poster and pauses.
                long progress = millisec * 1000L;
                if (progress > endTime) {
                    currentPosition = startTime;
                    captureThumbnailAt(currentPosition);
                    seekBarView.setProgress(timelineView.getLeftProgress());
                    videoView.pause();
                } else {
                    // currentPosition only moves forward here, so an earlier callback cannot pull
                    // the bar back behind a position set by the user.
                    if (progress >= currentPosition) {
                        currentPosition = progress;
                    }
                    float ratio = (float) currentPosition / totalDuration;
                    seekBarView.setProgress(ratio);
                }
            }
        });
    }

    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * VideoViewUtils computes the displayed size from the view and video dimensions before it is
     * applied to the player.
     */
    private void applyVideoSize(int viewWidth, int viewHeight) {
        Size size = VideoViewUtils.fitVideoSize(viewWidth, viewHeight, mVideoWidth, mVideoHeight);
        videoView.setVideoSize(size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume always builds the player because wasPlayingBeforePause starts false;
        // later resumes restart playback only if it was running and the view can resume.
        if (wasPlayingBeforePause && videoView.canResume()) {
            videoView.resume();
        } else {
            initPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read before pausing, since pausing changes isPlaying.
        wasPlayingBeforePause = videoView.isPlaying();
        videoView.pause();
    }

    private Handler mHandler;
    private ExecutorService frameExecutor;

    /**
     * Sets the pre-API-17 flag, drops queued UI runnables, interrupts the frame thread, cancels
     * the last thumbnail capture and releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (frameExecutor != null) {
            frameExecutor.shutdownNow();
        }
        if (thumbnailTask != null) {
            AsyncTaskCenter.getInstance().cancel(thumbnailTask);
        }
        releasePlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path and the two flags are saved; the selection times are rebuilt when frames
        // are parsed again.
        outState.putString(VIDEO_PATH_EXTRA, videoPath);
        outState.putBoolean(FROM_RECORDER_EXTRA, fromRecorder);
        outState.putBoolean(NOT_EDITED_EXTRA, notEdited);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request/result pair the data is forwarded with the same result code
        // returnResult uses, and the recorder's source is deleted under the same rule.
        if (requestCode == 266 && resultCode == 267) {
            if (videoPath != null && fromRecorder && !notEdited) {
                new File(videoPath).delete();
            }
            setResult(519, data);
            finish();
        }
    }

    /**
     * Runs on the dedicated thread: sets duration, end time and minRatio, posts the label update
     * and dialog dismissal, then extracts and posts one frame per timeline slot.
     */
    private void parseFrames() {
        isParsingFrames = true;
        totalDuration = videoInfo.getDuration();
        endTime = totalDuration;
        timelineView.setDuration(totalDuration);
        // Fraction of the total that equals 5 seconds, e.g. 5,000,000 / 40,000,000 = 0.125.
        minRatio = 5E06F / totalDuration;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted runnables check the screen is still alive because they can run after the
                // worker thread has moved on.
                if (!isFinishing() && !isDestroyed()) {
                    updateTimeLabels();
                    parsingDialog.dismiss();
                }
            }
        });

        int frameToLoad = timelineView.getFrameCount();
        timelineView.destroy();
        // Indices are computed after the timeline reports how many slots it shows.
        int[] indices = computeFrameIndices(frameToLoad);

        Logger.f(TAG, "begin video bitmap grabed.. %d, %d", videoInfo.getFrameCount(), frameToLoad);
        boolean gotFirstBitmap = false;
        for (int i = 0; i < frameToLoad; i++) {
            // A null frame is logged and skipped, leaving that slot empty rather than failing the
            // whole parse.
            final Bitmap bitmap = FFExtractor.extractFrame(videoPath, indices[i]);
            if (bitmap == null) {
                Logger.w(TAG, "extractFrame failed");
                continue;
            }

            int height = timelineView.getFrameHeight();
            int width = timelineView.getFrameWidth();
            // Each frame is scaled to the timeline's frame size; every full-size frame after the
            // first is recycled at once, so only the first one is still unrecycled when its poster
            // runnable runs.
            final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (gotFirstBitmap) {
                bitmap.recycle();
            }
            gotFirstBitmap = true;
            if (scaleBitmap == null) {
                continue;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        if (!bitmap.isRecycled()) {
                            videoView.setPosterBitmap(bitmap);
                        }
                        timelineView.addFrame(scaleBitmap);
                    }
                }
            });
        }
        // Cleared even when frames were skipped, so a later parse request can run again.
        isParsingFrames = false;
    }

    private boolean isParsingFrames = false;
    /**
     * Set in parseFrames; until then it is 0 and the drag snap-back uses no gap.
     */
    private float minRatio;
    /**
     * Microsecond playback target, applied to the player only when seekPending is set and play is
     * clicked.
     */
    private long currentPosition;
    private boolean seekPending = false;

    /**
     * Runs on the AsyncTaskCenter thread; a positive time gets the frame at that time, while 0
     * uses the file's default thumbnail.
     */
    private void captureThumbnail(long progress) {
        Bitmap bitmap;
        if (progress > 0) {
            bitmap = FFExtractor.extractFrameAtTime(videoPath, progress);
        } else {
            bitmap = FFExtractor.extractThumbnail(videoPath);
        }
        if (bitmap == null) {
            Logger.e(TAG, "captureThumbnail null");
            return;
        }
        final Bitmap thumbnail = bitmap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The poster is shown only while the player is idle so an older capture does not
                // cover running playback.
                if (!isFinishing() && !isDestroyed() && !videoView.isPlaying()) {
                    videoView.setPosterBitmap(thumbnail);
                    videoView.showPoster();
                }
            }
        });
    }
}
