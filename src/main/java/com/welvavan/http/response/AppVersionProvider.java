package com.welvavan.http.response;

import com.briveno.api.data.TableList;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the API requests that report to a LoadingCallback. execute sends getUrl with the common
 * params; the params of fillParams make it a form POST, none a GET. An answer that parses as JSON
 * is filled into a ResponseData (status, code, msg, then parseResponse) and given to onSuccess;
 * no answer, or one that does not parse, goes to onError, after setRetryCount retries. The
 * callback is called on the main thread and carries the request type.
 */
public abstract class AppVersionProvider {
	private static final String TAG = "AppRequest";

	/**
	 * The game host. ApiEndpoints sets it whenever the game host changes.
	 */
	public static String HOST = ApiEndpoints.gameHost;

	private LoadingCallback callback;
	private int requestType;
	private boolean showProgress;
	private int retryCount;
	private int retriesLeft;

	/**
	 * The address called. Subclasses override this or buildUrl.
	 */
	public String getUrl() {
		return buildUrl();
	}

	public String buildUrl() {
		throw new IllegalStateException(getClass().getSimpleName() + " has no url");
	}

	/**
	 * Reads the answer into response (usually its data). Called for every answer, whatever its
	 * status; a JSONException makes the request fail.
	 */
	public abstract void parseResponse(ResponseData response, JSONObject json) throws JSONException;

	/**
	 * Adds the params sent as a form body.
	 */
	public abstract void fillParams(List<HttpParam> params);

	public void setCallback(LoadingCallback callback) {
		this.callback = callback;
	}

	public void setLoadingCallback(LoadingCallback callback) {
		setCallback(callback);
	}

	public void setListener(LoadingCallback callback) {
		setCallback(callback);
	}

	public void setResponseListener(LoadingCallback callback) {
		setCallback(callback);
	}

	public LoadingCallback getCallback() {
		return callback;
	}

	/**
	 * A number the caller picks to tell its requests apart; it comes back in every ResponseData.
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setType(int requestType) {
		setRequestType(requestType);
	}

	public int getRequestType() {
		return requestType;
	}

	/**
	 * Asks the callback to show its loading state (ResponseData.isShowProgress).
	 */
	public void setShowLoading(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/**
	 * How many times a failed request is sent again before onError.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void execute() {
		retriesLeft = retryCount;
		upload();
	}

	public void execute(LoadingCallback callback) {
		setCallback(callback);
		execute();
	}

	public void send() {
		execute();
	}

	/**
	 * Sends the request. Upload requests override this to send their own body and report through
	 * notifyStart, handleResponse and notifyFailure.
	 */
	public void upload() {
		notifyStart();
		try {
			List<HttpParam> params = new ArrayList<>();
			fillParams(params);
			HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams().url(getUrl());
			for (HttpParam param : params) {
				builder.addFormParam(param.getKey(), param.getValue());
			}
			RequestFactory.newRequest(builder.build()).subscribe(new DataSourceSubscriber<String>() {
				@Override
				protected void onNewResult(DataSource<String> dataSource) {
					handleResponse(dataSource.getResult());
				}

				@Override
				protected void onFailure(DataSource<String> dataSource) {
					Logger.w(TAG, AppVersionProvider.this.getClass().getSimpleName() + " failed " + dataSource.getFailureCause());
					notifyFailure();
				}
			}, ExecutorsProvider.getExecutor());
		} catch (Exception e) {
			Logger.e(TAG, "request not sent " + e);
			notifyFailure();
		}
	}

	/**
	 * The objects of json's array named key as a TableList with json's paging (start, more > 0).
	 * Each object is read by itemClass's JSONObject constructor, or by Gson if it has none.
	 */
	protected static TableList readList(JSONObject json, String key, Class<?> itemClass) throws JSONException {
		TableList list = new TableList();
		list.setStart(json.optInt("start"));
		list.setHasMore(json.optInt("more") > 0);
		JSONArray array = json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(readObject(array.getJSONObject(i), itemClass));
		}
		return list;
	}

	protected static <T> T readObject(JSONObject json, Class<T> itemClass) throws JSONException {
		try {
			return itemClass.getConstructor(JSONObject.class).newInstance(json);
		} catch (NoSuchMethodException e) {
			return JsonUtils.fromJson(json.toString(), itemClass);
		} catch (Exception e) {
			throw new JSONException("cannot read " + itemClass.getSimpleName() + ": " + e);
		}
	}

	protected ResponseData newResponseData() {
		ResponseData response = new ResponseData();
		response.setRequestType(requestType);
		response.setShowProgress(showProgress);
		return response;
	}

	public void notifyStart() {
		final ResponseData response = newResponseData();
		ExecutorsProvider.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart(response);
				}
			}
		});
	}

	/**
	 * Sends the request again while retries are left, else reports onError.
	 */
	public void notifyFailure() {
		notifyFailure(newResponseData());
	}

	private void notifyFailure(final ResponseData response) {
		if (retriesLeft > 0) {
			retriesLeft--;
			upload();
			return;
		}
		ExecutorsProvider.uiThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(response);
				}
			}
		});
	}

	/**
	 * Parses a raw answer and reports it: onSuccess if it is JSON that parseResponse accepts,
	 * onError otherwise (with status, code and msg read so far).
	 */
	public void handleResponse(String raw) {
		final ResponseData response = newResponseData();
		response.setResponseStr(raw);
		try {
			JSONObject json = new JSONObject(raw);
			response.setStatus(json.optInt("status"));
			response.setCode(json.optInt("code"));
			response.setMsg(json.optString("msg", null));
			response.setErrorCode(json.optInt("code"));
			response.setErrorMsg(json.optString("msg", null));
			response.setErrorTitle(json.optString("title", null));
			response.setKeepEditor(json.optInt("keepEditor"));
			parseResponse(response, json);
		} catch (Exception e) {
			Logger.e(TAG, getClass().getSimpleName() + " bad answer " + e);
			notifyFailure(response);
			return;
		}
		ExecutorsProvider.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(response);
				}
			}
		});
	}
}
