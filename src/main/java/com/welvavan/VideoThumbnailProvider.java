package com.welvavan;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Makes the thumbnail of a local video for the image pipeline. Thumbnails are made only while a
 * video chooser is shown (setActive), as decoding video frames is costly.
 */
public class VideoThumbnailProvider implements BitmapLoader
{
	private static final VideoThumbnailProvider instance = new VideoThumbnailProvider();

	private volatile boolean active = false;

	public static VideoThumbnailProvider getInstance()
	{
		return instance;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	@Override
	public Bitmap loadBitmap(String url)
	{
		if (!active || url == null) {
			return null;
		}
		String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
