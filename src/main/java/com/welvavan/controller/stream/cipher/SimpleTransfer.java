/*
 * Copies an input stream to a StreamWriter unchanged, one pooled buffer at a time. transfer
 * borrows the buffer and keeps both streams. close must follow it to flush and close the writer,
 * give the buffer back and close the input.
 */
package com.welvavan.controller.stream.cipher;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.utils.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * 封装{@link InputStream} 和 {@link StreamWriter}, 不做解码, 直接传输.
 */
public class SimpleTransfer extends LimitedTransfer {
	private static final int DEFAULT_BUFFER_SIZE = TransferConstants.BUFFER_SIZE;
	private byte[] buffer;
	private InputStream mInputStream;
	private StreamWriter mOutputStream;

	public SimpleTransfer(ByteArrayPool byteArrayPool) {
		super(byteArrayPool);
	}

	@Override
	public void transfer(InputStream is, StreamWriter os, TransferCallback callback)
					throws SocketReadException, WriteLocalFileException {

		this.buffer = mBytePool.getBuffer(DEFAULT_BUFFER_SIZE);
		this.mInputStream = is;
		this.mOutputStream = os;
		int numRead = 0;

		while (true) {
			try {
				numRead = is.read(this.buffer);
			} catch (IOException e) {
				throw new SocketReadException(e);
			}
			if ( numRead == -1 ) {//结束
				break;
			}

			// The chunk is counted before it is written, so a debug limit stops it from reaching
			// the writer; callbacks get each chunk's size, not a running total.
			this.accumulate(numRead);
			try {
				os.write(buffer, 0, numRead);
			} catch (IOException e) {
				throw  new WriteLocalFileException(e);
			}
			if ( callback != null ) {
				callback.onProgress(numRead);
			}
		}
		// end runs only after the input reports end of stream; a read or write failure leaves by
		// exception without it.
		if ( callback != null ) {
			callback.end();
		}
	}

	@Override
	public void close() throws IOException {
		try {
			this.mOutputStream.flush();
			this.mOutputStream.close();
		} finally {
			this.mOutputStream = null;
			this.mBytePool.returnBuffer(this.buffer);
			this.mInputStream.close();
			this.mInputStream = null;
		}
	}
}
