/*
 * Copies an input stream to a StreamWriter with optional throttling. Each byte whose absolute file
 * position is below 8192 is XORed with one of four key bytes, chosen by position modulo 4; later
 * bytes pass through. mOffset holds the absolute position, starting from the resume offset
 * TransferFactory supplies, so the key cycle stays aligned across resumed downloads. As in
 * SimpleTransfer, close must follow transfer to flush, release and close.
 */
package com.welvavan.controller.stream.cipher;

import android.support.annotation.Nullable;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.utils.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * 限制读取速度的解码器 - 对文件开头部分做异或解码
 */
public class XorRateLimitedReader extends RateLimitedTransfer {
    private static final String TAG = "XorEnhancedLimitBandwidthReader";
    private static final int DEFAULT_BUFFER_SIZE = TransferConstants.BUFFER_SIZE;

    private byte[] buffer;
    private InputStream mInputStream;
    private StreamWriter mOutputStream;

    /**
     * 当前的下载的绝对位置（不是相对本次下载的相对位置), 从零开始
     */
    private long mOffset;

    /**
     * These are the key bytes for positions 0 to 3 modulo 4, as returned by getXorKey.
     */
    private int mXorKey0 = 0;
    private int mXorKey1 = 0;
    private int mXorKey2 = 186;
    private int mXorKey3 = 252;

    public XorRateLimitedReader(ByteArrayPool byteArrayPool, int rateLimit, long offset) {
        super(byteArrayPool, rateLimit);
        this.mOffset = offset;
    }

    /**
     * 将一个输入流写到输出流
     *
     * @param is       读的流
     * @param os       写的流
     * @param callback 传输通知, null 表示无通知
     * @throws SocketReadException     读异常
     * @throws WriteLocalFileException 写异常
     */
    @Override
    public void transfer(InputStream is, StreamWriter os, @Nullable TransferCallback callback)
            throws SocketReadException, WriteLocalFileException {
        this.buffer = mBytePool.getBuffer(DEFAULT_BUFFER_SIZE);
        this.mInputStream = is;
        this.mOutputStream = os;

        // A limiter is built on each call from mRateLimit, but acquire runs only while
        // TransferConfig.sRateLimitEnabled is true.
        RateLimiter rateLimiter = RateLimiter.create(this.mRateLimit);
        int numRead = 0;
        while (true) {
            try {
                numRead = is.read(this.buffer);
            } catch (IOException e) {
                throw new SocketReadException(e);
            }
            if (numRead == -1) {//结束
                break;
            }

            this.accumulate(numRead);

            int offset = 0;
            int positionCache = 0;
            byte[] material = null;

            //循环读取
            while (offset < numRead) {
                // The inner loop walks the chunk. Inside the leading 8192 bytes it emits small
                // XORed pieces ending on a multiple of 4, and once past that region it writes the
                // rest unchanged.
                if (this.mOffset < DEFAULT_BUFFER_SIZE) {
                    int length = numRead - offset;
                    //小于4个字节, 直接写进去
                    if (length < 4) {
                        // Fewer than 4 bytes remain, so each is keyed by its own absolute
                        // position; at mOffset 10 with 3 bytes left, keys 2, 3 and 0 are used.
                        material = new byte[length];
                        for (int i = 0; i < material.length; ++i) {
                            material[i] = (byte) (this.buffer[offset++] ^ this.getXorKey((int) ((this.mOffset + i) % 4)));
                        }
                        mOffset += material.length;
                        try {
                            os.write(material, 0, material.length);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    } else {//超出4个字节..

                        // Only enough bytes to reach the next multiple of 4 are taken, so later
                        // pieces start at key 0. At mOffset 6 the piece is 2 bytes with keys 2 and
                        // 3; at mOffset 8 it is 4 bytes with keys 0 to 3.
                        positionCache = (int) (this.mOffset % 4);
                        material = new byte[4 - positionCache];
                        for (int i = positionCache, j = 0; i < 4; ++i, ++j) {
                            material[j] = (byte) (this.buffer[offset++] ^ this.getXorKey(i));
                        }
                        mOffset += material.length;
                        try {
                            os.write(material, 0, material.length);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    }
                } else {//直接写完

                    // A nonzero offset means this chunk crossed out of the keyed region, so only
                    // its unwritten tail is copied out; otherwise the whole buffer is written
                    // directly.
                    if (offset != 0) {
                        material = new byte[numRead - offset];
                        for (int i = 0; i < material.length; ++i) {
                            material[i] = this.buffer[offset++];
                        }
                        mOffset += numRead;
                        try {
                            os.write(material, 0, material.length);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    } else {
                        mOffset += numRead;
                        // Moving offset to numRead ends the inner loop after this single write.
                        offset += numRead;
                        try {
                            os.write(this.buffer, 0, numRead);
                        } catch (IOException e) {
                            throw new WriteLocalFileException(e);
                        }
                    }
                }
            }
            // Progress and the limiter are charged with the bytes read, not with the pieces
            // written.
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
            this.mOutputStream.flush();
            this.mOutputStream.close();
        } finally {
            this.mOutputStream = null;
            this.mBytePool.returnBuffer(this.buffer);
            this.mInputStream.close();
            this.mInputStream = null;
        }
    }

    /**
     * Positions 0 to 2 pick their own key; 3 and any other value fall to the last key.
     */
    private byte getXorKey(int position) {
        byte xorKey = 0;
        switch (position) {
            case 0:
                xorKey = (byte) this.mXorKey0;
                break;
            case 1:
                xorKey = (byte) this.mXorKey1;
                break;
            case 2:
                xorKey = (byte) this.mXorKey2;
                break;
            default:
                xorKey = (byte) this.mXorKey3;
                break;
        }

        return xorKey;
    }

}
