package com.welvavan.http.request;

/**
 * One request parameter. The value may be null; it is then sent as an empty string.
 */
public class HttpParam {
	private final String key;
	private final String value;

	public HttpParam(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
