/*
 * Pages through a list of image address pairs, the first being the full image and the second a
 * thumbnail, and shows each in a zoomable view. instantiateItem inflates a page and hands it to
 * loadImage. loadImage first fetches the full image through PictureLoader while a percentage label
 * tracks progress. It then either sends a very tall cached file to the subsampling view or passes
 * both addresses to the PhotoView pipeline through loadThumbnail. A page counts as loaded only
 * when that pipeline succeeds while the view is animating, which isPositionLoaded reads back, and
 * setPrimaryItem keeps the pager's current PhotoView in step with the selected page.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.module.picture.PictureLoader;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.photoView.PhotoViewAttacher;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;
import com.welvavan.widget.subscaleview.ImageSource;
import com.welvavan.widget.subscaleview.SubsamplingScaleImageViewDragClose;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoViewerAdapter extends PagerAdapter {

	private Context mContext;
	private PhotoViewAttacher.OnViewTapListener tapListener;
	/**
	 * When true, bitmaps at least three times taller than wide are center-cropped with an offset
	 * instead of fitted; see loadThumbnail.
	 */
	private boolean adjustPictureSize=true;
	private static final String TAG = PhotoViewerAdapter.class.getSimpleName ();
	private List<Pair<String,String>> urlList = new ArrayList<>();

	/**
	 * Maps a page position to its load state; loadThumbnail stores 1 when the pipeline succeeds
	 * during an animation, destroyItem drops the entry, and setUrls with clear empties the map.
	 */
	private Map<Integer,Integer> loadedTypes=new HashMap<>();
	/**
	 * Starts at -1 so the first setPrimaryItem call always records a page.
	 */
	private int mCurrentPosition = -1;
	/**
	 * Zero, the default, means no resize is applied to the full image; the thumb size below works
	 * the same way for the thumbnail.
	 */
	private int mTargetWidth;
	private int mTargetHeight;

	private int mThumbWidth;
	private int mThumbHeight;

	public PhotoViewerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends the pairs; with clear set, both the list and the load states are dropped first so
	 * stale positions cannot report as loaded.
	 */
	public void setUrls(List<Pair<String,String>> urls, boolean clear) {
		if (clear) {
			loadedTypes.clear();
			urlList.clear();
		}
		urlList.addAll(urls);
		notifyDataSetChanged();
	}

	public void setViewTapListener(PhotoViewAttacher.OnViewTapListener viewTapListener) {
		tapListener = viewTapListener;
	}

	public void setTargetSize(int width, int height) {
		mTargetWidth = width;
		mTargetHeight = height;
	}

	public void setThumbSize(int width, int height) {
		mThumbWidth = width;
		mThumbHeight = height;
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager calls this repeatedly, and acting only on a change resets the outgoing page's
		// zoom once when the user swipes away.
		if (mCurrentPosition != position) {
			// The container must be a PreviewViewPager, because its currentPhotoView field is read
			// and written here.
			PreviewViewPager previewContainer = (PreviewViewPager) container;
			if (previewContainer.currentPhotoView != null) {
				previewContainer.currentPhotoView.resetScale();
			}
			mCurrentPosition = position;
			previewContainer.currentPhotoView = (PhotoView) ((View) object).findViewById(R.id.phv_photo_view);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PhotoViewHolder holder = new PhotoViewHolder();
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_viewer_adapter,null);
		container.addView(itemView);
		holder.subsamplingImageView=(SubsamplingScaleImageViewDragClose)itemView.findViewById(R.id.subsampling_image_view);
		holder.photoView = (PhotoView) itemView.findViewById(R.id.phv_photo_view);
		// Caps pinch zoom at twice the fitted size for pages shown in the PhotoView.
		holder.photoView.setMaximumScale(2);
		holder.photoView.setOnViewTapListener(tapListener);
		holder.progressText = (TextView) itemView.findViewById(R.id.tv_load_progress);
		final Pair<String,String> pair=urlList.get(position);
		loadImage(holder,pair.first,pair.second,position);
		return itemView;
	}


	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		// Drops the load state so isPositionLoaded reports false for a page no longer held by the
		// pager.
		loadedTypes.remove(position);
		collection.removeView((View) view);
	}

	private void loadImage(final PhotoViewHolder holder, String originUrl, String thumbUrl, final int position) {
		// An empty full-image address shows the error placeholder and starts no load, so the
		// thumbnail is never tried.
		if(StringUtils.isEmpty(originUrl)){
			Drawable drawable=mContext.getResources().getDrawable(R.drawable.err_holder_normal);
			holder.photoView.setImageDrawable(drawable);
			return;
		}
		final Uri uri;
		// Web addresses are used as they are; anything else is treated as a local path and wrapped
		// in a file URI.
		if (UriUtils.isHttpOrHttps(UriUtils.parseUri(originUrl))) {
			uri = UriUtils.parseUri(originUrl);
		} else {
			uri = UriUtils.fileUri(new File(originUrl));
		}
		File file= DrawableUtils.getCachedImageFile(uri);
		// The progress label appears only when nothing is cached yet, so a cached image shows no
		// "0 %".
		if (file==null||!file.exists()){
			holder.progressText.setVisibility(View.VISIBLE);
			holder.progressText.setText(" 0 %");
		}
		PictureLoader.getInstance().load(uri, new PictureLoader.PictureLoadListener() {
			@Override
			public void onLoaded(ImageInfo image) {
				// Images taller than 8192 pixels whose cached file exists go to the subsampling
				// view; shorter ones, or those with no cached file, go through the PhotoView
				// pipeline.
				File largerImageFilePath= DrawableUtils.getCachedImageFile(uri);
				// very tall images are shown with the subsampling view
				if(AndroidVersion.isAtLeastApi14()&&image.getHeight()>8192
					&&FileUtils.fileExists(largerImageFilePath))
					showLargeImage(holder,largerImageFilePath.getAbsolutePath());
				else
					loadThumbnail(holder, thumbUrl, position, uri);

				holder.progressText.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A failed fetch still falls back to the pipeline with the thumbnail address, so
				// the page is not left blank.
				holder.progressText.setVisibility(View.GONE);
				loadThumbnail(holder, thumbUrl, position, uri);
			}

			@Override
			public void onLoadProgress(float progress) {
				// Progress arrives as a fraction, so 0.42 becomes 42 and the label reads " 42%".
				int p = (int) (progress * 100);
				holder.progressText.setText(" " + p + "%");
			}
		});
	}

	private void showLargeImage(final PhotoViewHolder holder,String largerImageFilePath) {
		// Swaps the PhotoView out for the subsampling view, which reads the file from disk and
		// allows zooming between one and three times.
		holder.photoView.setVisibility(View.GONE);
		holder.subsamplingImageView.setVisibility(View.VISIBLE);
		holder.subsamplingImageView.setMinimumScaleType(4);
		holder.subsamplingImageView.setMinScale(1f);
		holder.subsamplingImageView.setMaxScale(3f);
		holder.subsamplingImageView.setImage(ImageSource.uri(Uri.fromFile(new File(largerImageFilePath))));
		// Taps are forwarded to the shared tap listener with coordinates 0,0, because a click
		// event carries no tap point.
		holder.subsamplingImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tapListener!=null)
					tapListener.onViewTap(v,0,0);
			}
		});
	}

	private void loadThumbnail(final PhotoViewHolder holder, String thumbUrl, final int position, final Uri uri) {
		Config config = Config.defaultConfig();
		// Resize options are set only when both sides are positive; otherwise the default config
		// is left as it is.
		if (mTargetWidth > 0 && mTargetHeight > 0) {
			config.setResizeOptions(mTargetWidth, mTargetHeight);
		}

		if (mThumbWidth > 0 && mThumbHeight > 0) {
			config.setThumbResizeOptions(mThumbWidth, mThumbHeight);
		}

		// Passes the full URI and the thumbnail URI together to the PhotoView pipeline; failure
		// and progress are ignored here.
		holder.photoView.setSource(uri, UriUtils.parseUri(thumbUrl), null,null,config, new PipelineView.ViewCallback() {
			@Override
			public void onFailure() {
			}

			@Override
			public void onSuccess(Drawable drawable) {
				if (null != drawable && drawable instanceof BitmapDrawable) {
					final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					// The view's width is known only after layout, so the scale type is chosen in
					// a one-shot global layout listener that removes itself.
					holder.photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int bw = bitmap.getWidth();
							int bh = bitmap.getHeight();
							// Integer division decides the case: a 400x1300 bitmap gives 1300/400
							// = 3 and is center-cropped with offset width*bh/bw, for example
							// 1080*1300/400 = 3510. A 400x1199 bitmap gives 2 and is fitted, and a
							// zero width skips the division.
							if (0 != bw && bh / bw >= 3 && adjustPictureSize) {
								holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								float targetHeight = holder.photoView.getWidth() * (float) bh / bw;
								holder.photoView.setImageOffset(targetHeight);
							} else {
								holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
							holder.photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
				}

				// Only a success that arrives while the view is animating restarts the animation
				// and marks the position as loaded.
				if (holder.photoView.isAnimating()) {
					holder.photoView.startAnimation();
					loadedTypes.put(position, 1);
				}
			}

			@Override
			public void onProgress(float progress) {
			}
		});
	}

	/**
	 * True only when the position's stored state is 1; a missing entry or any other value gives
	 * false.
	 */
	public boolean isPositionLoaded(int position ){
		Integer imageStype=loadedTypes.get(position);
		boolean result=false;
		if(imageStype!=null){
			result= 1==imageStype;
		}
		return result;
	}

	public void setAdjustPictureSize(boolean adjustImggeSize) {
		this.adjustPictureSize = adjustImggeSize;
	}

	private static class PhotoViewHolder{
		PhotoView photoView;
		TextView progressText;
		SubsamplingScaleImageViewDragClose subsamplingImageView;
	}
}
