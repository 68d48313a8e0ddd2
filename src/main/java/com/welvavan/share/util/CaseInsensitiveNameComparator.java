/*
 * Sorts ApkInfo items by their apk name with a US-locale collator, through one shared lazily
 * created instance. The raw Comparator casts both arguments to ApkInfo, so only lists of ApkInfo
 * may be sorted with it.
 */
package com.welvavan.share.util;

import com.welvavan.share.view.model.ApkInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CaseInsensitiveNameComparator implements Comparator {

	private static CaseInsensitiveNameComparator instance = null;

	Collator collator = null;

	@Override
	public int compare(final Object object1, final Object object2) {
		return compareByName((ApkInfo) object1, (ApkInfo) object2);
	}

	private CaseInsensitiveNameComparator() {
		if (collator == null) {
			collator = Collator.getInstance(Locale.US);
			// PRIMARY strength ignores case and accent differences, so "Apple" and "apple" compare
			// as 0.
			collator.setStrength(Collator.PRIMARY);
		}
	}

	/**
	 * Creates the instance on first call and returns that same object on every later call.
	 */
	public static CaseInsensitiveNameComparator getInstance() {
		if (instance == null) {
			instance = new CaseInsensitiveNameComparator();
		}
		return instance;
	}

	public int compareByName(ApkInfo data0, ApkInfo data1) {
		return collator.compare(data0.getApkName(), data1.getApkName());
	}

}
