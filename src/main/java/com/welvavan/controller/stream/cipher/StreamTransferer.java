package com.welvavan.controller.stream.cipher;

import android.support.annotation.Nullable;

import com.welvavan.controller.stream.channel.ex.WriteLocalFileException;
import com.welvavan.framework.base.exception.SocketReadException;

import java.io.InputStream;

/**
 * 定义一个输入流转输出流的接口操作.
 */
public interface StreamTransferer {

    /**
     * 将一个输入流写到输出流
     *
     * @param is       读的流
     * @param os       写的流
     * @param callback 传输通知, null 表示无通知
     * @throws SocketReadException     读异常
     * @throws WriteLocalFileException 写异常
     */
    void transfer(InputStream is, StreamWriter os, @Nullable TransferCallback callback)
            throws SocketReadException, WriteLocalFileException;
}
