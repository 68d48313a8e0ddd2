package com.welvavan.module.picture;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.welvavan.framework.AppConfig;
import com.welvavan.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图页的数据：扫描系统相册得到全部图片和按文件夹的分组，以及当前显示的图片
 */
public class PictureManager
{
	private static final String TAG = "PictureManager";

	private static final PictureManager INSTANCE = new PictureManager();

	private final List<PictureUnit> allPictures = new ArrayList<>();
	private final List<PictureBucket> buckets = new ArrayList<>();
	private final List<PictureUnit> currentPictures = new ArrayList<>();

	public static PictureManager getInstance()
	{
		return INSTANCE;
	}

	/** 按修改时间从新到旧扫描相册，在后台线程调用 */
	public void scanPictures()
	{
		List<PictureUnit> pictures = new ArrayList<>();
		Map<Long, PictureBucket> bucketMap = new LinkedHashMap<>();
		ContentResolver resolver = AppConfig.getInstance().getAppContext().getContentResolver();
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.MIME_TYPE};
		try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC"))
		{
			while (cursor != null && cursor.moveToNext())
			{
				String path = cursor.getString(1);
				if (path == null || !new File(path).exists())
				{
					continue;
				}
				PictureUnit unit = new PictureUnit();
				unit.id = cursor.getLong(0);
				unit.localPath = path;
				unit.width = cursor.getInt(4);
				unit.height = cursor.getInt(5);
				unit.setIsGif("image/gif".equals(cursor.getString(6)));
				pictures.add(unit);

				long bucketId = cursor.getLong(2);
				PictureBucket bucket = bucketMap.get(bucketId);
				if (bucket == null)
				{
					bucket = new PictureBucket();
					bucket.bucketId = bucketId;
					bucket.bucketName = cursor.getString(3);
					bucketMap.put(bucketId, bucket);
				}
				bucket.pictures.add(unit);
			}
		}
		catch (RuntimeException e)
		{
			Logger.e(TAG, "scan pictures failed " + e);
		}
		synchronized (this)
		{
			allPictures.clear();
			allPictures.addAll(pictures);
			buckets.clear();
			buckets.addAll(bucketMap.values());
			currentPictures.clear();
			currentPictures.addAll(pictures);
		}
	}

	public synchronized void clear()
	{
		allPictures.clear();
		buckets.clear();
		currentPictures.clear();
	}

	public synchronized boolean isEmpty()
	{
		return allPictures.isEmpty();
	}

	public List<PictureUnit> getAllPictures()
	{
		return allPictures;
	}

	public List<PictureUnit> getCurrentPictures()
	{
		return currentPictures;
	}

	/** 设置当前显示的图片，clear 为 false 时追加 */
	public synchronized void setPictures(List<PictureUnit> pictures, boolean clear)
	{
		if (pictures == currentPictures)
		{
			return;
		}
		if (clear)
		{
			currentPictures.clear();
		}
		currentPictures.addAll(pictures);
	}

	public synchronized int getSize()
	{
		return allPictures.size();
	}

	public synchronized PictureUnit getPicture(int index)
	{
		return index >= 0 && index < allPictures.size() ? allPictures.get(index) : null;
	}

	public synchronized int getBucketCount()
	{
		return buckets.size();
	}

	public synchronized PictureBucket getBucketAt(int index)
	{
		return index >= 0 && index < buckets.size() ? buckets.get(index) : null;
	}
}
