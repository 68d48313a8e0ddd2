package com.welvavan.framework.base.utils;

import android.content.pm.PackageInfo;

import com.welvavan.framework.AppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of installed packages, filled by AndroidApkPackage.getInstalledPackages and kept up to
 * date from package added/removed broadcasts.
 */
public class InstalledAppCache
{
	private static final InstalledAppCache INSTANCE = new InstalledAppCache();

	private final Map<String, AndroidApkPackage.ApkPackageInfo> packages = new LinkedHashMap<>();
	private boolean initialized;

	public static InstalledAppCache getInstance()
	{
		return INSTANCE;
	}

	public synchronized boolean isInitialized()
	{
		return initialized;
	}

	synchronized void fill(List<AndroidApkPackage.ApkPackageInfo> list)
	{
		packages.clear();
		for (AndroidApkPackage.ApkPackageInfo info : list)
		{
			packages.put(info.packageName, info);
		}
		initialized = true;
	}

	synchronized List<AndroidApkPackage.ApkPackageInfo> getPackages()
	{
		return new ArrayList<>(packages.values());
	}

	/** Reads the newly installed (or updated) package's version into the list. */
	public void onPackageAdded(String packageName)
	{
		PackageInfo info = AndroidApkPackage.getPackageInfo(AppConfig.getInstance().getAppContext(), packageName);
		if (info != null)
		{
			synchronized (this)
			{
				packages.put(packageName, new AndroidApkPackage.ApkPackageInfo(packageName, info.versionCode));
			}
		}
	}

	public synchronized void onPackageRemoved(String packageName)
	{
		packages.remove(packageName);
	}
}
