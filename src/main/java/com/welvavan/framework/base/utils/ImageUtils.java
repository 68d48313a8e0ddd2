package com.welvavan.framework.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks pictures before they are uploaded.
 */
public class ImageUtils
{
	/** Longest side of a compressed picture, in pixels. */
	private static final int MAX_SIDE = 1920;
	private static final int QUALITY = 85;

	/**
	 * Writes src to dst as a JPEG of at most MAX_SIDE pixels a side, upright (EXIF orientation
	 * applied). A GIF is returned as it is, so it keeps its animation. Null when src cannot be read
	 * or dst written.
	 */
	public static File compressImage(File src, File dst)
	{
		if (src == null || !src.isFile()) {
			return null;
		}
		try {
			if (isGif(src)) {
				return src;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src.getPath(), options);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
			if (bitmap == null) {
				return null;
			}
			Matrix matrix = new Matrix();
			float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
			matrix.postScale(scale, scale);
			matrix.postRotate(rotation(src));
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(dst);
			try {
				result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			} finally {
				out.close();
			}
			return dst;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Writes the bitmap to path as a JPEG, lowering the quality until it is at most maxBytes (or the
	 * quality reaches 10). Returns path, or null when it cannot be written.
	 */
	public static String compressBitmap(Bitmap bitmap, String path, long maxBytes)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (bytes.size() > maxBytes && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
			return path;
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean isGif(File file) throws IOException
	{
		byte[] header = new byte[4];
		InputStream in = new FileInputStream(file);
		try {
			return in.read(header) == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
		} finally {
			in.close();
		}
	}

	private static int rotation(File file)
	{
		try {
			int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			return 0;
		}
	}
}
