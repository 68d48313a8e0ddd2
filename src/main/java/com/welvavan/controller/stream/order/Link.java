/*
 * Pairs a download URL with a reader type, a rate cap and a used flag. Order walks its links and
 * calls markUsed on each one it selects, so the used flag is the only state that changes after
 * construction. Equality and hashing depend on the URL alone, so lists, sets and map keys
 * elsewhere treat two Link instances with the same URL as one link.
 */
package com.welvavan.controller.stream.order;

public class Link implements Cloneable{

    public enum ReaderType {
        NORMAL,
        NORMAL_RATE,

        RPK_XOR,
        RPK_XOR_RATE,

        /** 已弃用的XOR类型 */
        @Deprecated
        XOR_DEPRECATED;
    }

    /** 链接地址 */
    private final String mUrl;
    /** 速率，不大于0时为Integer.MAX_VALUE */
    private final int rate;
    /** 读取方式 */
    private final ReaderType readerType;
    /** 是否已经使用 */
    private boolean used = false;

    public Link(String url, ReaderType readerType) {
        this(url, readerType, Integer.MAX_VALUE);
    }

    public Link(String url, ReaderType readerType, boolean used) {
        this(url, readerType, Integer.MAX_VALUE, used);
    }

    public Link(String url, ReaderType readerType, int rate) {
        this(url, readerType, rate, false);
    }

    public Link(String url, ReaderType readerType, int rate, boolean used) {
        this.mUrl = url;
        // A non-positive rate means no cap: a rate of 0 or -5 is stored as Integer.MAX_VALUE.
        this.rate = rate <= 0 ? Integer.MAX_VALUE : rate;
        this.readerType = readerType;
        this.used = used;
    }

    public String getUrl() {
        return mUrl;
    }

    public ReaderType getReaderType() {
        return readerType;
    }

    public int getRate() {
        return rate;
    }

    public boolean isUsed() {
        return used;
    }

    /** 标记该链接已使用 */
    void markUsed() {
        this.used = true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Link{");
        sb.append("mUrl='").append(mUrl).append('\'');
        sb.append(", mRate=").append(rate);
        sb.append(", mReadType=").append(readerType);
        sb.append(", mUsed=").append(used);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Link link = (Link) o;

        // Reader type, rate and used flag are ignored, so the same URL with another reader type
        // still counts as equal.
        return mUrl != null ? mUrl.equals(link.mUrl) : link.mUrl == null;

    }

    @Override
    public int hashCode() {
        return mUrl != null ? mUrl.hashCode() : 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The copy goes through the three-argument constructor, so its used flag is false even when
     * this link is used.
     */
    public Link copy() {
        return new Link(mUrl, readerType, rate);
    }
}
