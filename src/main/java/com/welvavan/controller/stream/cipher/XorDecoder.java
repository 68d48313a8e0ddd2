/*
 * Copies an input stream to a StreamWriter, XORing every byte with one constant key, with no
 * position limit. Each read from the pooled buffer is decoded into a separate array, written, then
 * reported to the callback. close flushes and releases the sink, buffer and input kept by
 * transfer.
 */
package com.welvavan.controller.stream.cipher;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.utils.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

public class XorDecoder extends LimitedTransfer {

    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private byte[] buffer;
    private InputStream mInputStream;
    private StreamWriter sink;

    private byte key = 0x68;

    public XorDecoder(ByteArrayPool pool) {
        super(pool);
    }

    @Override
    public void transfer(InputStream is, StreamWriter dest, TransferCallback callback)
            throws SocketReadException, WriteLocalFileException {
        buffer = mBytePool.getBuffer(DEFAULT_BUFFER_SIZE);
        mInputStream = is;
        sink = dest;

        while (true) {
            int len = 0;
            try {
                len = is.read(buffer);
            } catch (IOException e) {
                throw new SocketReadException(e);
            }

            if (len == -1) {
                break;
            }

            accumulate(len);

            int i = 0;
            // A fresh 8192-byte array per read holds the decoded bytes, so the pooled buffer is
            // left as read.
            byte[] encoded2 = new byte[8192];
            while (i < len) {
                byte b = buffer[i];
                encoded2[i] = (byte) (key ^ b);
                i++;
            }

            byte[] flush = encoded2;
            try {
                // Only the first len bytes are written; the rest of the array stays zero.
                dest.write(flush, 0, len);
            } catch (IOException e) {
                throw new WriteLocalFileException(e);
            }
            if (callback != null) {
                callback.onProgress(len);
            }
        }

        if (callback != null) {
            callback.end();
        }
    }

    @Override
    public void close() throws IOException {
        // Must follow transfer; the finally block still returns the buffer and closes the input if
        // the sink fails.
        try {
            sink.flush();
            sink.close();
        } finally {
            sink = null;
            mBytePool.returnBuffer(buffer);
            mInputStream.close();
            mInputStream = null;
        }
    }
}
