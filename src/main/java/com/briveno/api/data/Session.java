package com.briveno.api.data;

import com.briveno.api.utils.LocalStore;

/**
 * The login session of the old version: the key and user id the login reply gave, kept for the
 * run of the app (AppStart logs in again with the stored account on the next start).
 */
public class Session {

	private static Session session;
	private String key = "";
	private long userid;

	public static synchronized Session sharedSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	public synchronized void login(String key, long userid) {
		this.key = key == null ? "" : key;
		this.userid = userid;
	}

	public synchronized boolean isLogin() {
		return key.length() > 0;
	}

	public synchronized String getKey() {
		return key;
	}

	public synchronized long getUserid() {
		return userid;
	}

	/**
	 * Ends the session and forgets the stored password, so the next start does not log in again.
	 */
	public void logoutAndClearKey() {
		login("", 0);
		LocalStore.shareInstance().setPassword("");
	}
}
