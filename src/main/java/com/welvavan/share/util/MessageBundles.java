/*
 * Puts any object into a Bundle through the obj field of a pooled Message stored under one key;
 * unwrap returns null when that key is missing.
 */
package com.welvavan.share.util;

import android.os.Bundle;
import android.os.Message;

public class MessageBundles {
	private static final String BUNDLE_KEY = "bim";
	
	public static Bundle wrap(Object obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		
		Bundle b = new Bundle();
		b.putParcelable(BUNDLE_KEY, msg);
		return b;
	}
	
	public static Object unwrap(Bundle bundle) {
		if (!bundle.containsKey(BUNDLE_KEY)) {
			return null;
		}
		
		Message msg = bundle.getParcelable(BUNDLE_KEY);
		return msg.obj;
	}
}
