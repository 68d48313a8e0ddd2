package com.welvavan.framework.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.logger.Logger;

import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages and apk files: install state, versions, signatures, launching, installing
 * and uninstalling. A package that is not installed has version code -1.
 * Signatures are given as the lowercase MD5 hex of the first signing certificate, the same form
 * for an installed package and for an apk file, so the two can be compared.
 */
public class AndroidApkPackage
{
	private static final String TAG = "AndroidApkPackage";

	public static class ApkPackageInfo
	{
		public String packageName;
		public int versioncode;

		public ApkPackageInfo(String packageName, int versioncode)
		{
			this.packageName = packageName;
			this.versioncode = versioncode;
		}
	}

	private AndroidApkPackage()
	{
	}

	// ---- install state and versions ----

	public static PackageInfo getPackageInfo(Context context, String packageName)
	{
		if (context == null || packageName == null || packageName.isEmpty())
		{
			return null;
		}
		try
		{
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
		catch (RuntimeException e)
		{
			Logger.w(TAG, "getPackageInfo " + packageName, e);
			return null;
		}
	}

	public static boolean isInstalled(Context context, String packageName)
	{
		return getPackageInfo(context, packageName) != null;
	}

	public static boolean isPackageInstalled(Context context, String packageName)
	{
		return isInstalled(context, packageName);
	}

	public static boolean isAppInstalled(Context context, String packageName)
	{
		return isInstalled(context, packageName);
	}

	/** Installed version code, -1 when the package is not installed. */
	public static int getVersionCode(Context context, String packageName)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? -1 : info.versionCode;
	}

	public static int getInstalledVersionCode(Context context, String packageName)
	{
		return getVersionCode(context, packageName);
	}

	/** Installed version name, "" when the package is not installed. */
	public static String getVersionName(Context context, String packageName)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getInstalledVersionName(Context context, String packageName)
	{
		return getVersionName(context, packageName);
	}

	/** The installed app's label, "" when it is not installed. */
	public static String getAppLabel(Context context, String packageName)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		if (info == null || info.applicationInfo == null)
		{
			return "";
		}
		return String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
	}

	/** True when the package is installed with a version code lower than versionCode. */
	public static boolean needsUpdate(Context context, String packageName, int versionCode)
	{
		int installed = getVersionCode(context, packageName);
		return installed >= 0 && installed < versionCode;
	}

	public static boolean needsUpgrade(Context context, String packageName, int versionCode)
	{
		return needsUpdate(context, packageName, versionCode);
	}

	public static boolean isUpdateAvailable(Context context, String packageName, int versionCode)
	{
		return needsUpdate(context, packageName, versionCode);
	}

	public static boolean hasNewerVersion(Context context, String packageName, int versionCode)
	{
		return needsUpdate(context, packageName, versionCode);
	}

	public static boolean isInstalledVersionLower(Context context, String packageName, int versionCode)
	{
		return needsUpdate(context, packageName, versionCode);
	}

	public static boolean isVersionOutdated(Context context, String packageName, int versionCode)
	{
		return needsUpdate(context, packageName, versionCode);
	}

	/** True when the package is installed at versionCode or newer. */
	public static boolean isUpToDate(Context context, String packageName, int versionCode)
	{
		return getVersionCode(context, packageName) >= versionCode;
	}

	/** True when the package is installed at exactly versionCode. */
	public static boolean isVersionMatch(Context context, String packageName, int versionCode)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		return info != null && info.versionCode == versionCode;
	}

	public static boolean isVersionInstalled(Context context, String packageName, int versionCode)
	{
		return isVersionMatch(context, packageName, versionCode);
	}

	/** True when the apk's package is installed at the apk's version. */
	public static boolean isApkInstalled(Context context, File apk)
	{
		if (context == null || apk == null || !apk.isFile())
		{
			return false;
		}
		PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
		return archive != null && isVersionMatch(context, archive.packageName, archive.versionCode);
	}

	/**
	 * All installed packages. With useCache the list kept by InstalledAppCache is returned once
	 * it is filled; otherwise the package manager is asked and the cache refilled.
	 */
	public static List<ApkPackageInfo> getInstalledPackages(Context context, boolean useCache)
	{
		InstalledAppCache cache = InstalledAppCache.getInstance();
		if (useCache && cache.isInitialized())
		{
			return cache.getPackages();
		}
		List<ApkPackageInfo> result = new ArrayList<>();
		try
		{
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
			{
				result.add(new ApkPackageInfo(info.packageName, info.versionCode));
			}
		}
		catch (RuntimeException e)
		{
			Logger.e(TAG, "getInstalledPackages failed", e);
			return result;
		}
		cache.fill(result);
		return result;
	}

	public static String getMetaData(Context context, String key)
	{
		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = ai.metaData;
			Object value = data == null ? null : data.get(key);
			return value == null ? null : String.valueOf(value);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static File getApkFile(Context context, String packageName)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null || info.applicationInfo == null ? null : new File(info.applicationInfo.sourceDir);
	}

	/** [minSdkVersion, targetSdkVersion, maxSdkVersion] from the apk's manifest, -1 where absent. */
	public static int[] getUsesSdk(File apk) throws IOException, XmlPullParserException
	{
		return ManifestUtils.readUsesSdk(apk);
	}

	// ---- signatures ----

	private static String signatureDigest(Signature[] signatures)
	{
		if (signatures == null || signatures.length == 0 || signatures[0] == null)
		{
			return null;
		}
		return Md5Utils.md5(signatures[0].toByteArray());
	}

	/** Signature of an installed package, null when it is not installed. */
	public static String getPackageSignature(Context context, String packageName)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? null : signatureDigest(info.signatures);
	}

	/** With md5 the digest form used elsewhere here, else the certificate as hex characters. */
	public static String getSignature(Context context, PackageInfo info, boolean md5)
	{
		if (info == null || info.signatures == null || info.signatures.length == 0)
		{
			return null;
		}
		return md5 ? signatureDigest(info.signatures) : info.signatures[0].toCharsString();
	}

	/** First signing certificate of an apk file, null when it cannot be read. */
	public static Signature getSignature(Context context, String apkPath)
	{
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		return info == null || info.signatures == null || info.signatures.length == 0 ? null : info.signatures[0];
	}

	/** Signature of an apk file in the same form as {@link #getPackageSignature}. */
	public static String getApkSignature(Context context, String apkPath)
	{
		Signature signature = getSignature(context, apkPath);
		return signature == null ? null : Md5Utils.md5(signature.toByteArray());
	}

	/** MD5 hex digest of a file's content, null when it cannot be read. */
	public static String getFileDigest(String path)
	{
		return Md5Utils.md5(new File(path));
	}

	// ---- actions ----

	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	private static void start(Context context, Intent intent)
	{
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException | SecurityException e)
		{
			Logger.e(TAG, "start " + intent, e);
		}
	}

	public static void launchApp(Context context, String packageName)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
		{
			Logger.w(TAG, "no launch intent for " + packageName);
			return;
		}
		start(context, intent);
	}

	public static void openApp(Context context, String packageName)
	{
		launchApp(context, packageName);
	}

	public static void uninstall(Context context, String packageName)
	{
		start(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}

	public static void installApk(Context context, String apkPath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(UriUtils.contentOrFileUri(context, new File(apkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		start(context, intent);
	}

	/** Whether this app may ask the system to install packages (always so before Android 8). */
	public static boolean canInstallPackages(Context context)
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
	}

	public static boolean isInstallPermissionGranted(Context context)
	{
		return canInstallPackages(context);
	}
}
