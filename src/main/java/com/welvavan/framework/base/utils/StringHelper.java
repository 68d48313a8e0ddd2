package com.welvavan.framework.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.logger.Logger;

import java.io.File;
import java.util.Collection;

/**
 * Null-safe emptiness checks, and taking a photo with the camera app: takePhoto starts it with a
 * new temp file as output, and the result methods give that file's path back.
 */
public class StringHelper
{
	private static final String TAG = "StringHelper";
	private static final int REQUEST_CAMERA = 0x7A01;
	private static final int REQUEST_CAMERA_CROP = 0x7A02;
	private static String sPhotoPath;
	private static String sCropPath;

	private StringHelper()
	{
	}

	public static boolean isEmpty(CharSequence s)
	{
		return StringUtils.isEmpty(s);
	}

	public static boolean isEmpty(Collection<?> c)
	{
		return StringUtils.isEmpty(c);
	}

	public static boolean isNotEmpty(Collection<?> c)
	{
		return !StringUtils.isEmpty(c);
	}

	public static boolean hasText(CharSequence s)
	{
		return !StringUtils.isEmpty(s);
	}

	public static int getSize(Collection<?> c)
	{
		return StringUtils.size(c);
	}

	public static int arrayLength(Object[] a)
	{
		return a == null ? 0 : a.length;
	}

	public static int intArrayLength(int[] a)
	{
		return a == null ? 0 : a.length;
	}

	// ---- camera ----

	/** Opens the camera app; the photo goes to a new temp file. */
	public static void takePhoto(Activity activity)
	{
		File file = new File(FilePaths.newTempFilePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.contentOrFileUri(activity, file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try
		{
			activity.startActivityForResult(intent, REQUEST_CAMERA);
			sPhotoPath = file.getAbsolutePath();
		}
		catch (ActivityNotFoundException | SecurityException e)
		{
			Logger.e(TAG, "no camera app", e);
		}
	}

	/** The photo's path when this is the camera's successful result, else null. */
	public static String getCameraResultPath(int resultCode, int requestCode, Intent data, Activity activity)
	{
		if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK)
		{
			return null;
		}
		String path = sPhotoPath;
		sPhotoPath = null;
		return path;
	}

	/**
	 * For results that need a crop: the camera's result starts the crop screen with the given
	 * aspect and gives null; the crop's result gives the cropped file's path. Other results give
	 * null.
	 */
	public static String handleCameraResult(int resultCode, int requestCode, Intent data, Activity activity,
			Uri unused, float aspectX, float aspectY)
	{
		if (resultCode != Activity.RESULT_OK)
		{
			return null;
		}
		if (requestCode == REQUEST_CAMERA)
		{
			String photo = getCameraResultPath(resultCode, requestCode, data, activity);
			if (photo != null && new File(photo).exists())
			{
				sCropPath = FilePaths.newTempFilePath();
				ActivityLauncher.openCrop(activity, REQUEST_CAMERA_CROP, Uri.fromFile(new File(photo)),
						Uri.fromFile(new File(sCropPath)), aspectX, aspectY);
			}
			return null;
		}
		if (requestCode == REQUEST_CAMERA_CROP)
		{
			String path = sCropPath;
			sCropPath = null;
			return path;
		}
		return null;
	}
}
