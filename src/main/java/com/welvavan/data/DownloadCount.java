package com.welvavan.data;

/**
 * Download badge numbers: count of tasks still running and total of all tasks.
 */
public class DownloadCount {
    private final int count;
    private final int total;

    public DownloadCount(int count, int total) {
        this.count = count;
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }
}
