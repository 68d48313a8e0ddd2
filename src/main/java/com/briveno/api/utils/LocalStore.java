package com.briveno.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.briveno.api.data.HTMsgRemind;
import com.briveno.ui.HTApplication;

/**
 * What the old version keeps between runs: the login account and password, and the message
 * remind settings.
 */
public class LocalStore {

	private static LocalStore instance;
	private final SharedPreferences prefs;

	private LocalStore(Context context) {
		prefs = context.getSharedPreferences("briveno_local_store", Context.MODE_PRIVATE);
	}

	public static synchronized LocalStore shareInstance() {
		if (instance == null) {
			instance = new LocalStore(HTApplication.getAppContext());
		}
		return instance;
	}

	public String getAccount() {
		return prefs.getString("account", "");
	}

	public void setAccount(String account) {
		prefs.edit().putString("account", account).apply();
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

	public void setPassword(String password) {
		prefs.edit().putString("password", password).apply();
	}

	/**
	 * The stored remind settings, or null when none were stored.
	 */
	public HTMsgRemind getMsgRemind() {
		if (!prefs.contains("msg_sound")) {
			return null;
		}
		HTMsgRemind remind = new HTMsgRemind();
		remind.setMsg_sound(prefs.getBoolean("msg_sound", true));
		remind.setVibration(prefs.getBoolean("vibration", true));
		return remind;
	}

	public void setMsgRemind(HTMsgRemind remind) {
		prefs.edit().putBoolean("msg_sound", remind.isMsg_sound()).putBoolean("vibration", remind.isVibration()).apply();
	}
}
