/*
 * Application subclass that keeps process-wide static state. It holds the application context, the
 * message reminder settings read from LocalStore, and an in-memory message count. The static
 * getters fall back to lazy lookups when this class's onCreate has not run.
 */
package com.briveno.ui;

import android.app.Application;
import android.content.Context;

import com.briveno.api.data.HTMsgRemind;
import com.briveno.api.utils.LocalStore;

public class HTApplication extends Application {

	private static Context context;// application context
	// Debug开关
	public static boolean DEBUG = false;
	public static String MARKET_ID = "2102";//渠道id
	/**
	 * The count is held only in memory and starts again at 0 in a new process.
	 */
	private static int  MessageCount  = 0;
	private static HTMsgRemind msgRemind=null;
	@Override
	public void onCreate() {
		super.onCreate();

		context = this.getApplicationContext();
		// Stored reminder settings are loaded here, and a fresh HTMsgRemind is used when none are
		// stored, so getMsgRemind never returns null.
		msgRemind=LocalStore.shareInstance().getMsgRemind();
		if(msgRemind==null){
			msgRemind=new HTMsgRemind();
		}
	}

    public static Context getAppContext() {
        // Inside the app the running Application is not this class: its context is taken then.
        if (context == null) {
            context = com.welvavan.framework.AppConfig.getInstance().getAppContext();
        }
        return context;
    }  
    
    public static int getMessageCount() {
        return HTApplication.MessageCount;
    }
    
    public static void setMessageCount(int count) {
    	HTApplication.MessageCount = count;
    }

	public static HTMsgRemind getMsgRemind() {
		if (msgRemind == null) {
			HTMsgRemind stored = LocalStore.shareInstance().getMsgRemind();
			msgRemind = stored != null ? stored : new HTMsgRemind();
		}
		return msgRemind;
	}

}
