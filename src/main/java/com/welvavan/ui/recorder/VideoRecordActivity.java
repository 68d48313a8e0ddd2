package com.welvavan.ui.recorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welvavan.FilePaths;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.utils.ToastUtil;
import com.welvavan.video.RecordConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video for a post with the device's camera (at most RecordConfig.MAX_DURATION_MS), keeps
 * a copy in the app's files and returns it with result 521: "path", "length" (ms), "width",
 * "height" and "size" (bytes).
 */
public class VideoRecordActivity extends BaseActivity {
    private static final int REQUEST_CAPTURE = 1;
    private static final int RESULT_RECORDED = 521;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (RecordConfig.MAX_DURATION_MS / 1000));
        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast("没有可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Uri video = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && video != null) {
            File file = copy(video);
            if (file != null) {
                setResult(RESULT_RECORDED, describe(file));
            } else {
                ToastUtil.showShortToast("视频保存失败");
            }
        }
        finish();
    }

    private File copy(Uri video) {
        File file = new File(FilePaths.newTempFilePath() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(video);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private Intent describe(File file) {
        Intent result = new Intent();
        result.putExtra("path", file.getAbsolutePath());
        result.putExtra("size", file.length());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            result.putExtra("length", parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            result.putExtra("width", (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            result.putExtra("height", (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (RuntimeException e) {
            // An unreadable file keeps only its path and size.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
