// Stand-in for the renamed copy of an image cropping library: reads a picture's EXIF orientation
// (android.media.ExifInterface) and says what rotation and mirroring it stands for.
package com.welvavan.widget.ucrop.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

public class ExifUtils
{
	/** The orientation tag of the picture, ORIENTATION_UNDEFINED if it cannot be read. */
	public static int getExifOrientation(Context context, Uri uri)
	{
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in != null) {
				return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
			}
		} catch (Exception e) {
			// unreadable: no orientation
		}
		return ExifInterface.ORIENTATION_UNDEFINED;
	}

	public static int exifToDegrees(int orientation)
	{
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_TRANSPOSE:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
			case ExifInterface.ORIENTATION_TRANSVERSE:
				return 270;
			default:
				return 0;
		}
	}

	public static int exifToTranslation(int orientation)
	{
		switch (orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			case ExifInterface.ORIENTATION_TRANSPOSE:
			case ExifInterface.ORIENTATION_TRANSVERSE:
				return -1;
			default:
				return 1;
		}
	}
}
