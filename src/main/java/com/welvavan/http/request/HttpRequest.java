package com.welvavan.http.request;

import com.welvavan.http.CommonParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * An API request as built by HttpRequestBuilder. A GET carries all its params in the query string;
 * a POST carries the url params in the query string and the other params as a form body.
 */
public class HttpRequest {
	private final String url;
	private final Method method;
	private final List<HttpParam> urlParams;
	private final List<HttpParam> params;
	private final Headers headers;

	protected HttpRequest(String url, Method method, List<HttpParam> urlParams, List<HttpParam> params,
			Headers headers) {
		this.url = url;
		this.method = method;
		this.urlParams = Collections.unmodifiableList(new ArrayList<>(urlParams));
		this.params = Collections.unmodifiableList(new ArrayList<>(params));
		this.headers = headers;
	}

	/**
	 * The full address: the url with the params that go into the query string.
	 */
	public String getUrl() {
		List<HttpParam> query = new ArrayList<>(urlParams);
		if (method == Method.GET) {
			query.addAll(params);
		}
		return appendQuery(url, query);
	}

	/**
	 * The url as set, without any params.
	 */
	public String getPath() {
		return url;
	}

	public Method getMethod() {
		return method;
	}

	/**
	 * The form body params of a POST; a GET has none.
	 */
	public Iterable<HttpParam> getParams() {
		return method == Method.GET ? Collections.<HttpParam>emptyList() : params;
	}

	public Headers getHeaders() {
		return headers;
	}

	@Override
	public String toString() {
		return method + " " + getUrl();
	}

	static String appendQuery(String url, List<HttpParam> query) {
		if (query.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(String.valueOf(url));
		char separator = sb.indexOf("?") >= 0 ? '&' : '?';
		for (HttpParam param : query) {
			sb.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			separator = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Collects url, params and method. The method is POST once usePost is called or a form param is
	 * added, GET otherwise.
	 */
	public static class HttpRequestBuilder {
		private String url;
		private boolean post;
		private final List<HttpParam> urlParams = new ArrayList<>();
		private final List<HttpParam> params = new ArrayList<>();

		public static HttpRequestBuilder newBuilder() {
			return new HttpRequestBuilder();
		}

		public HttpRequestBuilder url(String url) {
			this.url = url;
			return this;
		}

		public HttpRequestBuilder setUrl(String url) {
			return url(url);
		}

		/**
		 * A param that follows the method: query string for GET, form body for POST.
		 */
		public HttpRequestBuilder addParam(String key, String value) {
			params.add(new HttpParam(key, value));
			return this;
		}

		public HttpRequestBuilder param(String key, String value) {
			return addParam(key, value);
		}

		/**
		 * A param that always goes into the query string.
		 */
		public HttpRequestBuilder addUrlParam(String key, String value) {
			urlParams.add(new HttpParam(key, value));
			return this;
		}

		/**
		 * A form body param; the request becomes a POST.
		 */
		public HttpRequestBuilder addFormParam(String key, String value) {
			post = true;
			return addParam(key, value);
		}

		public HttpRequestBuilder postParam(String key, String value) {
			return addFormParam(key, value);
		}

		public HttpRequestBuilder addPostParam(String key, String value) {
			return addFormParam(key, value);
		}

		public HttpRequestBuilder usePost() {
			post = true;
			return this;
		}

		/**
		 * Adds the common params of CommonParams unless this builder already has them.
		 */
		public HttpRequestBuilder withDefaultParams() {
			for (HttpParam param : params) {
				if (CommonParams.PARAM_PLATFORM.equals(param.getKey())) {
					return this;
				}
			}
			params.addAll(0, CommonParams.buildCommonParams().params);
			return this;
		}

		public HttpRequest build() {
			return new HttpRequest(url, post ? Method.POST : Method.GET, urlParams, params, Headers.of());
		}
	}
}
