/*
 * Starts background push work: when AndroidVersion.isAboveApi25() is true it schedules a periodic
 * persisted job for HlxPushJobService, and otherwise it starts HlxPushService directly.
 */
package com.welvavan.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;

public class PushServiceLauncher {

	public static void startService(Context context) {
		if (AndroidVersion.isAboveApi25()) {
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			// Cancelling job 1 first means repeated calls replace the schedule instead of adding
			// to it.
			jobScheduler.cancel(1);
			JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(AppConfig.getInstance().getAppContext(), HlxPushJobService.class));
			// 960000 ms is 16 minutes, just above JobScheduler's 15-minute minimum period;
			// setPersisted keeps the job across reboots.
			builder.setPeriodic(960000L).setPersisted(true);
			PersistableBundle bundle = new PersistableBundle();
			bundle.putInt("SERVICE_TASK_TYPE", 1);
			builder.setExtras(bundle);
			jobScheduler.schedule(builder.build());
		} else {
			HlxPushService.startService(AppConfig.getInstance().getAppContext());
		}
	}

}
