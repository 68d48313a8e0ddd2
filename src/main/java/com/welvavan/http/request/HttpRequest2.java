package com.welvavan.http.request;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * A multipart POST: url params in the query string, params and files as form-data parts.
 */
public class HttpRequest2 extends HttpRequest {
	private final List<MultipartParam> multipartParams;

	private HttpRequest2(String url, List<HttpParam> urlParams, List<MultipartParam> multipartParams) {
		super(url, Method.POST, urlParams, Collections.<HttpParam>emptyList(), Headers.of());
		this.multipartParams = Collections.unmodifiableList(new ArrayList<>(multipartParams));
	}

	/**
	 * Text fields and files, in the order they were added.
	 */
	public Iterable<MultipartParam> getMultipartParams() {
		return multipartParams;
	}

	public static class HttpRequest2Builder {
		private String url;
		private final List<HttpParam> urlParams = new ArrayList<>();
		private final List<MultipartParam> multipartParams = new ArrayList<>();

		public static HttpRequest2Builder newBuilder() {
			return new HttpRequest2Builder();
		}

		public HttpRequest2Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public HttpRequest2Builder addUrlParam(String key, String value) {
			urlParams.add(new HttpParam(key, value));
			return this;
		}

		/**
		 * A text part; a null value is sent empty.
		 */
		public HttpRequest2Builder addParam(String key, String value) {
			multipartParams.add(new MultipartParam(key, value == null ? "" : value));
			return this;
		}

		public HttpRequest2Builder addFile(String key, String fileName, File file) {
			multipartParams.add(new FileMultipartParam(key, fileName, file));
			return this;
		}

		public HttpRequest2 build() {
			return new HttpRequest2(url, urlParams, multipartParams);
		}
	}
}
