package com.welvavan.statistics;

import android.app.Activity;
import android.os.SystemClock;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpParam;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.logger.Logger;

import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * Uploads statistics requests ({@link StatInfo}: url and params) and records the page sessions and
 * the sign in and sign off of the user as statistics events.
 */
public class StatManager
{
	private static final String TAG = "StatManager";

	private static StatManager instance;

	private final Map<Activity, Long> resumeTimes = new WeakHashMap<>();

	public static synchronized StatManager getInstance()
	{
		if (instance == null) {
			instance = new StatManager();
		}
		return instance;
	}

	/**
	 * Posts the params of the request to its url with the common params, on the http client's own
	 * thread. A request without url is dropped.
	 */
	public void enqueueUpload(StatInfo info)
	{
		if (info == null || StringUtils.isEmpty(info.url)) {
			Logger.w(TAG, "drop upload without url " + info);
			return;
		}
		HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams().url(info.url);
		if (info.params != null) {
			for (HttpParam param : info.params) {
				builder.postParam(param.getKey(), param.getValue());
			}
		}
		RequestFactory.newRequest(builder.build());
	}

	public synchronized void onResume(Activity activity)
	{
		resumeTimes.put(activity, SystemClock.elapsedRealtime());
		StatisticsManager.getInstance().sendEventWithValue("page_start", activity.getClass().getSimpleName());
	}

	public synchronized void onPause(Activity activity)
	{
		Long start = resumeTimes.remove(activity);
		long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
		Properties properties = StatisticsManager.createProperties("page_end");
		properties.put("page", activity.getClass().getSimpleName());
		properties.put("duration", String.valueOf(duration));
		StatisticsManager.getInstance().sendProperties(properties);
	}

	public void signInProfile()
	{
		StatisticsManager.getInstance().sendEvent("profile_sign_in");
	}

	public void signOffProfile()
	{
		StatisticsManager.getInstance().sendEvent("profile_sign_off");
	}

	public void trackCategoryOpen(String categoryId)
	{
		StatisticsManager.getInstance().logCategoryEnter(categoryId);
	}

	public void trackSignIn(long categoryId)
	{
		StatisticsManager.getInstance().sendEventWithValue("category_sign_in", String.valueOf(categoryId));
	}

	public void trackSearch(long categoryId)
	{
		StatisticsManager.getInstance().sendEventWithValue("category_search", String.valueOf(categoryId));
	}
}
