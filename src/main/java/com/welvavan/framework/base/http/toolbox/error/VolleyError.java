package com.welvavan.framework.base.http.toolbox.error;

/**
 * Why an image or other toolbox request failed.
 */
public class VolleyError extends Exception {

	public VolleyError() {
	}

	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}

	public VolleyError(String message, Throwable cause) {
		super(message, cause);
	}
}
