/*
 * Loads the image named by the launching intent's Uri, shows it in a preview, and lets the user
 * either crop it or paint a mosaic over it before writing the result as a JPEG and returning its
 * path. onCreate reads the extras, then runs initViews, bindClickListeners and loadImages in that
 * order, because the later two use the views the first one finds. One shared click listener
 * switches between preview, crop and mosaic by changing which layers and toolbars are visible, and
 * it records the state in both editMode and currentMode; the back key reads currentMode.
 * Confirming starts SaveBitmapTask, which writes in the background and finishes the screen with
 * the saved path.
 */
package com.welvavan.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.resource.R;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.widget.dialog.LoadingDialog;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.picture.mosaic.DrawMosaicView;
import com.welvavan.widget.picture.mosaic.MosaicUtil;
import com.welvavan.widget.ucrop.model.ExifInfo;
import com.welvavan.widget.ucrop.util.ExifUtils;
import com.welvavan.widget.ucrop.view.GestureCropImageView;
import com.welvavan.widget.ucrop.view.OverlayView;
import com.welvavan.widget.ucrop.view.UCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureEditActivity extends HTBaseThemeActivity {
    private static final String TAG = "PictureEditActivity";

    /**
     * EXTRA_PATH_KEY serves two roles: as input it names the file the edit overwrites, and as
     * output it carries the saved path in the result intent.
     */
    public static final String EXTRA_URI_KEY = "EXTRA_PARAM_URI";
    public static final String EXTRA_PATH_KEY = "EXTRA_PARAM_PATH";
    public static final String EXTRA_FREE_STYLE_CROP_KEY = "EXTRA_FREE_STYLE_CROP";
    public static final String EXTRA_ASPECT_RATIO_X_KEY = "EXTRA_ASPECT_RATIO_X";
    public static final String EXTRA_ASPECT_RATIO_Y_KEY = "EXTRA_ASPECT_RATIO_Y";

    /**
     * Decides how a tap on the dummy view behaves: in PREVIEW it toggles both bars, in MOSAIC only
     * the bottom bar, and in CROP it does nothing.
     */
    private enum EditMode {
        PREVIEW,
        CROP,
        MOSAIC
    }


    private Context mContext;

    private View dummyView;

    private View titleBar;
    private View bottomContainer;
    private ImageView backButton;

    private PhotoView previewView;

    private View choiceLayout;
    private ImageView cropButton;
    private ImageView mosaicButton;

    private Uri mUri;
    private String sourcePath;
    /**
     * Set only when the preview load succeeds; until then the mosaic button does nothing.
     */
    private Bitmap sourceBitmap;

    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    /**
     * Only used in fixed-ratio mode, and only when both values are above zero.
     */
    private float mAspectRatioX, mAspectRatioY;
    private View cropEditLayout;
    private ImageView cropCancelButton;
    private ImageView cropConfirmButton;
    private boolean isFreeStyleCrop = true;

    private DrawMosaicView mosaicView;
    private View mosaicEditLayout;
    private ImageView mosaicCancelButton;
    private ImageView mosaicRecallButton;
    private ImageView mosaicConfirmButton;

    /**
     * Runs in parallel with editMode; every entry and cancel path updates both, and onKeyDown
     * decides what back does from this value alone.
     */
    private final int MODE_NORMAL = 0;
    private final int MODE_MOSAIC = 1;
    private final int MODE_CROP = 2;
    private int currentMode = MODE_NORMAL;

    private EditMode editMode = EditMode.PREVIEW;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_picture_edit);

        mUri = getIntent().getParcelableExtra(EXTRA_URI_KEY);
        sourcePath = getIntent().getStringExtra(EXTRA_PATH_KEY);

        mAspectRatioX = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO_X_KEY, 0.0f);
        mAspectRatioY = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO_Y_KEY, 0.0f);
        // When the extra is absent, the crop is free-style, and the ratio extras are then ignored.
        isFreeStyleCrop = getIntent().getBooleanExtra(EXTRA_FREE_STYLE_CROP_KEY, true);

        initViews();
        bindClickListeners();
        loadImages();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(mContext);

        dummyView = (View) findViewById(R.id.pic_edit_view_dummy);

        titleBar = (View) findViewById(R.id.rly_title_bar);
        bottomContainer = (View) findViewById(R.id.rly_bottom_container);
        backButton = (ImageView) findViewById(R.id.iv_picture_edit_back);

        previewView = (PhotoView) findViewById(R.id.pv_edit_preview);

        choiceLayout = (View) findViewById(R.id.ll_edit_choice);
        cropButton = (ImageView) findViewById(R.id.iv_edit_crop);
        mosaicButton = (ImageView) findViewById(R.id.iv_edit_mosaic);

        mosaicView = (DrawMosaicView) findViewById(R.id.view_mosaic);
        mosaicEditLayout = (View) findViewById(R.id.ll_mosaic_edit);
        mosaicCancelButton = (ImageView) findViewById(R.id.iv_mosaic_edit_cancel);
        mosaicRecallButton = (ImageView) findViewById(R.id.iv_mosaic_edit_recall);
        mosaicConfirmButton = (ImageView) findViewById(R.id.iv_mosaic_edit_confirm);

        cropView = (UCropView) findViewById(R.id.ucrop_view);
        // The crop image and overlay are taken from the UCropView, so cropView must be found
        // before either is used.
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropEditLayout = (View) findViewById(R.id.ll_ucrop_edit);
        cropCancelButton = (ImageView) findViewById(R.id.iv_ucrop_edit_cancel);
        cropConfirmButton = (ImageView) findViewById(R.id.iv_ucrop_edit_confirm);
    }

    private void bindClickListeners() {
        dummyView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        cropButton.setOnClickListener(clickListener);
        previewView.setOnClickListener(clickListener);
        mosaicButton.setOnClickListener(clickListener);

        titleBar.setOnClickListener(clickListener);
        bottomContainer.setOnClickListener(clickListener);

        mosaicCancelButton.setOnClickListener(clickListener);
        mosaicRecallButton.setOnClickListener(clickListener);
        mosaicConfirmButton.setOnClickListener(clickListener);

        cropCancelButton.setOnClickListener(clickListener);
        cropConfirmButton.setOnClickListener(clickListener);
        setMosaicListener();
    }

    private void setMosaicListener() {
        mosaicView.setDragListener(new DrawMosaicView.DragListener() {
            // A touch that lasts less than 200 ms and does not move counts as a tap, not a stroke.
            private final long tapTimeout = 200;

            private long mStartTime = 0;
            private boolean moved = false;

            @Override
            public void start() {
                mStartTime = System.currentTimeMillis();
                moved = false;
            }

            @Override
            public void onDragMove() {
                moved = true;
                int bottomBarVisibility = bottomContainer.getVisibility();
                if (bottomBarVisibility == View.VISIBLE) {
                    bottomContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void end() {
                // Example: down at 1000 ms and up at 1150 ms with no move gives 150 < 200, so the
                // bar toggles. A stroke brings the bar back after 500 ms and updates undo from
                // canUndo. A 300 ms touch with no move does neither.
                final long eclipse = System.currentTimeMillis() - mStartTime;
                if (eclipse < tapTimeout && !moved) {
                    toggleBottomBar();
                } else if (moved) {
                    bottomContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomContainer.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    mosaicRecallButton.setEnabled(mosaicView.canUndo());
                }
                // Cleared here as well as in start, so a stale move flag cannot carry into the
                // next gesture.
                moved = false;
            }
        });
    }

    /**
     * One listener serves every button and layer; the branch is picked by the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_picture_edit_back) {
                finish();
            } else if (id == R.id.pic_edit_view_dummy) {
                if (editMode == EditMode.PREVIEW) {
                    toggleTitleBar();
                }
                if (editMode == EditMode.PREVIEW || editMode == EditMode.MOSAIC) {
                    toggleBottomBar();
                }
            } else if (id == R.id.pv_edit_preview) {
                toggleTitleBar();
                toggleBottomBar();
            } else if (id == R.id.iv_edit_crop) {
                // Entering crop does not need sourceBitmap, because the crop view loads its own
                // copy of the image in loadImages.
                editMode = EditMode.CROP;
                currentMode = MODE_CROP;
                titleBar.setVisibility(View.GONE);
                previewView.setVisibility(View.GONE);

                cropView.setVisibility(View.VISIBLE);

                choiceLayout.setVisibility(View.GONE);
                cropEditLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.iv_edit_mosaic) {
                // Mosaic needs the bitmap from the preview load, so it is ignored until that load
                // has succeeded.
                if (sourceBitmap == null) {
                    return;
                }
                editMode = EditMode.MOSAIC;
                currentMode = MODE_MOSAIC;
                titleBar.setVisibility(View.GONE);
                previewView.setVisibility(View.GONE);

                mosaicView.setVisibility(View.VISIBLE);

                choiceLayout.setVisibility(View.GONE);
                mosaicEditLayout.setVisibility(View.VISIBLE);
                // Undo stays disabled until the first stroke ends and the drag listener checks
                // canUndo.
                mosaicRecallButton.setEnabled(false);

                //设置笔刷宽度 以屏幕上显示的图片尺寸计算
                double temp = Math.ceil(mosaicView.getDisplayWidth() / 90.F);
                // Example: a display width of 1080 gives ceil(1080/90) = 12, so a 3000-pixel-wide
                // bitmap gets a brush of ceil(3000/12) = 250 bitmap pixels, and the value passed
                // to createMosaicBitmap is (int)(250/3.3) = 75.
                int brushWidth = (int) Math.ceil(sourceBitmap.getWidth() / temp);
                Bitmap mosaicBitmap = MosaicUtil.createMosaicBitmap(sourceBitmap, (int) (brushWidth / 3.3F));
                mosaicView.setMosaicBitmap(mosaicBitmap);
                mosaicView.setBrushWidth(brushWidth);
            } else if (id == R.id.iv_mosaic_edit_cancel) {
                cancelMosaicEdit();
            } else if (id == R.id.iv_mosaic_edit_recall) {
                // undo returns whether further steps remain, so the recall button is disabled once
                // the history is empty.
                boolean canUndoStep = mosaicView.undo();
                mosaicRecallButton.setEnabled(canUndoStep);
            } else if (id == R.id.iv_mosaic_edit_confirm) {
                // With nothing painted there is nothing to save, so the screen closes without
                // setting a result.
                if (!mosaicView.canUndo()) {
                    finish();
                } else {
                    // Disabled so a second tap cannot start another save; onSaved enables it
                    // again.
                    mosaicConfirmButton.setEnabled(false);
                    new SaveBitmapTask().execute(mosaicView.getResultBitmap());
                }
            } else if (id == R.id.iv_ucrop_edit_cancel) {
                cancelCropEdit();
            } else if (id == R.id
                    .iv_ucrop_edit_confirm) {
                // Crop confirm saves whatever getCroppedBitmap returns, even if the frame was
                // never moved.
                cropConfirmButton.setEnabled(false);
                new SaveBitmapTask().execute(cropImageView.getCroppedBitmap());
            }
        }
    };

    /**
     * Any state other than VISIBLE, including GONE, counts as hidden and becomes VISIBLE.
     */
    private void toggleBottomBar() {
        int bottomVisibility = bottomContainer.getVisibility();
        if (bottomVisibility == View.VISIBLE) {
            bottomContainer.setVisibility(View.INVISIBLE);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like toggleBottomBar: VISIBLE becomes INVISIBLE, and any other state becomes VISIBLE.
     */
    private void toggleTitleBar() {
        int titleVisibility = titleBar.getVisibility();
        if (titleVisibility == View.VISIBLE) {
            titleBar.setVisibility(View.INVISIBLE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadImages() {
        setSwipeBackEnable(false);
        previewView.setZoomable(false);

        // Both loads share this config, which resizes the decoded image to fit the screen
        // dimensions.
        Config config = Config.defaultConfig();
        config.setResizeOptions(
                DensityUtils.getScreenWidth(mContext),
                DensityUtils.getScreenHeight(mContext)
        );
        previewView.setSource(mUri, config, new PipelineView.ViewCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                // Uses the drawable's bitmap when it is a BitmapDrawable, otherwise the bitmap the
                // preview view holds; the same bitmap becomes the mosaic base.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    sourceBitmap = previewView.getBitmap();
                }
                mosaicView.setBaseBitmap(sourceBitmap);
            }

            // Nothing happens on failure, so sourceBitmap stays null and the mosaic button stays
            // inert.
            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(float progress) {

            }
        });

        // A 19 dp horizontal inset. Free-style pads the image and overlay, turns off gestures,
        // rotation and scaling, and sets the target ratio to 0. Fixed mode pads the whole crop
        // view instead, and X = 4, Y = 3 gives a target ratio of 1.333; either value missing or
        // not above zero falls back to 0.
        int padding = DensityUtils.dipToPx(mContext, 19);
        if (isFreeStyleCrop) {
            cropImageView.setPadding(padding, 0, padding, 0);
            overlayView.setPadding(padding, 0, padding, 0);
            cropImageView.setGestureEnabled(false);
            cropImageView.setRotateEnabled(false);
            cropImageView.setScaleEnabled(false);
            overlayView.setFreestyleCropEnabled(true);
            overlayView.setShowCropFrame(true);
            cropImageView.setTargetAspectRatio(0);
        } else {
            cropView.setPadding(padding, 0, padding, 0);
            overlayView.setFreestyleCropEnabled(false);
            if (mAspectRatioX > 0.0f && mAspectRatioY > 0.0f) {
                cropImageView.setTargetAspectRatio(mAspectRatioX / mAspectRatioY);
            } else {
                cropImageView.setTargetAspectRatio(0);
            }
        }

        //用于剪切编辑的原图
        cropImageView.setSource(mUri, config, new PipelineView.ViewCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                // After the crop copy loads, the EXIF orientation is read from the Uri and turned
                // into degrees and a translation, so the crop view can account for how the file is
                // oriented.
                int exifOrientation = ExifUtils.getExifOrientation(mContext, mUri);
                int exifDegrees = ExifUtils.exifToDegrees(exifOrientation);
                int exifTranslation = ExifUtils.exifToTranslation(exifOrientation);
                ExifInfo exifInfo = new ExifInfo(exifOrientation, exifDegrees, exifTranslation);
                cropImageView.setImageInfo(exifInfo, mUri.getPath(), null);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Drops every painted stroke and restores the preview layout; editMode is reset last, after
     * the views are switched back.
     */
    private void cancelMosaicEdit() {
        currentMode = MODE_NORMAL;
        mosaicView.clear();

        titleBar.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.VISIBLE);

        mosaicView.setVisibility(View.INVISIBLE);

        choiceLayout.setVisibility(View.VISIBLE);
        mosaicEditLayout.setVisibility(View.GONE);
        editMode = EditMode.PREVIEW;
    }

    /**
     * Only layouts and modes change here; the crop view's frame is left as it was, so reopening
     * crop shows the same frame.
     */
    private void cancelCropEdit() {
        currentMode = MODE_NORMAL;

        titleBar.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.VISIBLE);

        cropView.setVisibility(View.INVISIBLE);

        choiceLayout.setVisibility(View.VISIBLE);
        cropEditLayout.setVisibility(View.GONE);
        editMode = EditMode.PREVIEW;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentMode == MODE_CROP) {
                cancelCropEdit();
            } else if (currentMode == MODE_MOSAIC) {
                cancelMosaicEdit();
            } else {
                finish();
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The dialog is shown and the result handled on the main thread, while the file is written on
     * the background thread.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Integer, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String resultPath) {
            onSaved(resultPath);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected String saveBitmap(Bitmap... params) {
            final String path;
            try {
                // With no source path, the bitmap goes to a fresh temporary path; otherwise it
                // overwrites the file the caller passed in.
                if (StringUtils.isEmpty(sourcePath)) {
                    path = FilePaths.newTempFilePath();
                } else {
                    path = sourcePath;
                }
                File resultFile = new File(path);
                if (resultFile.exists()) {
                    resultFile.delete();
                }
                FileOutputStream out = new FileOutputStream(resultFile);
                // Written as JPEG at quality 85, then recycled, so the bitmap from the mosaic or
                // crop view must not be drawn after saving.
                params[0].compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
                params[0].recycle();
                return path;
            } catch (IOException e) {
                // On an IOException the error is logged and null is returned, which onSaved treats
                // as a failed edit.
                Logger.e(TAG, "save bitmap have a IOException " + e);
            }
            return null;
        }

        /**
         * Both confirm buttons are re-enabled because this task is used by either mode. A null or
         * empty path shows a failure message and keeps the screen open; otherwise the result code
         * is 546, the path is put under EXTRA_PATH_KEY, and the screen finishes.
         */
        protected void onSaved(String path) {
            mosaicConfirmButton.setEnabled(true);
            cropConfirmButton.setEnabled(true);
            loadingDialog.dismiss();
            if (StringUtils.isEmpty(path)) {
                ActivityLauncher.showMessage(mContext, "编辑失败，请重试！");
            } else {
                Intent data = new Intent();
                data.putExtra(EXTRA_PATH_KEY, path);
                setResult(546, data);
                finish();
            }
        }
    }
}
