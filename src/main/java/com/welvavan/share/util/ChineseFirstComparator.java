/*
 * Orders ApkInfo items in two groups: names that do not start with a Chinese character come first,
 * then those that do. Within a group it compares the spell values with a US-locale collator. The
 * group is decided from getApkName, but the order inside a group comes from getSpell.
 */
package com.welvavan.share.util;

import com.welvavan.share.view.model.ApkInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ChineseFirstComparator implements Comparator {

	Collator collator = Collator.getInstance(Locale.US);

	@Override
	public int compare(final Object object1, final Object object2) {
		return compareChineseFirst((ApkInfo) object1, (ApkInfo) object2);
	}

	public ChineseFirstComparator() {

		collator.setStrength(Collator.PRIMARY);
	}

	// Names that start with a Chinese character sort after all others.
	public int compareChineseFirst(ApkInfo data0, ApkInfo data1) {

		boolean data0IsChinese = isChinese(data0);
		boolean data1IsChinese = isChinese(data1);

		// When both items fall in the same group, the result comes from comparing spell values at
		// PRIMARY strength, so case differences count as equal.
		if (!data0IsChinese && !data1IsChinese) {
			return collator.compare(data0.getSpell(), data1.getSpell());
		} else if (data0IsChinese && !data1IsChinese) {
			return 1;
		} else if (!data0IsChinese && data1IsChinese) {
			return -1;
		}
		return collator.compare(data0.getSpell(), data1.getSpell());
	}

	/**
	 * Trims the apk name and tests only its first char against the range U+4E00 to U+9FA5. An
	 * empty or all-space name gives false.
	 */
	private boolean isChinese(ApkInfo data) {
		char[] temparry = data.getApkName().trim().toCharArray();
		if ((temparry != null) && (temparry.length > 0)) {
			String cstr = Character.toString(temparry[0]);
			if (cstr.matches("[\u4e00-\u9fa5]+")) {
				return true;
			}
		}
		return false;
	}

}
