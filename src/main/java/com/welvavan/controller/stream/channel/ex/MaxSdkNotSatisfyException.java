/*
 * Signals an SDK-version bound that is not met and holds the value passed to the constructor;
 * ErrorCodes maps it to 71, and toString prints the value before the default Throwable text.
 */
package com.welvavan.controller.stream.channel.ex;

public class MaxSdkNotSatisfyException extends Exception {
	public final int mMaxSdkVersion;
	public MaxSdkNotSatisfyException(int minSdkVersion){
		this.mMaxSdkVersion = minSdkVersion;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MaxSdkNotSatisfyException{");
		sb.append("mMaxSdkVersion=").append(mMaxSdkVersion);
		sb.append("} ").append(super.toString());
		return sb.toString();
	}
}
