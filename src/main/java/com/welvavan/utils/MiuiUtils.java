package com.welvavan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.logger.Logger;
import com.welvavan.widget.Constants;
import com.welvavan.widget.photoView.preview.span.util.RomUtil;

/**
 * MIUI detection and system pages: notification settings, the MIUI permission editor, home
 * screen shortcuts.
 */
public class MiuiUtils
{
	private static final String TAG = "MiuiUtils";
	/** AppOpsManager.OP_SYSTEM_ALERT_WINDOW. */
	private static final int OP_SYSTEM_ALERT_WINDOW = 24;

	private MiuiUtils()
	{
	}

	/** nomi off MIUI, miv5 on MIUI V5 and before, miv6 on V6 and later. */
	public static Constants.MiVer getMiuiVersion()
	{
		String name = RomUtil.getSystemProperty("ro.miui.ui.version.name");
		if (TextUtils.isEmpty(name))
		{
			return Constants.MiVer.nomi;
		}
		try
		{
			return Integer.parseInt(name.replaceAll("\\D", "")) <= 5 ? Constants.MiVer.miv5 : Constants.MiVer.miv6;
		}
		catch (NumberFormatException e)
		{
			return Constants.MiVer.miv6;
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		return AndroidApkPackage.isIntentAvailable(context, intent);
	}

	public static boolean isNotificationEnabled(Context context)
	{
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	public static void openNotificationSettings(Context context)
	{
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		}
		else
		{
			intent = appDetails(context);
		}
		start(context, intent);
	}

	/**
	 * Stops the app's process if it runs in the background, so the launch that follows starts it
	 * afresh and it reads the file it is handed.
	 */
	public static void prepareAppLaunch(Context context, String packageName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null)
		{
			try
			{
				am.killBackgroundProcesses(packageName);
			}
			catch (SecurityException e)
			{
				Logger.w(TAG, "cannot stop " + packageName, e);
			}
		}
	}

	/** Whether this app may show floating windows. */
	public static boolean checkMiuiFloatPermission(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return Settings.canDrawOverlays(context);
		}
		try
		{
			AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
					.invoke(ops, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
			return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			return true;
		}
	}

	/** The MIUI V5 permission editor of this app, else its system settings page. */
	public static void goToMiuiPermissionPage(Context context)
	{
		openPermissionEditor(context, "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
	}

	/** The MIUI V6+ permission editor of this app, else its system settings page. */
	public static void goToMiuiV6PermissionPage(Context context)
	{
		openPermissionEditor(context, "com.miui.permcenter.permissions.PermissionsEditorActivity");
	}

	private static void openPermissionEditor(Context context, String activity)
	{
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setComponent(new ComponentName("com.miui.securitycenter", activity));
		intent.putExtra("extra_pkgname", context.getPackageName());
		start(context, isIntentAvailable(context, intent) ? intent : appDetails(context));
	}

	/** Asks the launcher to pin a shortcut to the activity. */
	public static void createShortcut(Context context, Class<? extends Activity> activity, int nameRes, int iconRes)
	{
		if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context))
		{
			return;
		}
		Intent launch = new Intent(context, activity).setAction(Intent.ACTION_MAIN);
		ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, activity.getName())
				.setShortLabel(context.getString(nameRes))
				.setIcon(IconCompat.createWithResource(context, iconRes))
				.setIntent(launch)
				.build();
		ShortcutManagerCompat.requestPinShortcut(context, info, null);
	}

	private static Intent appDetails(Context context)
	{
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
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
			Logger.e(TAG, "cannot open " + intent, e);
		}
	}
}
