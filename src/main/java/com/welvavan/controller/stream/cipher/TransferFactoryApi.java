package com.welvavan.controller.stream.cipher;

import com.welvavan.controller.stream.order.Link;
import com.welvavan.framework.base.utils.ByteArrayPool;

/**
 * 创建传送器
 */
public interface TransferFactoryApi {

    /**
     * 设置字节池, 之后由传输器自己创建{@link AbstractTransfer}
     */
    void setBytePool(ByteArrayPool pool);

    /**
     * 根据解码引擎, 提供{@link StreamTransferer}和AbstractTransfer
     *
     * @param offset 当前的下载位置
     */
    AbstractTransfer createTransfer(Link target, long offset);

}
