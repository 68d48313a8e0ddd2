package com.welvavan.utils;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One step of resolving a net-disk share link: requests the step's url (GET with the query
 * parameters, or POST when there are data parameters) on a background thread and hands the
 * reply text to the listener on the main thread.
 */
public class GameDownloadPatch
{
	private static final String TAG = "GameDownloadPatch";

	/** State carried from one step of the link resolution to the next. */
	public static class PatchInfo
	{
		/** 0 share page, 1 download request, 2 captcha request, 3 download request with captcha. */
		public int requestType;
		public GameInfo gameInfo;
		public String url;
		public GameInfo.DownloadType downloadType = GameInfo.DownloadType.BAIDU_CLOUD;
		/** The variables read from the share page. */
		public JSONObject varContext;
		public List<NameValuePair> queryParams;
		public List<NameValuePair> dataParams;
	}

	public interface VerifyListener
	{
		void onVerifyResult(boolean isAvailable, String url, String localUrl, PatchInfo info, int requestType,
				String text);
	}

	private final VerifyListener listener;
	private final String localUrl;
	private final PatchInfo info;
	private final String url;
	private final int requestType;

	public GameDownloadPatch(VerifyListener listener, String localUrl, PatchInfo info, String url, int requestType)
	{
		this.listener = listener;
		this.localUrl = localUrl;
		this.info = info;
		this.url = url;
		this.requestType = requestType;
	}

	/** Starts the request; false when there is no url to ask. */
	public boolean verify()
	{
		if (url == null || url.isEmpty())
		{
			return false;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String text = null;
				try
				{
					text = request();
				}
				catch (IOException e)
				{
					Logger.w(TAG, "request " + url + " failed", e);
				}
				final String reply = text;
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onVerifyResult(reply != null, url, localUrl, info, requestType, reply == null ? "" : reply);
					}
				});
			}
		}, TAG).start();
		return true;
	}

	private String request() throws IOException
	{
		String query = encode(info.queryParams);
		URL u = new URL(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try
		{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (info.dataParams != null)
			{
				byte[] body = encode(info.dataParams).getBytes(StandardCharsets.UTF_8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream())
				{
					out.write(body);
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			try (InputStream in = conn.getInputStream())
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			}
		}
		finally
		{
			conn.disconnect();
		}
	}

	private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		StringBuilder sb = new StringBuilder();
		if (params != null)
		{
			for (NameValuePair p : params)
			{
				if (sb.length() > 0)
				{
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
