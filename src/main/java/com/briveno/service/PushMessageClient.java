/*
 * Static helpers around one app-wide broadcast action on the application context. registerReceiver
 * subscribes a receiver to the action, sendBroadcast fires it, and unregisterReceiver removes that
 * same receiver instance again.
 */
package com.briveno.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.briveno.ui.HTApplication;

public class PushMessageClient  {


	/**
	 * 注册回调函数
	 * @param receiver
	 */
	public static void registerReceiver(BroadcastReceiver receiver){
		IntentFilter mIntentFilter=new IntentFilter();
		// This action string must match the one set in sendBroadcast, or registered receivers
		// never get the broadcast.
		mIntentFilter.addAction("com.briveno.action.broadcast");
		// From Android 13 an app's own broadcast receiver must say it is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			HTApplication.getAppContext().registerReceiver(receiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			HTApplication.getAppContext().registerReceiver(receiver, mIntentFilter);
		}
	}

	/**
	 * 发出一个广播消息
	 */
	public static void sendBroadcast(){
		Intent  intent=new Intent();
		intent.setAction("com.briveno.action.broadcast");
		HTApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 *  取消广播
	 * @param receiver
	 */
	public static void unregisterReceiver(BroadcastReceiver receiver){
		HTApplication.getAppContext().unregisterReceiver(receiver);
	}


}
