// Stand-in for the app's embedded image library: logs each request with its duration, when verbose
// image logging is on.
package com.welvavan.image.pipeline.listener;

import android.os.SystemClock;
import android.util.Log;

import com.welvavan.image.ImageLog;
import com.welvavan.image.pipeline.request.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class RequestLoggingListener implements RequestListener
{
	private static final String TAG = "RequestLoggingListener";
	private final Map<String, Long> startTimes = new HashMap<>();

	@Override
	public synchronized void onRequestStart(ImageRequest request, String requestId)
	{
		startTimes.put(requestId, SystemClock.uptimeMillis());
		if (ImageLog.isLoggable(Log.VERBOSE)) {
			Log.v(TAG, "request " + requestId + " start: " + request);
		}
	}

	@Override
	public void onRequestSuccess(ImageRequest request, String requestId)
	{
		log(requestId, "success: " + request, null);
	}

	@Override
	public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable)
	{
		log(requestId, "failure: " + request, throwable);
	}

	@Override
	public void onRequestCancellation(String requestId)
	{
		log(requestId, "cancelled", null);
	}

	private synchronized void log(String requestId, String what, Throwable throwable)
	{
		Long start = startTimes.remove(requestId);
		if (ImageLog.isLoggable(throwable == null ? Log.VERBOSE : Log.WARN)) {
			long elapsed = start == null ? -1 : SystemClock.uptimeMillis() - start;
			Log.println(throwable == null ? Log.VERBOSE : Log.WARN, TAG,
					"request " + requestId + " " + what + " in " + elapsed + " ms" + (throwable == null ? "" : ": " + throwable));
		}
	}
}
