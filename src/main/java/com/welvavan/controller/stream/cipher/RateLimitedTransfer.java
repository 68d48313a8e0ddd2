/*
 * Base for transfers that take a bandwidth limit; a limit of zero or less is stored as
 * Integer.MAX_VALUE, so 0 means effectively unlimited.
 */
package com.welvavan.controller.stream.cipher;

import com.welvavan.framework.base.utils.ByteArrayPool;

/**
 * Transfer that limits the read bandwidth.
 */
public abstract class RateLimitedTransfer extends LimitedTransfer {

	protected final int mRateLimit;

	RateLimitedTransfer(ByteArrayPool pool, int rateLimit) {
		super(pool);

		mRateLimit = rateLimit <= 0 ? Integer.MAX_VALUE : rateLimit;
	}

	public int getRateLimit() {
		return mRateLimit;
	}
}
