package com.welvavan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (such as a new app version) to savePath on a background thread, reporting
 * to the callback on the main thread: onStateChanged with STATE_DOWNLOADING, then STATE_SUCCESS or
 * STATE_FAILED, and onProgress as bytes arrive. With showProgress a progress dialog is shown
 * meanwhile.
 */
public class UtilsDownloadFile
{
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_SUCCESS = 3;
	private static final String TAG = "UtilsDownloadFile";

	public interface DownloadCallback
	{
		void onProgress(int totalSize, int downloadSize);

		void onStateChanged(int state, String savePath);
	}

	private final Activity activity;
	private final String savePath;
	private final boolean showProgress;
	private final DownloadCallback callback;
	private final Handler main = new Handler(Looper.getMainLooper());
	private ProgressDialog dialog;

	public UtilsDownloadFile(Activity activity, String savePath, boolean showProgress, DownloadCallback callback)
	{
		this.activity = activity;
		this.savePath = savePath;
		this.showProgress = showProgress;
		this.callback = callback;
	}

	public void execute(final String url)
	{
		if (showProgress && !activity.isFinishing())
		{
			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage("正在下载...");
			dialog.setCancelable(false);
			dialog.show();
		}
		callback.onStateChanged(STATE_DOWNLOADING, savePath);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean ok = download(url);
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						dismiss();
						callback.onStateChanged(ok ? STATE_SUCCESS : STATE_FAILED, savePath);
					}
				});
			}
		}, TAG).start();
	}

	private boolean download(String url)
	{
		File target = new File(savePath);
		File part = new File(savePath + ".part");
		HttpURLConnection conn = null;
		try
		{
			File dir = target.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs())
			{
				return false;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return false;
			}
			final int total = conn.getContentLength();
			int done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part))
			{
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
					done += n;
					final int progress = done;
					main.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (dialog != null && total > 0)
							{
								dialog.setMax(total);
								dialog.setProgress(progress);
							}
							callback.onProgress(total, progress);
						}
					});
				}
			}
			return (!target.exists() || target.delete()) && part.renameTo(target);
		}
		catch (IOException e)
		{
			Logger.e(TAG, "download " + url + " failed", e);
			part.delete();
			return false;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private void dismiss()
	{
		if (dialog != null && dialog.isShowing() && !activity.isFinishing())
		{
			dialog.dismiss();
		}
		dialog = null;
	}
}
