package com.welvavan.controller.stream.cipher;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.utils.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the stream without decoding, at most at the link's rate while
 * TransferConfig.sRateLimitEnabled is set.
 */
public class NormalRateTransfer extends RateLimitedTransfer {
	private byte[] buffer;
	private InputStream mInputStream;
	private StreamWriter mOutputStream;

	public NormalRateTransfer(ByteArrayPool pool, int rateLimit) {
		super(pool, rateLimit);
	}

	@Override
	public void transfer(InputStream is, StreamWriter os, TransferCallback callback)
			throws SocketReadException, WriteLocalFileException {
		this.buffer = mBytePool.getBuffer(TransferConstants.BUFFER_SIZE);
		this.mInputStream = is;
		this.mOutputStream = os;
		RateLimiter rateLimiter = RateLimiter.create(mRateLimit);
		while (true) {
			int numRead;
			try {
				numRead = is.read(buffer);
			} catch (IOException e) {
				throw new SocketReadException(e);
			}
			if (numRead == -1) {
				break;
			}
			accumulate(numRead);
			try {
				os.write(buffer, 0, numRead);
			} catch (IOException e) {
				throw new WriteLocalFileException(e);
			}
			if (callback != null) {
				callback.onProgress(numRead);
			}
			if (TransferConfig.sRateLimitEnabled) {
				rateLimiter.acquire(numRead);
			}
		}
		if (callback != null) {
			callback.end();
		}
	}

	@Override
	public void close() throws IOException {
		try {
			mOutputStream.flush();
			mOutputStream.close();
		} finally {
			mOutputStream = null;
			mBytePool.returnBuffer(buffer);
			mInputStream.close();
			mInputStream = null;
		}
	}
}
