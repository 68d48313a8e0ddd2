/*
 * Abstraction that StreamConfig uses to build the shared ByteArrayPool from a size.
 */
package com.welvavan.controller.stream.factory;

import com.welvavan.framework.base.utils.ByteArrayPool;

public interface PoolFactory {
    public ByteArrayPool createPool(int size);
}
