/*
 * Describes one download job: its ordered list of candidate links and where the file is stored and
 * how it is checked. An Order is created only through OrderBuilder, which validates the fields and
 * hands over its own list. Link selection works as a cursor over that list. The constructor,
 * nextLink and promoteLink all go through selectNextLink, which advances a shared iterator, marks
 * the first unused link as used and records it as lastLink, which getCurrentLink and getLink
 * report. The selection methods lock the order, so the iterator and lastLink change together.
 */
package com.welvavan.controller.stream.order;

import android.support.annotation.Nullable;

import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Order{

    public static final String TAG = "Order";
    /** 链接队列 */
    private final List<Link> links;
    /** 链接队列遍历器 */
    private Iterator<Link> linkIterator;
    /** 已经使用过的最后一个链接 */
    private Link lastLink;
    /** 初始链接 */
    private Link initialLink;
    /** 文件存储目录 */
    private final String dir;
    /** 名称 */
    private final String mName;
    /** 文件后缀名 */
    private final Suffix suffix;
    /** 文件类型 */
    private final FileType fileType;
    /** 通知 */
    private final OrderNotification notification;
    /** 文件的crc32校验码 */
    private final long crc32;
    /** 是否检查文件签名 */
    private final boolean checkSignature;
    /** 文件签名 */
    private String signature;
    /** 下载类型 */
    private OrderType orderType;

    public enum OrderType {
        UNKNOWN,
        GAME,
        RING,
        VERSION,
        THEME,
        VIDEO,
        PLUGIN,
        VIDEOLIB_LOADER,
        TEST
    }

    /**
     * The builder's list is kept without copying, so changing the builder after build() changes
     * this order's links. The ArrayList iterator then throws ConcurrentModificationException at
     * the next selection.
     */
    private Order(List<Link> links, String dir, String name,
                  Suffix suffix, FileType fileType,
                  OrderNotification notification, long crc32, boolean check, OrderType orderType) {
        this.links = links;
        linkIterator = this.links.iterator();
        // Selecting here makes the first unused link current and used before any caller sees the
        // order. If every link was added already used, selectNextLink falls back to the first
        // link, so lastLink and initialLink are still set.
        Link nextLink = selectNextLink();
        lastLink = nextLink == null ? this.lastLink : nextLink;
        // initialLink is assigned only here, so it keeps the first selection even after nextLink
        // or promoteLink move lastLink.
        initialLink = lastLink;
        this.dir = dir;
        this.mName = name;
        this.suffix = suffix == null ? Suffix.EMPTY : suffix;
        this.fileType = fileType;
        this.notification = notification;
        this.crc32 = crc32;
        checkSignature = check;
        this.orderType = orderType;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return mName;
    }

    public Suffix getSuffix() {
        return suffix;
    }

    public FileType getFileType() {
        return fileType;
    }

    @Nullable
    public OrderNotification getNotification() {
        return notification;
    }

    public long getCrc32() {
        return crc32;
    }

    public boolean isCheckSignature() {
        return checkSignature;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /** 获取当前任务所有链接 */
    public synchronized List<Link> getLinks() {
        // The new list holds the same Link instances, so callers can reorder it freely but still
        // see used flags change as selection goes on.
        List<Link> newLinks = new ArrayList<>();
        for (Link link : links) {
            newLinks.add(link);
        }
        return newLinks;
    }

    public synchronized Link getLastLink() {
        return lastLink;
    }

    public synchronized Link getInitialLink() {
        return initialLink;
    }

    /** 当前使用的链接, 同 getLastLink */
    public Link getCurrentLink() {
        return getLastLink();
    }

    public Link getLink() {
        return getLastLink();
    }

    /** 换到下一个未用过的链接, 没有时返回 null */
    public Link nextLink() {
        return selectNextLink();
    }

    /** 文件存储目录, 同 getDir */
    public String getDownloadPath() {
        return dir;
    }

    /**
     * Selection continues from where the iterator stopped and never revisits earlier positions
     * until promoteLink resets it. With links [A used, B, C], the first call returns B, the next
     * returns C, and the third returns null while lastLink stays C.
     */
    public synchronized Link selectNextLink() {
        Link link = null;
        while (linkIterator.hasNext()) {
            Link aLink = linkIterator.next();
            if (!aLink.isUsed()) {
                aLink.markUsed();
                link = aLink;
                lastLink = aLink;
                break;
            }
        }

        // This is reached only when no link was ever selected, which happens when all links start
        // used. The first link then serves as current although it is used, and null is still
        // returned.
        if (lastLink == null) {
            if (StringUtils.sizeOf(links) > 0) {
                lastLink = links.get(0);
                Logger.e(TAG, "no unused link to connect");
            }
        }

        return link;
    }

    /**
     * Equality is by URL, so the instance removed may be another Link with the same URL, while the
     * argument itself is the one inserted at the front.
     */
    public synchronized void promoteLink(Link link) {
        if (this.links.contains(link)) {
            this.links.remove(link);
            this.links.add(0, link);
            // A fresh iterator starts at the front, so the promoted link becomes current if it is
            // unused. If it is already used, selection moves to the first unused link in the
            // reordered list, and if none is left, lastLink stays unchanged.
            linkIterator = links.iterator();
            selectNextLink();
        }
    }

    /**
     * 是否包含指定的链接
     * @param link 要检查的链接
     * @return true 包含，否则不包含
     */
    public synchronized boolean containsUrl(String link) {
        // Compares the plain URL string with each link's getUrl, and returns false when the order
        // has no links.
        if (!StringUtils.isEmptyCollection(this.links)) {
            for (Link o : links) {
                if (o.getUrl().equals(link)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /** 两个任务有任意一个相同的链接即视为相等 */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Order order = (Order) o;

        // Two orders are equal when any link of one matches a link of the other by URL, so orders
        // sharing a single URL count as the same order.
        if (links != null && order.links != null) {
            for (Link link : order.links) {
                if (links.contains(link)) {
                    return true;
                }
            }
            return false;
        } else if (links == null && order.links == null) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hash-based collections consistent with equals, because orders with
        // different link lists can still be equal.
        return 0;

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Order{");
        sb.append("mName='").append(mName).append('\'');
        sb.append(", mLinks=").append(links);
        sb.append(", mLastLink=").append(lastLink);
        sb.append(", mDir='").append(dir).append('\'');
        sb.append(", mSuffix=").append(suffix);
        sb.append(", mFileType=").append(fileType);
        sb.append('}');
        return sb.toString();
    }

    public static class OrderBuilder {
        private final List<Link> links;
        /** 文件存储目录 */
        private String dir;
        /** 名称 */
        private String mName;
        /** 文件后缀名 */
        private Suffix suffix;
        /** 文件类型 */
        private FileType fileType;
        /** 通知 */
        private OrderNotification notification;
        /** 文件的crc32校验码 */
        private long crc32 = 0;
        /** 是否检查文件签名 */
        private boolean checkSignature = true;
        /** 下载类型:游戏，铃声等 */
        private OrderType orderType;

        public OrderBuilder setOrderType(OrderType orderType) {
            this.orderType = orderType;
            return this;
        }

        public OrderBuilder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public OrderBuilder setName(String mName) {
            this.mName = mName;
            return this;
        }

        public OrderBuilder setSuffix(Suffix suffix) {
            this.suffix = suffix;
            return this;
        }

        public OrderBuilder setFileType(FileType fileType) {
            this.fileType = fileType;
            return this;
        }

        public OrderBuilder setNotification(OrderNotification notification) {
            this.notification = notification;
            return this;
        }

        public OrderBuilder setCrc32(long crc32) {
            this.crc32 = crc32;
            return this;
        }

        public OrderBuilder setCheckSignature(boolean checkSignature) {
            this.checkSignature = checkSignature;
            return this;
        }

        public OrderBuilder addLink(String linkAddress, Link.ReaderType type) {
            links.add(new Link(linkAddress, type));
            return this;
        }

        public OrderBuilder addLink(String linkAddress, Link.ReaderType type, int rate) {
            links.add(new Link(linkAddress, type, rate));
            return this;
        }

        /**
         * The fourth argument becomes the link's used flag, so passing true makes selectNextLink
         * pass over this link.
         */
        public OrderBuilder addLink(String linkAddress, Link.ReaderType type, int rate, boolean custom) {
            links.add(new Link(linkAddress, type, rate, custom));
            return this;
        }

        /**
         * Adds the given instance itself, so its current used flag and any later changes to it
         * carry into the order.
         */
        public OrderBuilder addLinkInstance(Link link) {
            links.add(link);
            return this;
        }

        public OrderBuilder addLinks(List<Link> linkList) {
            links.addAll(linkList);
            return this;
        }

        public OrderBuilder() {
            links = new ArrayList<>();
        }

        public static OrderBuilder create() {
            return new OrderBuilder();
        }

        /**
         * Links, directory and name must be non-empty, and suffix and file type must be non-null,
         * or Preconditions throws. Notification and order type may stay null, crc32 defaults to 0,
         * and signature checking defaults to true.
         */
        public Order build() {
            Preconditions.checkArgument(!StringUtils.isEmptyCollection(links));
            Preconditions.checkArgument(!StringUtils.isEmptyText(dir));
            Preconditions.checkArgument(!StringUtils.isEmptyText(mName));
            Preconditions.checkNotNull(suffix);
            Preconditions.checkNotNull(fileType);
            Order order = new Order(links, dir, mName, suffix, fileType, notification, crc32, checkSignature, orderType);
            return order;
        }
    }
}
