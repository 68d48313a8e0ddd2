/*
 * Default PoolFactory: each createPool call returns a new ByteArrayPool built with the requested
 * size.
 */
package com.welvavan.controller.stream.factory;

import com.welvavan.framework.base.utils.ByteArrayPool;

public class DefaultPoolFactory implements PoolFactory {
    @Override
    public ByteArrayPool createPool(int size) {
        return new ByteArrayPool(size);
    }
}
