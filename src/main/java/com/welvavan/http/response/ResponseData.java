/*
 * Carries one request's outcome between the HTTP layer and a LoadingCallback. That outcome
 * includes the parsed data, the raw response text, and the status and error fields. It also
 * carries request settings such as the request type and whether a progress dialog is shown. It
 * only stores values that others set; unset fields stay 0, null or false.
 */
package com.welvavan.http.response;

public class ResponseData {
	private int code;
	private String msg;
	private int status;
	private Object data;
	private int errorCode;
	private String errorMsg;
	private String errorTitle;
	private String responseStr;
	private int keepEditor;

	private int requestType;
	/**
	 * Read by DialogLoadingCallback.onStart; when false the dialog is never shown, though
	 * onSuccess and onError still dismiss it.
	 */
	private boolean showProgress;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int error_code) {
		this.errorCode = error_code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String error_msg) {
		this.errorMsg = error_msg;
	}

	/**
	 * Returns the same errorMsg field as getErrorMsg.
	 */
	public String getErrorMessage() {
		return errorMsg;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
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

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorTitle() {
		return this.errorTitle;
	}

	public void setErrorTitle(String error_title) {
		this.errorTitle = error_title;
	}

	public int getKeepEditor() {
		return keepEditor;
	}

	public void setKeepEditor(int keepEditor) {
		this.keepEditor = keepEditor;
	}
}
