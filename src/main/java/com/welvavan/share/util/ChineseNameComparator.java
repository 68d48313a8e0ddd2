/*
 * Orders ApkInfo items by apk name, using a collator for Locale.CHINA at its default strength.
 */
package com.welvavan.share.util;

import com.welvavan.share.view.model.ApkInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ChineseNameComparator implements Comparator {

	/**
	 * Both arguments are cast to ApkInfo, so the list must hold only ApkInfo items.
	 */
	Comparator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(final Object object1, final Object object2) {
		return compareChinese((ApkInfo) object1, (ApkInfo) object2);
	}

	public int compareChinese(ApkInfo lhs, ApkInfo rhs) {

		return collator.compare(lhs.getApkName(), rhs.getApkName());
	}
}
