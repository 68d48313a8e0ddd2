/*
 * Plain HttpDataSource subclass: buildCall sends the request through the shared client with the
 * inherited eventListener as tag, and parseResponse returns the body text unchanged.
 */
package com.welvavan.http;

import android.support.annotation.NonNull;

import com.welvavan.http.request.HttpRequest;

import okhttp3.Call;

public class SyncHttpTask extends HttpDataSource {

	@Override
	Object parseResponse(@NonNull String raw) throws Exception {
		return parseRaw(raw);
	}

	SyncHttpTask(HttpRequest request) {
		super(request);
	}

	@Override
	Call buildCall(@NonNull HttpRequest request) {
		return OkHttpManager.getClient().newCall(RequestFactory2.buildRequest(request, eventListener));
	}

	String parseRaw(@NonNull String raw) throws Exception {
		return raw;
	}
}
