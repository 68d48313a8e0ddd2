/*
 * Copies an input stream to a StreamWriter, XOR-decoding bytes whose absolute position is below
 * 8192 with a repeating four-byte key and passing later bytes through unchanged. transfer walks
 * each read chunk in pieces aligned to the key period, writing each piece and reporting progress
 * as it goes. The stream, sink and pooled buffer are kept in fields so that close, which must
 * follow transfer, can release them.
 */
package com.welvavan.controller.stream.cipher;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.utils.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

public class OffsetXorDecoder extends LimitedTransfer {

    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private byte[] buffer;
    private InputStream mInputStream;
    private StreamWriter sink;

    /**
     * Absolute position of the next byte; offset % 4 picks the key byte, and an offset below 8192
     * means decoding still applies.
     */
    private long offset;

    private int xorKey0 = 0x0;
    private int xorKey1 = 0x0;
    private int xorKey2 = 0xba;
    private int xorKey3 = 0xfc;

    /**
     * startOffset ties the key phase and the 8192-byte limit to absolute position when the stream
     * begins partway into the data.
     */
    public OffsetXorDecoder(ByteArrayPool pool, long startOffset) {
        super(pool);
        this.offset = startOffset;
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
            while (i < len) {
                if (offset < DEFAULT_BUFFER_SIZE) {// 只解码前 8192 字节
                    int remainLen = len - i;
                    // Example: with offset 0 and a 6-byte read, the aligned branch takes bytes 0
                    // to 3, then this branch decodes bytes 4 and 5 with keys 0 and 1, leaving
                    // offset 6 so the next read starts at phase 2.
                    if (remainLen < 4) {
                        byte[] encoded = new byte[remainLen];
                        for (int i2 = 0; i2 < encoded.length; i2++) {
                            byte b = buffer[i];
                            long pos = offset + i2;
                            encoded[i2] = pos < DEFAULT_BUFFER_SIZE ? (byte) (b ^ keyByte((int) (pos % 4))) : b;
                            i++;
                        }

                        offset += encoded.length;
                        byte[] flush = encoded;
                        try {
                            dest.write(flush, 0, flush.length);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    } else {// 以一次四字节方式对齐
                        // Decodes up to the next multiple of four, so later groups start at phase
                        // 0. A remainLen of at least 4 keeps the group inside len, and because
                        // 8192 is a multiple of four a group never straddles the limit.
                        int keyOffset = (int)(offset % 4);
                        int startKeyOffset = keyOffset;
                        int j = 0;
                        int curKeyOffset = startKeyOffset;
                        byte[] encoded = new byte[4 - startKeyOffset];
                        while (curKeyOffset < 4) {
                            byte b = buffer[i];
                            encoded[j] = (byte) (b ^ keyByte(curKeyOffset));
                            j++;
                            i++;
                            curKeyOffset++;
                        }

                        offset += encoded.length;
                        byte[] flush = encoded;
                        try {
                            dest.write(flush, 0, flush.length);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    }
                } else {// 超出前 8192 字节，数据原样写入
                    if (i != 0) {// 本次读取的前部分已解码，剩余部分原样写入
                        byte[] encoded = new byte[len - i];
                        for (int i2 = 0; i2 < encoded.length; i2++) {
                            byte b = buffer[i];
                            encoded[i2] = b;
                            i++;
                        }
                        offset += len;
                        byte[] flush = encoded;
                        try {
                            dest.write(flush, 0, flush.length);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    } else {
                        // The whole chunk lies past the limit, so the pooled buffer is written
                        // directly without copying.
                        offset += len;
                        i += len;// 退出循环
                        try {
                            dest.write(buffer, 0, len);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    }
                }
            }
            // Progress is reported once per read with the full count read.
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

    /**
     * Any index other than 0, 1 or 2 yields the fourth key byte.
     */
    private byte keyByte(int idx) {
        switch (idx) {
            case 0:
                return (byte) xorKey0;
            case 1:
                return (byte) xorKey1;
            case 2:
                return (byte) xorKey2;
            default:
                return (byte) xorKey3;
        }
    }

}
