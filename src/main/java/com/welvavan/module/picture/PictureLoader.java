package com.welvavan.module.picture;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.data.topic.ImageInfo;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.http.OkHttpManager;
import com.welvavan.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 预先取一张图片（网络或本地文件），得到它的宽高后回调；取的过程中报告进度（0 到 1）。回调都在主线程
 */
public class PictureLoader
{
	private static final String TAG = "PictureLoader";

	private static final PictureLoader INSTANCE = new PictureLoader();

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * 回调：各页面只实现自己用到的方法（成功为 onLoaded/onSuccess，失败为 onFailed/onFailure，进度为
	 * onProgress/onLoadProgress），每对方法都会被调用
	 */
	public interface PictureLoadListener
	{
		default void onLoaded(ImageInfo image)
		{
		}

		default void onSuccess(ImageInfo image)
		{
		}

		default void onFailed()
		{
		}

		default void onFailure()
		{
		}

		default void onProgress(float progress)
		{
		}

		default void onLoadProgress(float progress)
		{
		}
	}

	public static PictureLoader getInstance()
	{
		return INSTANCE;
	}

	public void load(final Uri uri, final PictureLoadListener listener)
	{
		AsyncTaskCenter.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] data = uri == null ? null : read(uri, listener);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				if (data != null)
				{
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
				}
				if (data == null || options.outWidth <= 0)
				{
					MAIN.post(() -> {
						listener.onFailed();
						listener.onFailure();
					});
					return;
				}
				final ImageInfo info = new ImageInfo();
				info.url = uri.toString();
				info.width = options.outWidth;
				info.height = options.outHeight;
				MAIN.post(() -> {
					listener.onLoaded(info);
					listener.onSuccess(info);
				});
			}
		});
	}

	private static byte[] read(Uri uri, PictureLoadListener listener)
	{
		String scheme = uri.getScheme();
		try
		{
			if ("http".equals(scheme) || "https".equals(scheme))
			{
				try (Response response = OkHttpManager.getClient().newCall(new Request.Builder().url(uri.toString()).build())
						.execute())
				{
					ResponseBody body = response.body();
					if (!response.isSuccessful() || body == null)
					{
						return null;
					}
					return readAll(body.byteStream(), body.contentLength(), listener);
				}
			}
			try (InputStream in = new java.io.FileInputStream(uri.getPath()))
			{
				return readAll(in, -1, listener);
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, "load " + uri + " failed " + e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in, long total, PictureLoadListener listener) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
			if (total > 0)
			{
				final float progress = out.size() / (float) total;
				MAIN.post(() -> {
					listener.onProgress(progress);
					listener.onLoadProgress(progress);
				});
			}
		}
		return out.toByteArray();
	}
}
