package com.welvavan.share.view.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.widget.ImageView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileTypeUtils;
import com.tencent.shadow.core.runtime.UriConverter;

import java.io.File;
import java.util.HashMap;

public class ThumbnailLoader {

	/**
	 * Scheme of every non-resource URI from buildUri; the AUTHORITY_ strings below become its host
	 * part.
	 */
	public static final String SCHEME = "fs_images";
	// 图片url 地址出现authority_picture
	public static final String AUTHORITY_PICTURE = "authority_picture";
	// 图片thumbnails 地址出现authority_thumbnails
	public static final String AUTHORITY_THUMBNAILS = "authority_thumbnails";
	// 图片url 地址出现authority_picture_path
	public static final String AUTHORITY_PICTURE_PATH = "authority_picture_path";
	// apk type 地址出现authority_app_icon
	public static final String AUTHORITY_APP_ICON = "authority_app_icon";
	// user icon 地址 authority_user_icon
	public static final String AUTHORITY_USER_ICON = "authority_user_icon";
	// 视频图标 地址 authority_video_path
	public static final String AUTHORITY_VIDEO_PATH = "authority_video_path";
	public static final int TYPE_PICTURE = 1;
	public static final int TYPE_THUMBNAIL = 2;
	public static final int TYPE_PICTURE_PATH = 3;
	public static final int TYPE_APP_ICON = 4;
	public static final int TYPE_RESOURCE = 5;
	public static final int TYPE_USER_ICON = 6;
	public static final int TYPE_FILE_ICON = 7;
	public static final int TYPE_VIDEO_PATH = 8;

	/**
	 * Joins package name and path into one app-icon URI path in setIcon, for example
	 * "pkg===/some/base.apk".
	 */
	public static final String SEPARATOR = "===";
	
	//图片尺寸
	public static final float ICON_SIZE_SMALL = 72;
	/**
	 * Sizes are in dp: setIcon uses LARGE for images, MEDIUM for videos and SMALL for app icons,
	 * while TINY is not read in this class.
	 */
	public static final float ICON_SIZE_LARGE = 120;
	public static final float ICON_SIZE_MEDIUM = 80;
	public static final float ICON_SIZE_TINY = 40;

	public static String buildUri(String path, int type) {
		String AUTHORITY = "";
		if (type == TYPE_PICTURE) {
			AUTHORITY = AUTHORITY_PICTURE;
		} else if (type == TYPE_THUMBNAIL) {
			AUTHORITY = AUTHORITY_THUMBNAILS;
		} else if (type == TYPE_APP_ICON) {
			AUTHORITY = AUTHORITY_APP_ICON;
		} else if (type == TYPE_RESOURCE) {
			// Resources return early with scheme "res" and the path string; String.valueOf turns a
			// null path into "null".
			Uri.Builder uri = new Uri.Builder().scheme("res")
					.path(String.valueOf(path));
			return UriConverter.build(uri).toString();
		} else if (type == TYPE_PICTURE_PATH) {
			AUTHORITY = AUTHORITY_PICTURE_PATH;
		} else if (type == TYPE_VIDEO_PATH) {
			AUTHORITY = AUTHORITY_VIDEO_PATH;
		}
		StringBuffer uri = new StringBuffer();
		uri.append(SCHEME + "://" + AUTHORITY + "/" + path);
		return new String(uri);
	}
	
	/**
	 * Maps media-store image id to its thumbnail row _id; stays null until the first
	 * getImageThumbnailIds call.
	 */
	static HashMap<Integer, Integer> IMAGE_THUMB_IDS = null;

	/**
	 * The map is assigned before the query, so a failed or empty query still leaves an empty
	 * cached map and later calls never query again.
	 */
	public static HashMap<Integer, Integer> getImageThumbnailIds() {
		if (IMAGE_THUMB_IDS != null) {
			return IMAGE_THUMB_IDS;
		}
		IMAGE_THUMB_IDS = new HashMap<Integer, Integer>();

		Uri uri = Thumbnails.EXTERNAL_CONTENT_URI;
		String[] projection = { Thumbnails._ID,
				Thumbnails.IMAGE_ID, Thumbnails.DATA };
		// Uses the application context, so no caller context is needed.
		ContentResolver cr = RapidShareApplication.getInstance().getApplicationContext()
				.getContentResolver();
		Cursor cursor = null;
		String where = null;
		try {
			cursor = cr.query(uri, projection, where, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int _id = cursor.getInt(cursor
							.getColumnIndex(Thumbnails._ID));
					int image_id = cursor.getInt(cursor
							.getColumnIndex(Thumbnails.IMAGE_ID));
					String thumbPath = cursor.getString(cursor
							.getColumnIndex(Thumbnails.DATA));
					// length() is never negative, so this only skips null paths; an empty path is
					// dropped by exists() below.
					if (thumbPath != null && thumbPath.length() >= 0) {
						File file = new File(thumbPath);
						if (file != null && file.exists()
								&& file.canRead()) {
							// Only thumbnails whose file exists and is readable are kept; a
							// repeated image_id keeps the last row's _id.
							IMAGE_THUMB_IDS.put(image_id, _id);
						}
					}
				}
				// Returning inside try still runs finally, so the cursor is closed on this path
				// too.
				return IMAGE_THUMB_IDS;
			}
		} catch (SQLiteException ex) {

			// Only SQLiteException is caught; the map keeps whatever rows were added before the
			// error.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return IMAGE_THUMB_IDS;
	}
	
	
	/**
	 * Maps media-store video id to its video-thumbnail row _id, filled the same lazy way as
	 * IMAGE_THUMB_IDS.
	 */
	static HashMap<Integer, Integer> VIDEO_THUMB_IDS = null;

	public static HashMap<Integer, Integer> getVideoThumbnailIds() {
		if (VIDEO_THUMB_IDS != null) {
			return VIDEO_THUMB_IDS;
		}
		VIDEO_THUMB_IDS = new HashMap<Integer, Integer>();

		Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		// Reuses the image Thumbnails constants for _ID and DATA; they name the same "_id" and
		// "_data" columns in the video thumbnail table.
		String[] projection = { Thumbnails._ID,
				MediaStore.Video.Thumbnails.VIDEO_ID, Thumbnails.DATA };
		ContentResolver cr = RapidShareApplication.getInstance().getApplicationContext()
				.getContentResolver();
		Cursor cursor = null;
		String where = null;
		try {
			cursor = cr.query(uri, projection, where, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int _id = cursor.getInt(cursor
							.getColumnIndex(Thumbnails._ID));
					int video_id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));
					String thumbPath = cursor.getString(cursor
							.getColumnIndex(Thumbnails.DATA));
					if (thumbPath != null && thumbPath.length() >= 0) {
						File file = new File(thumbPath);
						if (file != null && file.exists()
								&& file.canRead()) {
							VIDEO_THUMB_IDS.put(video_id, _id);
						}
					}
				}
				return VIDEO_THUMB_IDS;
			}
		} catch (SQLiteException ex) {

			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return VIDEO_THUMB_IDS;
	}

	/**
	 * fileType 1 is an app, 4 a video and 2 an image. Any other type gets its default icon without
	 * a load. The dp sizes become pixels through DensityUtils and are truncated by the int cast.
	 */
	public static void setIcon(Context context, PaintView imageview,
			int fileType, String pkgName, String path, int fileID) {
		// Any exception from URI building or the load chain is logged with its message only, and
		// the view is left as it was.
		try {
			// app
			if (fileType == 1) {
				// App icons are addressed by package name and path joined with SEPARATOR under the
				// app-icon authority.
				String url = ThumbnailLoader.buildUri(pkgName
						+ ThumbnailLoader.SEPARATOR + path,
						ThumbnailLoader.TYPE_APP_ICON);
				// This branch sizes from the caller's context resources, while the video and image
				// branches use the application context; the int cast drops the fraction, so 106.5
				// px becomes 106.
				imageview.setUri(UriConverter.parse(url))
						.applyScaleType(ImageView.ScaleType.CENTER_CROP)
						.setResizeOptions((int) (DensityUtils.dpToPx(context.getResources(), ICON_SIZE_SMALL)),
								(int) (DensityUtils
										.dpToPx(context.getResources(),
												ICON_SIZE_SMALL)))
						.setPlaceHolderResId(FileTypeUtils.getPlaceholderRes(fileType))
						.setErrorResId(FileTypeUtils.getDefaultIconRes(fileType))
						.tagIgnored(context).loadImage();
			// video
			} else if (fileType == 4) {
				// A non-zero fileID is taken as a media-store video row id and loaded through a
				// plain content URI; 0 falls back to the file path.
				if (fileID != 0) {
					Uri uri = ContentUris.withAppendedId(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileID);
					imageview.setUri(uri)
							.applyScaleType(ImageView.ScaleType.CENTER_CROP)
							.setResizeOptions((int) (DensityUtils.dpToPx(RapidShareApplication.getInstance().getApplicationContext()
													.getResources(),
											ICON_SIZE_MEDIUM)),
									(int) (DensityUtils
											.dpToPx(RapidShareApplication.getInstance().getApplicationContext()
													.getResources(),
													ICON_SIZE_MEDIUM)))
							.setPlaceHolderResId(FileTypeUtils.getPlaceholderRes(fileType))
							.setErrorResId(FileTypeUtils.getDefaultIconRes(fileType))
							.tagIgnored(context).loadImage();
				} else {
					// The empty-string prefix turns a null path into the text "null" rather than
					// throwing.
					String url = ThumbnailLoader.buildUri(""
							+ path, ThumbnailLoader.TYPE_VIDEO_PATH);
					imageview.setUri(UriConverter.parse(url))
							.applyScaleType(ImageView.ScaleType.CENTER_CROP)
							.setResizeOptions((int) (DensityUtils.dpToPx(RapidShareApplication.getInstance().getApplicationContext()
													.getResources(),
											ICON_SIZE_MEDIUM)),
									(int) (DensityUtils
											.dpToPx(RapidShareApplication.getInstance().getApplicationContext()
													.getResources(),
													ICON_SIZE_MEDIUM)))
							.setPlaceHolderResId(FileTypeUtils.getPlaceholderRes(fileType))
							.setErrorResId(FileTypeUtils.getDefaultIconRes(fileType))
							.tagIgnored(context).loadImage();
				}
			// image
			} else if (fileType == 2) {
				// Unlike videos, an image id goes through the fs_images picture authority with the
				// id as its path.
				if (fileID != 0) {
					String url = ThumbnailLoader.buildUri(""
							+ fileID, ThumbnailLoader.TYPE_PICTURE);
					imageview.setUri(UriConverter.parse(url))
							.applyScaleType(ImageView.ScaleType.CENTER_CROP)
							
							.setResizeOptions((int) (DensityUtils.dpToPx(RapidShareApplication.getInstance().getApplicationContext()
													.getResources(),
											ICON_SIZE_LARGE)),
									(int) (DensityUtils
										.dpToPx(RapidShareApplication.getInstance()
												.getApplicationContext().getResources(),
												ICON_SIZE_LARGE)))
							.setPlaceHolderResId(FileTypeUtils.getPlaceholderRes(fileType))
							.setErrorResId(FileTypeUtils.getDefaultIconRes(fileType))
							.tagIgnored(context).loadImage();
				} else {
					String url = ThumbnailLoader.buildUri(""
							+ path, ThumbnailLoader.TYPE_PICTURE_PATH);
					imageview
							.setUri(UriConverter.parse(url))
							.applyScaleType(ImageView.ScaleType.CENTER_CROP)
							.setResizeOptions((int) (DensityUtils
													.dpToPx(RapidShareApplication.getInstance()
															.getApplicationContext()
															.getResources(),
															ICON_SIZE_LARGE)),
													(int) (DensityUtils
															.dpToPx(RapidShareApplication.getInstance()
																	.getApplicationContext()
																	.getResources(),
																	ICON_SIZE_LARGE)))
							.setPlaceHolderResId(FileTypeUtils.getPlaceholderRes(fileType))
							.setErrorResId(FileTypeUtils.getDefaultIconRes(fileType))
							.tagIgnored(context).loadImage();
				}
			} else {
				// Types other than 1, 2 and 4 start no load and just show FileTypeUtils' default
				// icon.
				imageview.tagIgnored(context);
				imageview.setImageResource(FileTypeUtils.getDefaultIconRes(fileType));
			}
		} catch (Exception e) {
			Logger.error("LoadThumbnails.setIcon", e.getMessage());
		}
	}

}
