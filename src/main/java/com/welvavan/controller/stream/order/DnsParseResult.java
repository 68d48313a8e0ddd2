/*
 * Immutable record of one DNS lookup. It holds the domain that was resolved, the addresses found
 * and any throwable raised, all fixed by the constructor and read back only through toString for
 * logging.
 */
package com.welvavan.controller.stream.order;

import java.net.InetAddress;
import java.util.List;

public class DnsParseResult {
    /** 解析的域名 */
    private final String domainName;
    /** IP地址 */
    private final List<InetAddress> addresses;
    /** 异常 */
    private final Throwable throwable;

    /**
     * Any argument may be null, and the list is kept as the reference passed in.
     */
    public DnsParseResult(String domainName, List<InetAddress> address, Throwable throwable) {
        this.domainName = domainName;
        this.addresses = address;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DnsParseResult{");
        sb.append("mDomainName='").append(domainName).append('\'');
        sb.append(", mAddress=").append(addresses);
        sb.append(", mThrowable=").append(throwable);
        sb.append('}');
        return sb.toString();
    }
}
