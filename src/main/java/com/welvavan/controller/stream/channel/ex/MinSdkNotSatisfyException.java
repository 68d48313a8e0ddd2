/*
 * Signals that a minimum SDK version is not met, and ErrorCodes maps it to 63. toString prints the
 * stored minimum and the value of AndroidVersion.getSdkInt(), read at call time, followed by the
 * default Throwable text.
 */
package com.welvavan.controller.stream.channel.ex;

import com.welvavan.framework.base.utils.AndroidVersion;

public class MinSdkNotSatisfyException extends Exception {
	public final int mMinSdkVersion;
	public MinSdkNotSatisfyException(int minSdkVersion){
		this.mMinSdkVersion = minSdkVersion;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MinSdkSatisfyException{ ");
		sb.append("min sdk = ").append(mMinSdkVersion).append(", ");
		sb.append("system sdk = ").append(AndroidVersion.getSdkInt()).append(" } ");
		sb.append(super.toString());
		return sb.toString();
	}
}
