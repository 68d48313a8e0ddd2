/*
 * Orders ApkInfo items by getApyType, largest first. For example, types 3 and 1 give 1 - 3 = -2,
 * so type 3 sorts ahead.
 */
package com.welvavan.share.util;

import com.welvavan.share.view.model.ApkInfo;

import java.util.Comparator;

class ReverseRankComparator implements Comparator {

	@Override
	public int compare(final Object object1, final Object object2) {
		return compareRank((ApkInfo) object1, (ApkInfo) object2);
	}

	public int compareRank(ApkInfo data0, ApkInfo data1) {

		int rank = data1.getApyType() - data0.getApyType();

		return rank;
	}
}
