/*
 * Base for transfers that count bytes through accumulate. In debuggable builds with the matching
 * developer preference on, they fail once more than 10,000,000 bytes have passed. The socket and
 * write limits share one running total and differ only in the exception thrown, so a subclass
 * reports each chunk's size once.
 */
package com.welvavan.controller.stream.cipher;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.DeveloperPref;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.utils.ByteArrayPool;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 限制传输类, 实现内部进度累计自动检验, socket读取端和输出端进度自动检测.
 */
public abstract class LimitedTransfer extends AbstractTransfer {
    private int mProgress = 0;

    /**
     * Both flags are read once, when the transfer is built, so a changed preference affects only
     * transfers created afterwards.
     */
    private boolean mLimitSocketRead = AppConfig.getInstance().isDebuggable()
            && DeveloperPref.getInstance().getBoolean("max_10m_socket", false);
    private boolean mLimitWrite = AppConfig.getInstance().isDebuggable()
            && DeveloperPref.getInstance().getBoolean("max_10m_write", false);


    LimitedTransfer(ByteArrayPool byteArrayPool) {
        super(byteArrayPool);
    }

    /**
     * 传进来一个数值, 会更新进度, 之后检查进度是否合理.
     *
     * @throws SocketReadException     网络进度异常
     * @throws WriteLocalFileException 本地文件进度异常
     */
    protected void accumulate(int progress) throws SocketReadException, WriteLocalFileException {
        // The socket check runs first, so with both flags on the failure is a read error. With
        // 8192-byte chunks the total is 9,994,240 after 1,220 calls and 10,002,432 after 1,221, so
        // call 1,221 throws.
        this.mProgress += progress;
        if (mLimitSocketRead) {
            this.checkSocketLimit();
        }
        if (mLimitWrite) {
            this.checkWriteLimit();
        }
    }

    /**
     * 检验socket读取端是否超出限度
     */
    private void checkSocketLimit() throws SocketReadException {
        if (this.mProgress > 10000000) {
            throw new SocketReadException(new SocketTimeoutException());
        }
    }

    /**
     * 检验本地写文件端是否超出限度
     */
    private void checkWriteLimit() throws WriteLocalFileException {
        if (this.mProgress > 10000000) {
            throw new WriteLocalFileException(new IOException());
        }
    }

}
