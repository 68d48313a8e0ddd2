/*
 * Shows a swipeable full-screen gallery of the picture URLs passed in the launching intent, with a
 * "current / total" counter, a save button and a report button. onCreate reads the intent extras,
 * restores the size and report settings from saved state, pairs each picture with an optional
 * thumbnail for the adapter, and registers a callback handler with EventNotifyCenter that
 * onDestroy removes. Tapping a picture and pressing back both go through add(), which plays a
 * scale-out animation before finishing. Saving copies the image pipeline's cached encoded file for
 * the current URL into the pictures save directory, then asks the media scanner to index the copy.
 */
package com.welvavan.ui.picture;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.resource.R;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.picture.PhotoViewerAdapter;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.MediaScanner;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.photoView.PhotoViewAttacher;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends HTBaseThemeActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    /**
     * TAG is also passed as the tag to reportPicture, so the callback handler reacts only to
     * results of reports started here.
     */
    private static final String TAG = "PhotoViewerActivity";
    public static final String KEY_PICTURES = "EXTRA_PICTURES";
    public static final String KEY_THUMBNAILS = "EXTRA_THUMNAILS";
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    public static final String KEY_TONGJI_PAGE = "EXTRA_TONGJIPAGE";
    public static final String KEY_ADJUST_PICTURE_SIZE = "EXTRA_ADJUST_PICTURE_SIZE";
    public static final String KEY_PICTURE_COMPLAINT_TYPE = "EXTRA_PICTURE_COMPLAINT_TYPE";
    public static final String KEY_PICTURE_COMPLAINT_ID = "EXTRA_PICTURE_COMPLAINT_ID";
    public static final String KEY_TARGET_WIDTH = "EXTRA_TARGET_WIDTH";
    public static final String KEY_TARGET_HEIGHT = "EXTRA_TARGET_HEIGHT";
    public static final String KEY_THUMB_WIDTH = "EXTRA_THUMB_WIDTH";
    public static final String KEY_THUMB_HEIGHT = "EXTRA_THUMB_HEIGHT";

    /**
     * Kept for the callback handler, which shows its toast through this context.
     */
    private Context mContext;

    private List<String> pictures = new ArrayList<>();
    private List<String> thumbnails = new ArrayList<>();
    private TextView indexTextView;
    private TextView savePhotoView;
    private TextView complaintView;
    private String tongjiPage;
    private PreviewViewPager previewViewPager;
    private PhotoViewerAdapter adapter;

    private boolean adjustPictureSize;
    private int complaintType;
    private long complaintId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer2);
        mContext = this;

        // The matching remove is in onDestroy, so the handler is registered only while the
        // activity exists.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        indexTextView = (TextView) findViewById(R.id.photo_index);
        savePhotoView = (TextView) findViewById(R.id.save_photo);
        complaintView = (TextView) findViewById(R.id.tv_picture_complaint);
        savePhotoView.setOnClickListener(this);
        complaintView.setOnClickListener(this);

        previewViewPager = (PreviewViewPager) findViewById(R.id.preview_view_pager);
        // Keeps two pages on each side of the current one alive.
        previewViewPager.setOffscreenPageLimit(2);

        // These replace the empty default lists with whatever the intent carries; the isEmpty
        // check below decides whether the pager is set up at all.
        pictures    = getIntent().getStringArrayListExtra( KEY_PICTURES);
        thumbnails  = getIntent().getStringArrayListExtra(KEY_THUMBNAILS);
        tongjiPage  = getIntent().getStringExtra(KEY_TONGJI_PAGE);

        // Every size extra reads as 0 when the caller did not supply it.
        int targetWidth  = getIntent().getIntExtra(KEY_TARGET_WIDTH ,0);
        int targetHeight = getIntent().getIntExtra(KEY_TARGET_HEIGHT,0);
        int thumbWidth   = getIntent().getIntExtra(KEY_THUMB_WIDTH  ,0);
        int thumbHeight  = getIntent().getIntExtra(KEY_THUMB_HEIGHT ,0);
        Integer index    = getIntent().getIntExtra(EXTRA_INDEX, 0);

        // Only these three values are written in onSaveInstanceState, so after recreation they
        // come from the bundle, while the URL lists, sizes and index are always reread from the
        // intent.
        if (savedInstanceState == null) {
            adjustPictureSize = getIntent().getBooleanExtra(KEY_ADJUST_PICTURE_SIZE, true);
            complaintType     = getIntent().getIntExtra(KEY_PICTURE_COMPLAINT_TYPE,0);
            complaintId       = getIntent().getLongExtra(KEY_PICTURE_COMPLAINT_ID, 0);
        }else{
            adjustPictureSize = savedInstanceState.getBoolean(KEY_ADJUST_PICTURE_SIZE, true);
            complaintType     = savedInstanceState.getInt(KEY_PICTURE_COMPLAINT_TYPE, 0);
            complaintId       = savedInstanceState.getLong(KEY_PICTURE_COMPLAINT_ID, 0);
        }

        // Without pictures the adapter stays null and no page listener is added; updateIndexText
        // and the save click read adapter, so they assume this branch ran.
        if (!StringUtils.isEmpty(pictures)) {
            adapter = new PhotoViewerAdapter(this);
            adapter.setTargetSize(targetWidth, targetHeight);
            adapter.setThumbSize(thumbWidth, thumbHeight);
            adapter.setAdjustPictureSize(adjustPictureSize);
            // Each page receives a (picture, thumbnail) pair from buildPageUrls.
            adapter.setUrls(buildPageUrls(), true);
            adapter.setViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // Taps that arrive after finish() has been called are ignored.
                    if (!isFinishing()) {
                        add();
                    }
                }
            });
            previewViewPager.setAdapter(adapter);
            previewViewPager.setCurrentItem(index);
            previewViewPager.addOnPageChangeListener(this);
            // Runs after setCurrentItem so the counter shows the starting index rather than page
            // 0.
            updateIndexText();
            updateComplaintVisibility();
        }
    }

    /**
     * Pairs pictures and thumbnails by position and pads the shorter list with nulls, so the page
     * count is the longer list's size. Example: 3 pictures and 1 thumbnail give (p0, t0), (p1,
     * null), (p2, null).
     */
    private List<Pair<String, String>> buildPageUrls() {
        int pSize = StringUtils.size(pictures);
        int tSize = StringUtils.size(thumbnails);
        int length = Math.max(pSize, tSize);
        List<Pair<String, String>> urls = new ArrayList<>(length);

        Pair<String, String> pair;
        for (int i = 0; i < length; i++) {
            String picture = null,thumbnail = null;
            if (i < pSize) {
                picture = pictures.get(i);
            }

            if (i < tSize) {
                thumbnail = thumbnails.get(i);
            }

            pair = new Pair<>(picture, thumbnail);
            urls.add(pair);
        }
        return urls;
    }

    private void updateIndexText() {
        // Pager positions are zero-based, so item 0 of 5 pages is shown through the photo_index
        // format as 1 and 5.
        String photoIndex = getResources().getString(R.string.photo_index, previewViewPager.getCurrentItem() + 1, adapter.getCount());
        indexTextView.setText(photoIndex);
    }

    private void updateComplaintVisibility(){
        // An id of 0, the default when the extra is absent, hides the report button.
        if (0 == complaintId) {
            complaintView.setVisibility(View.GONE);
        } else {
            complaintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_ADJUST_PICTURE_SIZE, adjustPictureSize);
        outState.putInt(KEY_PICTURE_COMPLAINT_TYPE, complaintType);
        outState.putLong(KEY_PICTURE_COMPLAINT_ID, complaintId);
    }

    /**
     * Receives message 600 events; the tag check drops results meant for other screens.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(String tag, boolean succ, String msg){
            if (TAG.equals(tag)) {
                ToastUtil.showShortToastIn(mContext, msg);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so leaving goes through the animation in add()
        // instead of the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            add();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the window transition, so only the scale-out animation is seen on
        // exit.
        overridePendingTransition(0, 0);
    }

    /**
     * Plays the scale-out animation on the shown picture before finishing, if one is visible.
     */
    public void add() {
        // With no current page view, or one that is not visible, there is nothing to animate and
        // the activity closes at once.
        if (previewViewPager.currentView == null || previewViewPager.currentView.getVisibility() != View.VISIBLE) {
            finish();
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_out);
        previewViewPager.currentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Posting to the view's queue runs the hiding of the controls and the clearing of
                // the background on the UI thread after the current callback returns.
                indexTextView.post(new Runnable() {

                    @Override
                    public void run() {
                        indexTextView.setVisibility(View.GONE);
                        savePhotoView.setVisibility(View.GONE);
                        complaintView.setVisibility(View.GONE);
                        findViewById(R.id.content).setBackgroundColor(Color.TRANSPARENT);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finish override also applies the zero transition here.
                finish();
            }
        });
    }

    public static String getSaveSuccessTip() {
        // The tip includes the directory path returned by FilePaths.getPicturesDir().
        return "图片已经保存到本地\n " + FilePaths.getPicturesDir() + "目录下，可在图库的mediahub目录下直接查看";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.save_photo) {
            // Without storage permission it requests it with request code 1 and returns, so the
            // user has to tap save again once it is granted.
            if (!AppStorageUtils.hasStoragePermission(this)) {
                AppStorageUtils.requestStoragePermission(this, getString(R.string.download_picture_rw_permission_tip), 1);
                return;
            }
            String tip = getSaveSuccessTip();
            String suffix = ".jpg";
            // The copy gets a .gif suffix when the adapter reports the current position as loaded,
            // and .jpg otherwise.
            if (adapter.isPositionLoaded(previewViewPager.getCurrentItem())) {
                suffix = ".gif";
            }
            // The millisecond timestamp keeps successive saves from sharing a name unless two fall
            // in the same millisecond.
            String toFile = FilePaths.getPicturesSaveDir() + System.currentTimeMillis() + suffix;
            try {
                // The pager position indexes pictures directly; a position past its end, possible
                // when there are more thumbnails than pictures, throws and is caught below.
                String url = pictures.get(previewViewPager.getCurrentItem());
                ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
                ImageRequest imageRequest = ImageRequest.fromUri(url);
                // Builds the encoded cache key for this URL, so the disk cache lookup finds the
                // bytes only if the pipeline has already fetched this picture.
                CacheKey cacheKey = imagePipeline.getCacheKeyFactory().getEncodedCacheKey(imageRequest, null);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                // A null resource means the picture is not in the main disk cache yet, so nothing
                // is copied.
                if (resource == null) {
                    ToastUtil.showShortToastIn(this, "图片还没有打开");
                } else {

                    // The cast assumes the main file cache hands back a FileBinaryResource; any
                    // other type throws and is reported by the catch below.
                    File file = ((FileBinaryResource) resource).getFile();

                    if (file == null || !file.exists()) {
                        ToastUtil.showShortToastIn(this, "图片保存失败");
                        return;
                    }
                    FileUtils.copyFile(file.getAbsolutePath(), toFile);
                    reportSaveStatistic();
                    ActivityLauncher.showError(this, tip);
                }
            } catch (Exception e) {
                // Any failure while resolving or copying is logged and shown as a save failure
                // toast.
                Logger.e(TAG, "save to MediaStore images: " + e);
                ToastUtil.showShortToastIn(this, "图片保存失败");
            }
            // Reached after the save attempt unless the cached file was missing, which returned
            // early; scanner errors are only logged.
            try {
                MediaScanner mediaScanner = MediaScanner.getInstance();
                mediaScanner.scanFile(toFile,null);
            } catch (IllegalStateException e) {
                Logger.e(TAG, "media scanner exception " + e);
            }
        }else if(id == R.id.tv_picture_complaint){
            // The result returns through callbackHandler because TAG is passed as the tag; the
            // full picture URL of the current page is reported.
            ProfileApi.getInstance().reportPicture(PhotoViewerActivity.TAG, complaintId, complaintType, pictures.get(previewViewPager.getCurrentItem()));
        }
    }

    private void reportSaveStatistic() {
        // Only "topic_detail" and "resource_detail" send an event; a null or other value sends
        // nothing.
        if (tongjiPage != null) {
            if (tongjiPage.equals("topic_detail")) {
                StatisticsManager.getInstance().sendEvent("click_topic_detail_picture_preview_save");
            } else if (tongjiPage.equals("resource_detail")) {
                StatisticsManager.getInstance().sendEvent("click_app_detail_picture_preview_download");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the counter in step with swipes.
        updateIndexText();
    }
}
