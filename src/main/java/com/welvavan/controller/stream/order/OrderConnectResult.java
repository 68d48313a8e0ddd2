/*
 * Immutable record of one connection attempt: the remote address, proxy, protocol and throwable,
 * any of which may be null. Only the address has a getter, and LinkResult.getConnectAddress reads
 * it; the other fields appear only in toString.
 */
package com.welvavan.controller.stream.order;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class OrderConnectResult {
    /** 连接的远程地址 */
    private final InetSocketAddress address;
    /** 使用的代理 */
    private final Proxy proxy;
    /** 连接使用的协议 */
    private final String protocol;
    /** 异常 */
    private final Throwable throwable;

    public OrderConnectResult(InetSocketAddress address, Proxy proxy,
                              String protocol, Throwable throwable) {
        this.address = address;
        this.proxy = proxy;
        this.protocol = protocol;
        this.throwable = throwable;
    }

    /**
     * May return null, which LinkResult checks before formatting the address.
     */
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OrderConnectResult{");
        sb.append("mAddress=").append(address);
        sb.append(", mProxy=").append(proxy);
        sb.append(", mProtocol='").append(protocol).append('\'');
        sb.append(", mThrowable=").append(throwable);
        sb.append('}');
        return sb.toString();
    }
}
