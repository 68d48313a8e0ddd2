package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that can open the listener's intent and hands the chosen one back. It shows at
 * once; closing it without a choice (or having no app to offer) cancels, and then message 1 goes
 * to the handler (the host closes itself).
 */
public class AppChooserDialog
{
	public static final int MSG_CLOSE = 1;

	public AppChooserDialog(Activity activity, final OnAppChooseListener listener, final Handler handler)
	{
		PackageManager pm = activity.getPackageManager();
		Intent intent = listener.createIntent(activity);
		final List<AppItem> apps = new ArrayList<>();
		List<CharSequence> labels = new ArrayList<>();
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			String packageName = info.activityInfo.packageName;
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// not installed any more: only its name is checked
			}
			if (listener.shouldShowPackage(packageName) || (packageInfo != null && listener.checkPackageInfo(packageInfo))) {
				AppItem item = new AppItem();
				item.packageName = packageName;
				item.className = info.activityInfo.name;
				item.label = info.loadLabel(pm);
				apps.add(item);
				labels.add(item.label);
			}
		}
		if (apps.isEmpty()) {
			Toast.makeText(activity, "没有可以打开的程序", Toast.LENGTH_SHORT).show();
			cancel(listener, handler);
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("选择程序")
				.setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onAppSelected(apps.get(which));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						cancel(listener, handler);
					}
				})
				.show();
	}

	private static void cancel(OnAppChooseListener listener, Handler handler)
	{
		listener.onCancel();
		if (handler != null) {
			handler.sendEmptyMessage(MSG_CLOSE);
		}
	}

	public static class AppItem
	{
		public String packageName;
		public String className;
		public CharSequence label;
	}

	public interface OnAppChooseListener
	{
		/** The intent the apps must open. */
		Intent createIntent(Context context);

		void onAppSelected(AppItem app);

		/** Whether an app of this package is offered. */
		boolean shouldShowPackage(String packageName);

		/** Whether an app the package check did not offer is offered all the same. */
		boolean checkPackageInfo(PackageInfo packageInfo);

		void onCancel();
	}
}
