/*
 * Lets the user crop each photo in a list passed in by intent and returns the resulting file
 * paths. onCreate reads the photos and output size from extras, fills a photo wall, and prepares
 * nine crop views, one per position. Tapping a thumbnail hides every crop view and loads that
 * photo into the view for its position, from its local path if set, otherwise from its url.
 * loadedPositions records which positions have been given an image, so later visits reload with
 * false instead of true, and the save step knows which views may hold a crop. The confirm button
 * runs SaveCropTask, which writes each cropped photo as a scaled JPEG temp file and keeps the
 * local path for the rest; on success it finishes with the path list as the result.
 */
package com.welvavan.ui.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.ImageLoader;
import com.welvavan.logger.Logger;
import com.welvavan.FilePaths;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.framework.base.widget.cropimage.CropImageView;
import com.welvavan.framework.http.HttpConfig;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.widget.dialog.LoadingDialog;
import com.welvavan.widget.photowall.PhotoWall2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PictureCropActivity extends HTBaseActivity {

  private static final String TAG = "PictureCropActivity";
  /**
   * Intent extra keys. The output size in pixels, the aspect ratio, the starting index and the
   * PictureUnit list come in; SAVED_PATHS_EXTRA carries the result paths back.
   */
  public static final String OUTPUT_X_EXTRA = "EXTRA_OUTPUT_X";
  public static final String OUTPUT_Y_EXTRA = "EXTRA_OUTPUT_Y";
  public static final String ASPECT_X_EXTRA = "EXTRA_ASPECT_X";
  public static final String ASPECT_Y_EXTRA = "EXTRA_ASPECT_Y";
  public static final String CURRENT_IDX_EXTRA = "EXTRA_CURRENT_IDX";
  public static final String PHOTOS_EXTRA = "EXTRA_PHOTOS";
  public static final String SAVED_PATHS_EXTRA = "EXTRA_SAVED_PATHS";

  /**
   * Replaced in onCreate by the intent's list, or by an empty list when the extra is absent. Its
   * indices are the positions used by both the wall and the crop views.
   */
  private List<PictureUnit> photos = new ArrayList<PictureUnit>();
  private PhotoWall2 photoWall;
  /**
   * Index of the photo on screen. It is set from the intent and then from each wall tap, and the
   * title shows it 1-based.
   */
  private int currentIndex = -1;
  // Positions whose crop view has already been given its image
  private Set<Integer> loadedPositions = new HashSet<Integer>();

  /**
   * Size in pixels that each cropped bitmap is scaled to before saving; both default to 600 when
   * the extras are missing.
   */
  private int outputWidth = 600;
  private int outputHeight = 600;
  private int aspectX;
  private int aspectY;

  /**
   * Shared by url loads and the save task; each shows it and cancels it when done.
   */
  private LoadingDialog progressDialog;

  /**
   * One crop view per position 0 to 8, so each photo keeps its own crop frame while the user
   * switches between photos.
   */
  private CropImageView cropView0;
  private CropImageView cropView1;
  private CropImageView cropView2;
  private CropImageView cropView3;
  private CropImageView cropView4;
  private CropImageView cropView5;
  private CropImageView cropView6;
  private CropImageView cropView7;
  private CropImageView cropView8;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_picture_crop);
    Intent intent = getIntent();
    photos = intent.getParcelableArrayListExtra(PHOTOS_EXTRA);
    if (photos == null) {
      photos = new ArrayList<PictureUnit>();
    }
    outputWidth = intent.getIntExtra(OUTPUT_X_EXTRA, 600);
    outputHeight = intent.getIntExtra(OUTPUT_Y_EXTRA, 600);
    aspectX = intent.getIntExtra(ASPECT_X_EXTRA, 0);
    aspectY = intent.getIntExtra(ASPECT_Y_EXTRA, 0);
    // Must be a valid index into photos when the list is non-empty, because the end of onCreate
    // shows photos.get(currentIndex).
    currentIndex = intent.getIntExtra(CURRENT_IDX_EXTRA, 0);
    // Runs after photos and currentIndex are set, since it builds the title from both.
    initViews();
    photoWall = (PhotoWall2) findViewById(R.id.photowall);
    photoWall.replacePhotos(photos, true);
    photoWall.setActionListener(new PhotoWall2.PhotoActionListener() {
      @Override
      public void onAddClick() {}

      @Override
      public void onPhotoClick(PictureUnit unit, int position) {
        Logger.i(TAG, "unit id(%d) position(%d)", unit.id, position);
        // The view switches before currentIndex changes. For example, tapping the third thumbnail
        // sets it to 2, and the title reads 3 of photos.size().
        showCropView(unit, position);
        currentIndex = position;
        setTitleText(getString(R.string.photo_index, currentIndex + 1, photos.size()));
      }

    });
    // Not editable here, and onAddClick does nothing, so the wall only picks which photo to crop.
    photoWall.setEditable(false);
    progressDialog = new LoadingDialog(this);
    // The minimum crop width is 80% of the screen width, for example 864 px on a 1080 px wide
    // screen.
    int cropWidth = (int) (DensityUtils.getScreenWidth(this) * 0.8);
    cropView0 = (CropImageView) findViewById(R.id.CropImageView0);
    cropView0.setAspectRatio(1, 1);
    cropView0.setFixedAspectRatio(false);
    cropView0.setMinCropWidth(cropWidth);
    cropView1 = (CropImageView) findViewById(R.id.CropImageView1);
    cropView1.setAspectRatio(1, 1);
    cropView1.setFixedAspectRatio(false);
    cropView1.setMinCropWidth(cropWidth);
    cropView2 = (CropImageView) findViewById(R.id.CropImageView2);
    cropView2.setAspectRatio(1, 1);
    cropView2.setFixedAspectRatio(false);
    cropView2.setMinCropWidth(cropWidth);
    cropView3 = (CropImageView) findViewById(R.id.CropImageView3);
    cropView3.setAspectRatio(1, 1);
    cropView3.setFixedAspectRatio(false);
    cropView3.setMinCropWidth(cropWidth);
    cropView4 = (CropImageView) findViewById(R.id.CropImageView4);
    cropView4.setAspectRatio(1, 1);
    cropView4.setFixedAspectRatio(false);
    cropView4.setMinCropWidth(cropWidth);
    cropView5 = (CropImageView) findViewById(R.id.CropImageView5);
    cropView5.setAspectRatio(1, 1);
    cropView5.setFixedAspectRatio(false);
    cropView5.setMinCropWidth(cropWidth);
    cropView6 = (CropImageView) findViewById(R.id.CropImageView6);
    cropView6.setAspectRatio(1, 1);
    cropView6.setFixedAspectRatio(false);
    cropView6.setMinCropWidth(cropWidth);
    cropView7 = (CropImageView) findViewById(R.id.CropImageView7);
    cropView7.setAspectRatio(1, 1);
    cropView7.setFixedAspectRatio(false);
    cropView7.setMinCropWidth(cropWidth);
    cropView8 = (CropImageView) findViewById(R.id.CropImageView8);
    cropView8.setAspectRatio(1, 1);
    cropView8.setFixedAspectRatio(false);
    cropView8.setMinCropWidth(cropWidth);
    // Confirm starts the save; initViews disables it when there are no photos.
    rightButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        saveCroppedImages();
      }

    });
    // With no photos, no crop view is shown and the confirm button stays disabled.
    if (!StringUtils.isEmptyCollection(photos)) {
      showCropView(photos.get(currentIndex), currentIndex);
    }
  }

  /**
   * Sets up the title bar: hides the left and image buttons and shows a text confirm button. The
   * counter uses currentIndex + 1, for example 1 of 3.
   */
  private void initViews() {
    leftButton.setVisibility(View.GONE);
    rightImageButton.setVisibility(View.GONE);
    rightButton.setText("确定");
    rightButton.setVisibility(View.VISIBLE);
    if (!StringUtils.isEmptyCollection(photos)) {
      setTitleText(getString(R.string.photo_index, currentIndex + 1, photos.size()));
    } else {
      rightButton.setEnabled(false);
    }
  }

  /**
   * Hides every crop view first, so only the one for this position is visible once its image
   * loads. A position above 8 matches no case and leaves all views hidden.
   */
  private void showCropView(PictureUnit unit, int position) {
    cropView0.setVisibility(View.GONE);
    cropView1.setVisibility(View.GONE);
    cropView2.setVisibility(View.GONE);
    cropView3.setVisibility(View.GONE);
    cropView4.setVisibility(View.GONE);
    cropView5.setVisibility(View.GONE);
    cropView6.setVisibility(View.GONE);
    cropView7.setVisibility(View.GONE);
    cropView8.setVisibility(View.GONE);
    switch (position) {
      case 0:
        loadUnitImage(unit, position, cropView0);
        break;
      case 1:
        loadUnitImage(unit, position, cropView1);
        break;
      case 2:
        loadUnitImage(unit, position, cropView2);
        break;
      case 3:
        loadUnitImage(unit, position, cropView3);
        break;
      case 4:
        loadUnitImage(unit, position, cropView4);
        break;
      case 5:
        loadUnitImage(unit, position, cropView5);
        break;
      case 6:
        loadUnitImage(unit, position, cropView6);
        break;
      case 7:
        loadUnitImage(unit, position, cropView7);
        break;
      case 8:
        loadUnitImage(unit, position, cropView8);
        break;
    }
  }

  /**
   * A local path wins over a url; when both are empty nothing is loaded and the view stays hidden.
   */
  private void loadUnitImage(PictureUnit unit, int position, final CropImageView imageView) {
    if (!StringUtils.isEmpty(unit.localPath)) {
      loadLocalImage(unit, position, imageView);
    } else if (!StringUtils.isEmpty(unit.url)) {
      loadImageFromUrl(unit.url, position, imageView);
    }
  }

  /**
   * The loading dialog stays up until the image loader answers with a response or an error.
   */
  private void loadImageFromUrl(String url, final int position, final CropImageView imageView) {
    progressDialog.show();
    // A position already recorded is loaded again with false as the last setBitmap argument; a
    // first load passes true.
    if (loadedPositions.contains(position)) {
      HttpConfig.getInstance().getImageLoader().loadImage(url, new ImageLoader.ImageListener() {

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
          if (response.getBitmap() != null) {
            imageView.setBitmap(response.getBitmap(), null, false);
            imageView.setVisibility(View.VISIBLE);
          }
          progressDialog.cancel();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
          progressDialog.cancel();
        }

        @Override
        public void onProgress(long total, long progress) {

        }

      });
    } else {
      HttpConfig.getInstance().getImageLoader().loadImage(url, new ImageLoader.ImageListener() {

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
          if (response.getBitmap() != null) {
            imageView.setBitmap(response.getBitmap(), null, true);
            imageView.setVisibility(View.VISIBLE);
            // The position is recorded only when a bitmap arrives, so after a failed or empty
            // response the next visit is again treated as a first load.
            loadedPositions.add(position);
          }
          progressDialog.cancel();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
          progressDialog.cancel();
        }

        @Override
        public void onProgress(long total, long progress) {

        }
      });
    }

  }

  /**
   * Follows the same first-load rule as loadImageFromUrl. Here the position is recorded before the
   * path is set, since there is no callback to wait for.
   */
  private void loadLocalImage(PictureUnit unit, int position, CropImageView imageView) {
    if (loadedPositions.contains(position)) {
      imageView.setImagePath(unit.localPath, false);
    } else {
      loadedPositions.add(position);
      imageView.setImagePath(unit.localPath, true);
    }
    imageView.setVisibility(View.VISIBLE);
  }

  private void saveCroppedImages() {
    // The Integer[] is passed as the varargs array itself, so the cast to Integer[] in
    // doInBackground succeeds; cropAndSaveAll does not read the value. Each click makes a new
    // task, so savedPaths starts empty each time.
    new SaveCropTask().execute(new Integer[]{0});
  }

  private class SaveCropTask extends AsyncTask<Object, String, String> {

    /**
     * Filled in photo order, one entry per photo: a temp file path for a cropped photo, otherwise
     * the photo's local path.
     */
    private ArrayList<String> savedPaths = new ArrayList<String>();
    /**
     * Set when any step throws; onSaveFinished reads it on the main thread.
     */
    private boolean saveFailed = false;

    @Override
    protected void onPreExecute() {
      progressDialog.show();
      // Disabled while saving so a second tap cannot start another task; onSaveFinished enables it
      // again.
      rightButton.setEnabled(false);
    }

    @Override
    protected String doInBackground(Object... params) {
      return cropAndSaveAll((Integer[]) params);
    }

    @Override
    protected void onPostExecute(String result) {
      onSaveFinished(result);
    }

    /**
     * Runs on the background thread. Index i uses the crop view of the same number, and a crop
     * counts only when that position was loaded and the view reports isCropped.
     */
    protected String cropAndSaveAll(Integer... params) {
      try {
        for (int i = 0; i < photos.size(); i++) {
          Bitmap cropImage = null;
          // Photos not loaded into a crop view, or not cropped, keep their original path
          if (i == 0) {
            if (loadedPositions.contains(i) && cropView0.isCropped()) {
              cropImage = cropView0.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 1) {
            if (loadedPositions.contains(i) && cropView1.isCropped()) {
              cropImage = cropView1.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 2) {
            if (loadedPositions.contains(i) && cropView2.isCropped()) {
              cropImage = cropView2.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 3) {
            if (loadedPositions.contains(i) && cropView3.isCropped()) {
              cropImage = cropView3.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 4) {
            if (loadedPositions.contains(i) && cropView4.isCropped()) {
              cropImage = cropView4.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 5) {
            if (loadedPositions.contains(i) && cropView5.isCropped()) {
              cropImage = cropView5.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 6) {
            if (loadedPositions.contains(i) && cropView6.isCropped()) {
              cropImage = cropView6.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 7) {
            if (loadedPositions.contains(i) && cropView7.isCropped()) {
              cropImage = cropView7.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          if (i == 8) {
            if (loadedPositions.contains(i) && cropView8.isCropped()) {
              cropImage = cropView8.getCroppedImage();
            } else {
              savedPaths.add(photos.get(i).localPath);
              continue;
            }
          }
          // Each cropped photo gets a temp file keyed by its index. The path is added before
          // writing, so a failed write still leaves it in the list.
          String croppedImagePath = FilePaths.getIndexedTempFilePath(i);
          savedPaths.add(croppedImagePath);
          File croppedImageFile = new File(croppedImagePath);
          // Deletes any file left from an earlier save at the same index before writing the new
          // one.
          if (croppedImageFile.exists()) {
            croppedImageFile.delete();
          }
          // Scaled to outputWidth by outputHeight, then written as JPEG at quality 85.
          Bitmap bitmapSave = BitmapUtils
              .scaleBitmap(cropImage, outputWidth, outputHeight);
          FileOutputStream out = new FileOutputStream(croppedImageFile);
          bitmapSave.compress(Bitmap.CompressFormat.JPEG, 85, out);
          out.flush();
          out.close();
          // Both bitmaps are recycled once written, so they must not be used after this point.
          bitmapSave.recycle();
          cropImage.recycle();
        }
      } catch (Exception e) {
        e.printStackTrace();
        saveFailed = true;
      }
      return null;
    }

    /**
     * Finishes with RESULT_OK when every photo was saved; otherwise the screen stays open so the
     * user can try again. SAVED_PATHS_EXTRA holds the paths in photo order.
     */
    protected void onSaveFinished(String result) {
      progressDialog.cancel();
      rightButton.setEnabled(true);
      if (saveFailed) {
        return;
      }
      Intent data = new Intent();
      data.putExtra(SAVED_PATHS_EXTRA, savedPaths);
      setResult(RESULT_OK, data);
      finish();
    }

  }
}
