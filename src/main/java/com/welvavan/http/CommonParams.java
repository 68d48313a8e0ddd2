/*
 * Assembles the parameters that API calls share: platform, location key, version name, build
 * number, market id, login token and device id. Each builder method reads these values fresh at
 * call time from preferences, build info and the user singletons. It then returns a builder to
 * which the caller adds its own parameters. The first variant targets HttpRequest and also adds
 * the phone brand and, when present, the free-flow sign. The form variant targets HttpRequest2 and
 * sends only the shared core.
 */
package com.welvavan.http;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.build.BuildInfo;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.HttpRequest2;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.DraftPrefs;

public class CommonParams {
	public static final String PARAM_FREE_SIGN = "freeSign";
	public static final String PARAM_LOGIN_KEY = "_key";
	public static final String PARAM_VERSION_CODE = "versioncode";
	public static final String PARAM_DEVICE_CODE = "device_code";
	public static final String PARAM_APP_VERSION = "app_version";
	public static final String PARAM_MARKET_ID = "market_id";
	public static final String PARAM_PHONE_BRAND_TYPE = "phone_brand_type";
	public static final String PARAM_GKEY = "gkey";
	public static final String PARAM_PLATFORM = "platform";

	public static HttpRequest.HttpRequestBuilder buildCommonParams() {
		// An unset location key yields an empty string, so gkey is still sent, just blank.
		String gKey = DraftPrefs.getInstance().getString("user_location_key", "");
		// Legacy clients report the fixed version name 3.6 instead of the build's own name, while
		// versioncode still carries the real build number.
		String appVersion = ActivityLauncher.isLegacyClient() ? "3.6" : BuildInfo.getVersionName();
		String versionCode = String.valueOf(BuildInfo.getVersionCode());
		String marketId = String.valueOf(HTApplication.getMarketId());
		String loginToken = UserManager.getInstance().getToken();
		String deviceId = ClipboardUtils.getDeviceId();
		String phoneBrandType = ClipboardUtils.getPhoneBrandType();
		String freeSign = UserDataManager.getInstance().getFreeFlowCdnToken();

		HttpRequest.HttpRequestBuilder builder = HttpRequest.HttpRequestBuilder.newBuilder()
				.addParam(PARAM_PLATFORM, "2")
				.addParam(PARAM_GKEY, gKey)
				.addParam(PARAM_APP_VERSION, appVersion)
				.addParam(PARAM_VERSION_CODE, versionCode)
				.addParam(PARAM_MARKET_ID, marketId)
				.addParam(PARAM_LOGIN_KEY, loginToken)
				.addParam(PARAM_DEVICE_CODE, deviceId)
				.addParam(PARAM_PHONE_BRAND_TYPE, phoneBrandType);

		// freeSign is optional: when the token is empty the key is left out instead of being sent
		// blank.
		if (StringUtils.isNotEmpty(freeSign)) {
			builder.addParam(PARAM_FREE_SIGN, freeSign);
		}

		return builder;
	}


	/**
	 * Same core values as buildCommonParams but on the builder used for multipart requests;
	 * phone_brand_type and freeSign are not added here, so callers that need them must add them.
	 */
	public static HttpRequest2.HttpRequest2Builder buildCommonFormParams() {
		String gKey = DraftPrefs.getInstance().getString("user_location_key", "");
		String appVersion = ActivityLauncher.isLegacyClient() ? "3.6" : BuildInfo.getVersionName();
		String versionCode = String.valueOf(BuildInfo.getVersionCode());
		String marketId = String.valueOf(HTApplication.getMarketId());
		String loginToken = UserManager.getInstance().getToken();
		String deviceId = ClipboardUtils.getDeviceId();

		return HttpRequest2.HttpRequest2Builder.newBuilder()
				.addParam(PARAM_PLATFORM, "2")
				.addParam(PARAM_GKEY, gKey)
				.addParam(PARAM_APP_VERSION, appVersion)
				.addParam(PARAM_VERSION_CODE, versionCode)
				.addParam(PARAM_MARKET_ID, marketId)
				.addParam(PARAM_LOGIN_KEY, loginToken)
				.addParam(PARAM_DEVICE_CODE, deviceId);
	}
}
