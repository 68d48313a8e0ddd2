/*
 * Mutable counters whose package-private fields OrderState writes directly, with one instance for
 * download progress and one for unpack progress; toString serves logging.
 */
package com.welvavan.controller.stream.order;

public class OrderProgress {
    /** 已完成的数量 */
    long mProgress;
    /** 总数量 */
    long mTotal;
    /** 速度 */
    long speed;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OrderProgress{");
        sb.append("mProgress=").append(mProgress);
        sb.append(", mTotal=").append(mTotal);
        sb.append(", mSpeed=").append(speed);
        sb.append('}');
        return sb.toString();
    }
}
