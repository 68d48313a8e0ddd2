/*
 * Holds the API host, the versioned path prefixes and the app's version values as public static
 * fields. All are read once when the class loads, so later changes to ApiEndpoints.bbsHost are not
 * reflected in BASE_URL.
 */
package com.welvavan.http.response;

import com.welvavan.build.BuildInfo;
import com.welvavan.module.ApiEndpoints;

public abstract class ApiConstants extends AppVersionProvider {
	public static String BASE_URL = ApiEndpoints.bbsHost;
	public static String PATH_ANDROID_2_0 = "/ANDROID/2.0";
	public static String PATH_ANDROID_2_1 = "/ANDROID/2.1";
	public static String PATH_ANDROID_4_1_8 = "/ANDROID/4.1.8";
	public static String PATH_ANDROID_4_2 = "/ANDROID/4.2";
	public static String PATH_ANDROID_4_2_4 = "/ANDROID/4.2.4";

	public static String APP_VERSION_NAME = BuildInfo.getVersionName();
	public static int versioncode = BuildInfo.getVersionCode();
}
