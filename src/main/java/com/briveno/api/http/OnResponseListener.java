package com.briveno.api.http;

/**
 * 请求回调，都在主线程调用
 */
public interface OnResponseListener {

	void onStart(BaseResponse response);

	void onFailure(BaseResponse response);

	void onSuccess(BaseResponse response);
}
