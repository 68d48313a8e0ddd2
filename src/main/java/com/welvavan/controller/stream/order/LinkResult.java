/*
 * Collects what happened while one link of an order was tried: the DNS result, the connect result,
 * the server response and the last throwable. The link is fixed at construction and the other
 * parts start null. The package-private setters let OrderState fill them in as each step reports.
 * Equality follows the link, so a set holds at most one result per URL.
 */
package com.welvavan.controller.stream.order;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.framework.base.utils.Preconditions;

public class LinkResult {

    /** 链接 */
    private final Link link;
    /** dns结果 */
    private DnsParseResult dnsResult;
    /** 连接结果 */
    private OrderConnectResult connectResult;
    /** 服务器响应 */
    private DownloadResult response;
    /** 最后一个失败的异常 */
    private Throwable throwable;

    public LinkResult(@NonNull Link link) {
        Preconditions.checkNotNull(link);
        this.link = link;
    }

    public Link getLink() {
        return link;
    }

    /**
     * Each call overwrites the previous value, so only the most recent failure is kept.
     */
    void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    void setResponse(DownloadResult response) {
        this.response = response;
    }

    public DownloadResult getResponse() {
        return response;
    }

    void setConnectResult(OrderConnectResult connectResult) {
        this.connectResult = connectResult;
    }

    void setDnsResult(DnsParseResult dnsResult) {
        this.dnsResult = dnsResult;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LinkResult{");
        sb.append("mLink=").append(link);
        sb.append(", mConnectResult=").append(connectResult);
        sb.append(", mDnsResult=").append(dnsResult);
        sb.append(", mResponse=").append(response);
        sb.append(", mThrowable=").append(throwable);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LinkResult that = (LinkResult) o;

        return link != null ? link.equals(that.link) : that.link == null;
    }

    @Override
    public int hashCode() {
        return link != null ? link.hashCode() : 0;
    }

    /**
     * Returns null until a connect result with a non-null address has been set; otherwise it
     * returns the InetSocketAddress string form.
     */
    public String getConnectAddress() {
        return (connectResult == null || connectResult.getAddress() == null)
                ? null : connectResult.getAddress().toString();
    }

    /**
     * Returns 0 when no response has been received, because no status code is read until
     * setResponse is called.
     */
    public int getResponseCode() {
        return response == null ? 0 : response.getStatusCode();
    }
}
