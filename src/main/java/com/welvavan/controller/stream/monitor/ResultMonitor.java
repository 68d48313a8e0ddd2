package com.welvavan.controller.stream.monitor;

/**
 * 结果返回, 都是通过此Monitor处理
 */
public interface ResultMonitor<T> {
    /**
     * 被调用, 当结果返回的时候
     * 会被多次调用
     * @param newResult 产生的新结果
     * @param isLast 是否是最后的一个结果
     */
    void onResult(T newResult, boolean isLast);

    /**
     * Same as onResult.
     */
    default void onNewResult(T newResult, boolean isLast) {
        onResult(newResult, isLast);
    }

    /**
     * Reports progress as current out of max, e.g. 512 of 2048.
     */
    void onProgress(long current, long max);

    /**
     * 被调用, 当出错的时候
     * 此方法被调用则不会被调用其它回调
     */
    void onFailure(Throwable t);

    /**
     * 被调用, 当此任务被取消的时候
     * 则不会被调用其它回调
     */
    void onCancel();
}
