package com.welvavan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loading and saving bitmaps. A video's cover is kept as a JPEG beside the video
 * ("<video>.cover.jpg"); getBitmap of a video gives that cover, or the video's first frame.
 */
public class BitmapUtils
{
	private static final String TAG = "BitmapUtils";
	private static final String COVER_SUFFIX = ".cover.jpg";

	private BitmapUtils()
	{
	}

	/**
	 * The image at a path or http(s) URL (fetched on the calling thread), the cover or first
	 * frame of a video; null when none can be read.
	 */
	public static Bitmap getBitmap(String path)
	{
		if (path == null || path.isEmpty())
		{
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://"))
		{
			return download(path);
		}
		File cover = new File(path + COVER_SUFFIX);
		if (cover.isFile())
		{
			return BitmapFactory.decodeFile(cover.getAbsolutePath());
		}
		if (!new File(path).isFile())
		{
			return null;
		}
		Bitmap image = BitmapFactory.decodeFile(path);
		if (image != null)
		{
			return image;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		}
		catch (RuntimeException e)
		{
			Logger.w(TAG, "no frame from " + path, e);
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	private static Bitmap download(String url)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			try (InputStream in = conn.getInputStream())
			{
				return BitmapFactory.decodeStream(in);
			}
		}
		catch (IOException e)
		{
			Logger.w(TAG, "download " + url, e);
			return null;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/** Saves the bitmap as the video's cover. */
	public static void saveVideoCover(String videoPath, Bitmap cover)
	{
		if (videoPath == null || cover == null)
		{
			return;
		}
		try (OutputStream out = new FileOutputStream(videoPath + COVER_SUFFIX))
		{
			cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		catch (IOException e)
		{
			Logger.e(TAG, "save cover of " + videoPath, e);
		}
	}

	public static void saveBitmap(String videoPath, Bitmap cover)
	{
		saveVideoCover(videoPath, cover);
	}

	/** Pixel height of the image file, 0 when it cannot be read. */
	public static int getImageHeight(String path)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return Math.max(o.outHeight, 0);
	}

	/** Clockwise rotation the image's EXIF data asks for: 0, 90, 180 or 270. */
	public static int getRotationDegree(String path)
	{
		try
		{
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (o)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		}
		catch (IOException | RuntimeException e)
		{
			return 0;
		}
	}

	/** A copy with rounded corners of the given radius in pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, float radius)
	{
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return out;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
	{
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
