/*
 * Base for the transfers, holding the byte pool their buffers come from; the package-private
 * constructor keeps subclasses in this package.
 */
package com.welvavan.controller.stream.cipher;

import com.welvavan.framework.base.utils.ByteArrayPool;

import java.io.Closeable;

public abstract class AbstractTransfer implements StreamTransferer, Closeable {

	final ByteArrayPool mBytePool;

	AbstractTransfer(ByteArrayPool byteArrayPool) {
		mBytePool = byteArrayPool;
	}

}
