package com.welvavan.version;

import com.welvavan.build.BuildInfo;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.other.VersionCheckRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.home.HomeActivity;

/**
 * Asks for the app's latest version and answers with TopicEvents 596 (success, VersionInfo, tag),
 * the tag telling which screen asked.
 */
public class VersionReporter {
	private static final String TAG = "VersionReporter";

	private static final VersionReporter INSTANCE = new VersionReporter();

	public static VersionReporter getInstance() {
		return INSTANCE;
	}

	/**
	 * The check at start: the answer goes to the home screen, which offers the update.
	 */
	public void checkUpdate() {
		requestVersion(BuildInfo.getApplicationId(), null, HomeActivity.TAG);
	}

	/**
	 * A check no screen shows: the answer is posted without a tag.
	 */
	public void requestVersionSilently(String appName, String channel) {
		requestVersion(appName, channel, null);
	}

	public void report(String appName, String channel, String tag) {
		requestVersion(appName, channel, tag);
	}

	public void requestVersion(String appName, String channel, final String tag) {
		Logger.d(TAG, "request version " + appName + ", channel " + channel + ", tag " + tag);
		VersionCheckRequest request = new VersionCheckRequest();
		request.setCallback(new LoadingCallback() {
			@Override
			public void onStart(ResponseData data) {
			}

			@Override
			public void onSuccess(ResponseData data) {
				Object info = data.getData();
				if (info instanceof VersionInfo) {
					EventNotifyCenter.notifyEvent(TopicEvents.class, 596, true, info, tag);
				} else {
					EventNotifyCenter.notifyEvent(TopicEvents.class, 596, false, null, tag);
				}
			}

			@Override
			public void onError(ResponseData data) {
				EventNotifyCenter.notifyEvent(TopicEvents.class, 596, false, null, tag);
			}
		});
		request.execute();
	}
}
