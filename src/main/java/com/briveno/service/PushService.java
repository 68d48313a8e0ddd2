/*
 * Background service that, once started, sends a heartbeat broadcast every two minutes while a
 * session is logged in. onCreate starts a Timer whose task calls heartTask, and heartTask fires
 * the shared broadcast through PushMessageClient only when the session key is non-empty. onDestroy
 * cancels the timer, and startService and stopService both build the same explicit intent.
 */
package com.briveno.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.briveno.api.data.Session;
import com.welvavan.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	private Timer  heartTask;
	private TimerTask  task;
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		heartTask= new Timer();
		task=new TimerTask() {
			@Override
			public void run() {
				// Anything thrown is caught and logged, because an uncaught exception would end
				// the Timer thread and stop all later beats.
				try{
					heartTask();
				}catch(Throwable t){
					Log.d("[checkAndReconnect]", "error",t);
				}
			}
		};
		// The first run comes after 120000 ms, and later runs follow every 120000 ms, which is two
		// minutes.
		heartTask.schedule(task, 120000,120000);
		Logger.Write("[checkAndReconnectTimer]", "init");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		heartTask.cancel();
	}

	private long heartTask() {
		if (Session.sharedSession().getKey().length() > 0) {
			PushMessageClient.sendBroadcast();
		}
		return 10000;
	}
	private static Intent  newIntnet(Context context){
		Intent  intent=new Intent(context, PushService.class);
		return intent;
	}
	public static void startService(Context context){
		Log.i("pushService", "start");
		Intent  intent=newIntnet(context);
		context.startService(intent);
	}
	public static void stopService(Context context){
		Log.i("pushService", "stop");
		Intent  intent=newIntnet(context);
		context.stopService(intent);
	}
}
