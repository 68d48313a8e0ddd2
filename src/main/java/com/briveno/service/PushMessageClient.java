package com.briveno.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.briveno.ui.HTApplication;

public class PushMessageClient  {


	/**
	 * 注册回调函数
	 * @param receiver
	 */
	public static void registerReceiver(BroadcastReceiver receiver){
		IntentFilter mIntentFilter=new IntentFilter();
		// This action must match the one set in sendBroadcast, or registered receivers never fire.
		mIntentFilter.addAction("com.briveno.action.broadcast");
		HTApplication.getAppContext().registerReceiver(receiver, mIntentFilter);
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
		// Pass the same receiver instance that was given to registerReceiver.
		HTApplication.getAppContext().unregisterReceiver(receiver);
	}


}
