package com.briveno.api.http;

import android.os.Handler;
import android.os.Looper;

import com.briveno.api.data.Session;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the old version's API requests. execute() GETs getRequestURL(), executePost() posts the
 * values of setRequestPostValue; a logged-in session's key goes along as "_key". The JSON reply's
 * status, code and msg are put on the BaseResponse before parseResponse reads the rest. The
 * listener hears onStart, then onSuccess (a parsed reply, whatever its status) or onFailure (no
 * reply, or one that can't be parsed), all on the main thread. Executing again drops the reply of
 * the previous call.
 */
public abstract class AsyncHttpRequest {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/** The API host: the app's settable forum host, as it is when the request is made. */
	protected final String HOST = ApiEndpoints.bbsHost;

	protected boolean showProgress = true;
	private int requestType = 0;
	private OnResponseListener onResponseListener;
	private Call call;

	public abstract String getRequestURL();

	public abstract void setRequestPostValue(List<NameValuePair> nvps);

	public abstract void parseResponse(BaseResponse response, JSONObject jobj) throws JSONException;

	public void execute() {
		executeGet();
	}

	public void executeGet() {
		send(new Request.Builder().url(withKey(getRequestURL())).build());
	}

	public void executePost() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		setRequestPostValue(nvps);
		send(new Request.Builder().url(withKey(getRequestURL())).post(createPostBody(nvps)).build());
	}

	/**
	 * The post body: a form of the values (a null value is sent empty).
	 */
	protected RequestBody createPostBody(List<NameValuePair> nvps) {
		FormBody.Builder form = new FormBody.Builder();
		for (NameValuePair nvp : nvps) {
			form.add(nvp.getName(), nvp.getValue() == null ? "" : nvp.getValue());
		}
		return form.build();
	}

	private static String withKey(String url) {
		String key = Session.sharedSession().getKey();
		if (key.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "_key=" + key;
	}

	private synchronized void send(Request request) {
		if (call != null) {
			call.cancel();
		}
		final BaseResponse response = new BaseResponse(requestType, showProgress);
		deliver(response, 0);
		call = AsyncHttpClient.getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				Logger.e("AsyncHttpRequest", c.request().url() + " " + e);
				if (!c.isCanceled()) {
					deliver(response, 1);
				}
			}

			@Override
			public void onResponse(Call c, Response r) {
				boolean parsed = false;
				try (ResponseBody body = r.body()) {
					if (r.isSuccessful() && body != null) {
						JSONObject jobj = new JSONObject(body.string());
						response.status = jobj.optInt("status");
						response.error_code = jobj.optInt("code");
						response.error_msg = jobj.optString("msg");
						parseResponse(response, jobj);
						parsed = true;
					} else {
						Logger.e("AsyncHttpRequest", c.request().url() + " http " + r.code());
					}
				} catch (Exception e) {
					Logger.e("AsyncHttpRequest", c.request().url() + " " + e);
				}
				if (!c.isCanceled()) {
					deliver(response, parsed ? 2 : 1);
				}
			}
		});
	}

	// what: 0 start, 1 failure, 2 success
	private void deliver(final BaseResponse response, final int what) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				OnResponseListener listener = onResponseListener;
				if (listener == null) {
					return;
				}
				if (what == 0) {
					listener.onStart(response);
				} else if (what == 1) {
					listener.onFailure(response);
				} else {
					listener.onSuccess(response);
				}
			}
		});
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setOnResponseListener(OnResponseListener onResponseListener) {
		this.onResponseListener = onResponseListener;
	}
}
