/*
 * Turns the app's HttpRequest objects into OkHttp Request objects. buildRequest picks the body by
 * type. An HttpRequest2 always becomes a multipart POST through buildMultipartRequest. A GET gets
 * only the URL and headers, and anything else becomes a url-encoded form POST of its params. Each
 * request carries the given EventListener as a typed tag, and multipart bodies are wrapped so a
 * ProgressListener sees bytes as they are written.
 */
package com.welvavan.http;

import android.support.annotation.Nullable;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.http.progress.ProgressBodyFactory;
import com.welvavan.http.progress.ProgressListener;
import com.welvavan.http.request.FileMultipartParam;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.HttpRequest2;
import com.welvavan.http.request.Method;
import com.welvavan.http.request.MultipartParam;

import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestFactory2 {

	public static Request createRequest(HttpRequest request) {
		return buildRequest(request, null);
	}

	public static Request buildRequest(HttpRequest request, @Nullable EventListener listener) {
		Preconditions.checkNotNull(request);

		Request httpRequest;
		if (request instanceof HttpRequest2) {
			// An HttpRequest2 is sent as multipart whatever its method, with an empty progress
			// listener.
			httpRequest = buildMultipartRequest((HttpRequest2) request, ProgressBodyFactory.createEmptyListener(), listener);
		} else {
			Request.Builder builder = new Request.Builder();
			if (request.getMethod() == Method.GET) {
				// For GET the params list is not read; only the URL and headers go into the
				// request.
				httpRequest = builder.url(request.getUrl()).tag(EventListener.class, listener).headers(request.getHeaders()).build();
			} else {
				FormBody.Builder formBuilder = new FormBody.Builder();
				for (HttpParam param : request.getParams()) {
					String value = param.getValue();
					// FormBody does not take null values, so a missing value is sent as an empty
					// field, e.g. key= in the encoded body.
					if (value == null) {
						value = "";
					}
					formBuilder.add(param.getKey(), value);
				}
				httpRequest = builder.post(formBuilder.build())
						.url(request.getUrl())
						.headers(request.getHeaders())
						.tag(EventListener.class, listener)
						.build();
			}
		}

		return httpRequest;
	}


	/**
	 * Same as buildMultipartRequest with no EventListener tag.
	 */
	public static Request buildProgressRequest(HttpRequest2 request, ProgressListener progressListener) {
		return buildMultipartRequest(request, progressListener, null);
	}

	public static Request buildMultipartRequest(HttpRequest2 request, ProgressListener progressListener,
			@Nullable EventListener listener) {

		Request.Builder builder = new Request.Builder();
		MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (MultipartParam multipart : request.getMultipartParams()) {
			// File parts use the param's value as the filename, and the file body gets the
			// multipart/form-data media type.
			if (multipart instanceof FileMultipartParam) {
				multipartBodyBuilder.addFormDataPart(multipart.getKey(), multipart.getValue(),
						RequestBody.create(MultipartBody.FORM, ((FileMultipartParam) multipart).getFile()));
			} else {
				multipartBodyBuilder.addFormDataPart(multipart.getKey(), multipart.getValue());
			}
		}

		MultipartBody body = multipartBodyBuilder.build();
		// Wrapping the finished body lets the listener follow its bytes as OkHttp writes them.
		RequestBody requestBody = ProgressBodyFactory.createProgressBody(body, progressListener);
		builder.post(requestBody);

		// The 30 s write and read timeouts of uploads are set on the client that sends it
		// (ProgressHttpTask), since a Request holds no timeouts.
		Request httpRequest = builder.url(request.getUrl())
				.headers(request.getHeaders())
				.tag(EventListener.class, listener)
				.build();

		return httpRequest;
	}
}
