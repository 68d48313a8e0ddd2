package com.briveno.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.briveno.ui.HTApplication;
import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用内更新: downloads the url into the app's folder under the given file name with a progress
 * dialog, then opens the installer for it.
 */
public class DownloadFile extends AsyncTask<String, Integer, File> {

	private final String filename;
	private final ProgressDialog dialog;

	public DownloadFile(Context context, String filename) {
		this.filename = filename;
		dialog = new ProgressDialog(context);
		dialog.setTitle("正在下载");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected File doInBackground(String... urls) {
		File file = new File(FilePaths.getRootDir(), filename);
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				int total = conn.getContentLength();
				long done = 0;
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			Logger.e("DownloadFile", urls[0] + " " + e);
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (file == null) {
			UIHelper.ToastErrorMessage(HTApplication.getAppContext(), "下载失败");
		} else {
			ActivityLauncher.installApk(file.getAbsolutePath());
		}
	}
}
