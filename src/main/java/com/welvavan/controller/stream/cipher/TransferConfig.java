/*
 * Holds a global switch, false by default, that XorRateLimitedReader reads after each chunk to
 * decide whether to throttle.
 */
package com.welvavan.controller.stream.cipher;

/**
 * 传输的配置.
 */
public class TransferConfig {
	public static boolean sRateLimitEnabled = false;

}
