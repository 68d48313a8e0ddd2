/*
 * Shows a single message notification for the app and clears it again. A lazily created singleton
 * holds the system NotificationManager and an isShow flag. NotifyMessage posts under id 0 only
 * while the flag is false, then sets it. cleanNotify cancels id 0 and resets the flag, so a later
 * message can appear only after cleanNotify has been called. Sound and vibration follow the
 * reminder settings from HTApplication.getMsgRemind().
 */
package com.briveno.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.briveno.R;
import com.briveno.ui.HTApplication;
import com.briveno.ui.MainActivity.MainActivity;

public class MessageNotification{
	private   NotificationManager  nm=null;
	private boolean isShow;
	private MessageNotification() {
		this.nm=(NotificationManager)HTApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		isShow=false;
	}
	private static MessageNotification uniqueInstance=null;
	public static MessageNotification shareInstance(){
		if(uniqueInstance==null){
			uniqueInstance=new MessageNotification();
		}
		return uniqueInstance;
	}
	/**
	 * 显示一个提示消息
	 * @param title
	 * @param msg
	 */
	public void NotifyMessage(CharSequence  title,CharSequence  msg){
		// While a notification is showing, later messages are dropped rather than replacing it.
		if(!isShow){
			isShow=true;
			Notification  nf=new Notification();
			nf.icon=R.drawable.app_icon;
			nf.tickerText= msg;
			nf.flags |= Notification.FLAG_SHOW_LIGHTS;
			nf.ledARGB = 0xff00ff00;
			nf.ledOnMS  = 5000;
			if (HTApplication.getMsgRemind().isMsg_sound()) {
				nf.sound = Uri.parse("android.resource://"
					      + HTApplication.getAppContext().getPackageName() + "/" +  R.raw.message2);
			}
			// Pattern for the vibrate field: index 0 stays 0 for no delay, then 500 ms on, 500 ms
			// off and 500 ms on.
			long[] vibrate=new long[4];
			vibrate[1]=500;
			vibrate[2]=500;
			vibrate[3]=500;
			if (HTApplication.getMsgRemind().isVibration()){
				nf.vibrate = vibrate;
			}
			Intent  intent1=new Intent(HTApplication.getAppContext(), MainActivity.class);
			intent1.putExtra("onMessage", 1);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent  pd=PendingIntent.getActivity(HTApplication.getAppContext(),
					0 , intent1,		
					PendingIntent.FLAG_IMMUTABLE);
			// recoverBuilder carries the icon, ticker, lights, sound and vibration set above into
			// a builder, which then adds the title, the text and the tap intent.
			nf = Notification.Builder.recoverBuilder(HTApplication.getAppContext(), nf)
					.setContentTitle(title).setContentText(msg).setContentIntent(pd).build();
			nm.notify(0, nf);
		}
	}
	public void cleanNotify() {
		Log.i("clean", "Notify");
		nm.cancel(0);
		isShow=false;
	}

}
