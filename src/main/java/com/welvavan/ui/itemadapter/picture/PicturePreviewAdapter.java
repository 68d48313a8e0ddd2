/*
 * Pages through PictureUnits in a zoomable preview, choosing for each page an edited file, a web
 * address or the local file. Web images are fetched with PictureLoader first, and local ones have
 * their height read from disk. Either way, an image taller than 8192 pixels goes to the
 * subsampling view and the rest go to the PhotoView pipeline at screen size. Each live page is
 * recorded in viewPositions, so after setData and notifyDataSetChanged the pager discards and
 * rebuilds every page with the changed data.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welvavan.resources.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.module.picture.PictureLoader;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.photoView.PhotoViewAttacher;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;
import com.welvavan.widget.subscaleview.SubsamplingScaleImageViewDragClose;
import com.welvavan.widget.subscaleview.ImageSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicturePreviewAdapter extends PagerAdapter {

	private Context mContext;
	private PhotoViewAttacher.OnViewTapListener tapListener;
	private static final String TAG="PicturePreviewAdapter";
	private int mCurrentPosition = -1;
	private List<PictureUnit> pictureUnits=new ArrayList<>();
	/**
	 * Maps each live page view to the position it was created for; entries are added in
	 * instantiateItem and removed in destroyItem.
	 */
	private Map<Object,Integer> viewPositions=new HashMap<>();
	private boolean allowEditPicture=false;

	public PicturePreviewAdapter(Context context) {
		mContext = context;
	}

	public void setViewTapListener(PhotoViewAttacher.OnViewTapListener viewTapListener) {
		tapListener = viewTapListener;
	}

	public void setAllowEditPicture(boolean allowEditPicture){
		this.allowEditPicture=allowEditPicture;
	}


	public void setData(List<PictureUnit> images,boolean clear) {
		if(clear) {
			pictureUnits.clear();
		}
		pictureUnits.addAll(images);
		notifyDataSetChanged();
	}


	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Runs only when the selected page changes and resets the outgoing PhotoView's zoom once;
		// the container must be a PreviewViewPager.
		if (mCurrentPosition != position) {
			PreviewViewPager previewContainer = (PreviewViewPager) container;
			if (previewContainer.currentPhotoView != null) {
				previewContainer.currentPhotoView.resetScale();
			}
			mCurrentPosition = position;
			previewContainer.currentPhotoView = (PhotoView) ((View) object).findViewById(R.id.phv_photo_view);
		}
	}

	@Override
	public int getCount() {
		return pictureUnits.size();
	}

	@Override
	public int getItemPosition(Object object) {
		Integer result=viewPositions.get(object);
		// Any page still tracked returns POSITION_NONE, so every data change destroys and
		// re-creates all live pages instead of keeping them.
		return (result!=null)?POSITION_NONE:super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the entry keeps the map from holding views the pager no longer shows.
		viewPositions.remove(object);
		View view=(View)object;
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view=LayoutInflater.from(mContext).inflate(R.layout.item_photo_viewer_adapter,null);
		final SubsamplingScaleImageViewDragClose subsamplingImageView=(SubsamplingScaleImageViewDragClose)view.findViewById(R.id.subsampling_image_view);
		final PhotoView photoView = (PhotoView) view.findViewById(R.id.phv_photo_view);
		PictureUnit unit =pictureUnits.get(position);

		final Uri uri;
		// An edited file wins when editing is allowed and the file exists; otherwise a web url is
		// used as it is, and failing that the local path.
		if(allowEditPicture &&FileUtils.pathExists(unit.editedLocalPath)){
			uri=UriUtils.fileUri(new File(unit.editedLocalPath));
		}else{
			if(UriUtils.isHttpOrHttps(UriUtils.parseUri(unit.url)))
				uri=UriUtils.parseUri(unit.url);
			else
				uri=UriUtils.fileUri(new File(unit.localPath));
		}

		// Only web URIs need fetching first; file URIs are checked directly in the else branch.
		if(UriUtils.isHttpOrHttps(uri)){
			PictureLoader.getInstance().load(uri, new PictureLoader.PictureLoadListener() {
				@Override
				public void onLoaded(ImageInfo image) {
					// After a fetch, the cached file decides whether the large-image path is used;
					// a failed fetch still tries the PhotoView pipeline.
					File largerImageFilePath=DrawableUtils.getCachedImageFile(uri);
					// very tall images are shown with the subsampling view
					if(AndroidVersion.isAtLeastApi14()&&image.getHeight()>8192
							&&FileUtils.fileExists(largerImageFilePath))
						showLargeImage(subsamplingImageView,photoView,largerImageFilePath.getAbsolutePath());
					else
						loadImage(photoView, uri);
				}

				@Override
				public void onFailed() {
					loadImage(photoView,uri);
				}

				@Override
				public void onLoadProgress(float progress) {
				}
			});

		}else{
			// Reads the image height from the local file so very tall local images skip the bitmap
			// pipeline and use the tiled view.
			String imagePath=uri.getPath();
			if(AndroidVersion.isAtLeastApi14()&&BitmapUtils.getImageHeight(imagePath)>8192){
				showLargeImage(subsamplingImageView,photoView,imagePath);
			}else{
				loadImage(photoView, uri);
			}
		}
		container.addView(view);
		// Registered once the view is in the container, which is what lets getItemPosition report
		// it as replaceable.
		viewPositions.put(view,position);
		return view;
	}
	private void showLargeImage(final SubsamplingScaleImageViewDragClose subsamplingImageView, PhotoView photoView, String largerImageFilePath) {
		// Hides the PhotoView and shows the file in the subsampling view with zoom held between
		// one and three times; taps reach the tap listener with coordinates 0,0.
		photoView.setVisibility(View.GONE);
		subsamplingImageView.setVisibility(View.VISIBLE);
		subsamplingImageView.setMinimumScaleType(4);
		subsamplingImageView.setMinScale(1f);
		subsamplingImageView.setMaxScale(3f);
		subsamplingImageView.setImage(ImageSource.uri(Uri.fromFile(new File(largerImageFilePath))));
		subsamplingImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tapListener!=null)
					tapListener.onViewTap(v,0,0);
			}
		});
	}


	private void loadImage(final PhotoView photoView,final Uri uri) {
		photoView.setMaximumScale(2);
		photoView.setOnViewTapListener(tapListener);
		Config config=Config.defaultConfig();
		// Decodes at no more than screen size, whereas the large-image path reads the file
		// directly.
		config.setResizeOptions(DensityUtils.getScreenWidth(mContext),DensityUtils.getScreenHeight(mContext));
		photoView.setSource(uri,config, new PipelineView.ViewCallback() {
			@Override
			public void onSuccess(Drawable drawable) {
				if (null != drawable && drawable instanceof BitmapDrawable) {
					final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					// The view's size settles only after layout, so the scale type is chosen in a
					// one-shot listener that removes itself.
					photoView.getViewTreeObserver()
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									int bw = bitmap.getWidth();
									int bh = bitmap.getHeight();
									// Integer division picks the case: a 500x1600 bitmap gives 3
									// and is center-cropped with an offset of screen width times
									// 1600/500, which is 3456 on a 1080-wide screen. A 500x1400
									// bitmap gives 2 and is fitted, and no adjust flag applies
									// here.
									if (bw != 0 && bh / bw >= 3) {
										photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
										float targetHeight = (float) DensityUtils.getScreenWidth(mContext) * bh / bw;
										photoView.setImageOffset(targetHeight);
									} else {
										photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									}
									photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
							});
				}
			}

			@Override
			public void onProgress(float progress) {

			}

			@Override
			public void onFailure() {

			}
		});

	}
}
