/*
 * Sends an HttpRequest2 as a multipart upload and reports progress both to an optional caller
 * listener and to the inherited notifyProgress. buildCall and parseResponse are the hooks this
 * subclass supplies to HttpDataSource; parseResponse returns the body text unchanged.
 */
package com.welvavan.http;

import android.support.annotation.NonNull;

import com.welvavan.http.progress.ProgressListener;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.HttpRequest2;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class ProgressHttpTask extends HttpDataSource {

	private ProgressListener progressListener;

	public ProgressHttpTask(HttpRequest2 request) {
		this(request, null);
	}

	public ProgressHttpTask(HttpRequest2 request, ProgressListener listener) {
		super(request);
		progressListener = listener;
	}

	@Override
	Call buildCall(@NonNull HttpRequest request) {
		// The cast holds for requests passed in here, because both constructors accept only
		// HttpRequest2.
		return buildProgressCall((HttpRequest2) request);
	}

	@Override
	Object parseResponse(@NonNull String raw) throws Exception {
		return parseRaw(raw);
	}

	Call buildProgressCall(@NonNull HttpRequest2 request) {
		ProgressListener wrapper = new ProgressListener() {
			@Override
			public void onProgress(long numBytes, long totalBytes, float percent, float speed) {
				if (progressListener != null) {
					progressListener.onProgress(numBytes, totalBytes, percent, speed);
				}
				// The byte count passed on is recomputed as totalBytes times percent, cast to long
				// (e.g. 2000 × 0.25 gives 500), not taken from numBytes.
				notifyProgress((long) (totalBytes * percent), totalBytes);
			}

			@Override
			public void onStart(long totalBytes) {
				if (progressListener != null) {
					progressListener.onStart(totalBytes);
				}
			}

			@Override
			public void onFinish() {
				if (progressListener != null) {
					progressListener.onFinish();
				}
			}
		};
		// Uploads get 30 s write and read timeouts on a client sharing the shared client's pool.
		OkHttpClient client = OkHttpManager.getClient().newBuilder()
				.writeTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
		// The inherited eventListener goes into the request as its EventListener tag, and the
		// wrapper is called as the body is written.
		return client.newCall(RequestFactory2.buildMultipartRequest(request, wrapper, eventListener));
	}

	/**
	 * parseResponse delegates here, so overriding this package-private method changes what
	 * parseResponse returns.
	 */
	String parseRaw(@NonNull String raw) throws Exception {
		return raw;
	}
}
