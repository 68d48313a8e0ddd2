package com.welvavan.utils;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.framework.base.datasource.AbstractDataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.utils.crypto.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Fetches an image ahead of its display into the image cache folder (file named by the MD5 of
 * the url). The subscriber hears, on the main thread, the result (the cached file) or the
 * failure.
 */
public class UtilsDownloadImage
{
	private static final Executor MAIN = new Executor()
	{
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable command)
		{
			handler.post(command);
		}
	};

	private UtilsDownloadImage()
	{
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void preloadImage(final String url, DataSubscriber subscriber)
	{
		final FileSource source = new FileSource();
		source.subscribe(subscriber, MAIN);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				source.load(url);
			}
		}, "UtilsDownloadImage").start();
	}

	private static class FileSource extends AbstractDataSource<File>
	{
		void load(String url)
		{
			File file = new File(CacheUtil.getHttpImageCacheDir(), url == null ? "null" : Md5Utils.md5(url));
			if (file.isFile())
			{
				setResult(file, true);
				return;
			}
			HttpURLConnection conn = null;
			File part = new File(file.getPath() + ".part");
			try
			{
				File dir = file.getParentFile();
				if (dir != null && !dir.exists())
				{
					dir.mkdirs();
				}
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part))
				{
					byte[] buf = new byte[32 * 1024];
					int n;
					while ((n = in.read(buf)) != -1)
					{
						out.write(buf, 0, n);
					}
				}
				if (!part.renameTo(file))
				{
					throw new IOException("cannot store " + file);
				}
				setResult(file, true);
			}
			catch (IOException | RuntimeException e)
			{
				part.delete();
				setFailure(e);
			}
			finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}
	}
}
