/*
 * Hands an operation's result back to the caller as an untyped Object.
 */
package com.welvavan.share.util;

public interface Callback {
	void onResult(Object result);
}
