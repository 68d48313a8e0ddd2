package com.welvavan.http.request;

/**
 * A plain form-data field of a multipart request.
 */
public class MultipartParam {
	private final String key;
	private final String value;

	public MultipartParam(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The field's text; for a file part, the file name sent.
	 */
	public String getValue() {
		return value;
	}
}
