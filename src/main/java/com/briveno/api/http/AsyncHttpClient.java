package com.briveno.api.http;

import com.welvavan.logger.Logger;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The http client of the old version's requests.
 */
public class AsyncHttpClient {

	private static OkHttpClient client;

	static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
		}
		return client;
	}

	/**
	 * The bytes at url, or an empty array when they can't be fetched. The download runs on its own
	 * thread (callers may be on the main thread) and is waited for at most 20 s.
	 */
	public static byte[] getNetFile(final String url) {
		FutureTask<byte[]> task = new FutureTask<byte[]>(() -> {
			try (Response response = getClient().newCall(new Request.Builder().url(url).build()).execute()) {
				return response.isSuccessful() && response.body() != null ? response.body().bytes() : new byte[0];
			}
		});
		new Thread(task, "getNetFile").start();
		try {
			return task.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			task.cancel(true);
			Logger.e("AsyncHttpClient", "getNetFile " + url + " " + e);
			return new byte[0];
		}
	}
}
