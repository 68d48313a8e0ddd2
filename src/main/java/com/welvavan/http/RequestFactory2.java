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

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.r;

/**
 * Turns an HttpRequest into an OkHttp Request.
 */
public class RequestFactory2 {

	public static Request createRequest(HttpRequest request) {
		return buildRequest(request, null);
	}

	/**
	 * An HttpRequest2 always becomes a multipart request with an empty progress listener. GET
	 * sends no body. Every other method sends the params as a form body. listener may be null.
	 */
	public static Request buildRequest(HttpRequest request, @Nullable r listener) {
		Preconditions.checkNotNull(request);

		Request httpRequest;
		if (request instanceof HttpRequest2) {
			httpRequest = buildMultipartRequest((HttpRequest2) request, ProgressBodyFactory.createEmptyListener(), listener);
		} else {
			Request.Builder builder = new Request.Builder();
			if (request.getMethod() == Method.GET) {
				httpRequest = builder.qz(request.getUrl()).b(listener).b(request.getHeaders()).build();
			} else {
				FormBody.Builder formBuilder = new FormBody.Builder();
				for (HttpParam param : request.getParams()) {
					String value = param.getValue();
					// A null value is sent as an empty string, so the key still appears in the
					// form.
					if (value == null) {
						value = "";
					}
					formBuilder.bo(param.getKey(), value);
				}
				httpRequest = builder.c(formBuilder.build())
						.qz(request.getUrl())
						.b(request.getHeaders())
						.b(listener)
						.build();
			}
		}

		return httpRequest;
	}


	/**
	 * Same as buildMultipartRequest, but with no request listener.
	 */
	public static Request buildProgressRequest(HttpRequest2 request, ProgressListener progressListener) {
		return buildMultipartRequest(request, progressListener, null);
	}

	/**
	 * File params become parts built from their file, and all other params become plain form-data
	 * fields. The finished body is wrapped by ProgressBodyFactory for progressListener.
	 */
	public static Request buildMultipartRequest(HttpRequest2 request, ProgressListener progressListener,
			@Nullable r listener) {

		Request.Builder builder = new Request.Builder();
		MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
		for (MultipartParam multipart : request.getMultipartParams()) {
			if (multipart instanceof FileMultipartParam) {
				multipartBodyBuilder.a(multipart.getKey(), multipart.getValue(),
						RequestBody.create(MultipartBody.eHo, ((FileMultipartParam) multipart).getFile()));
			} else {
				multipartBodyBuilder.by(multipart.getKey(), multipart.getValue());
			}
		}

		MultipartBody body = multipartBodyBuilder.build();
		RequestBody requestBody = ProgressBodyFactory.createProgressBody(body, progressListener);
		builder.c(requestBody);

		Request httpRequest = builder.qz(request.getUrl())
				.b(request.getHeaders())
				.b(listener)
				.i(30, TimeUnit.SECONDS)
				.h(30, TimeUnit.SECONDS)
				.build();

		return httpRequest;
	}
}
