package com.briveno.api.http;

/**
 * One reply of an AsyncHttpRequest: the reply's status, code and msg, the data its request parsed,
 * and the request's type and progress flag.
 */
public class BaseResponse {

	int status;
	int error_code;
	String error_msg = "";
	private Object data;
	final int requestType;
	final boolean showProgress;

	BaseResponse(int requestType, boolean showProgress) {
		this.requestType = requestType;
		this.showProgress = showProgress;
	}

	public int getStatus() {
		return status;
	}

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getRequestType() {
		return requestType;
	}

	public boolean isShowProgress() {
		return showProgress;
	}
}
