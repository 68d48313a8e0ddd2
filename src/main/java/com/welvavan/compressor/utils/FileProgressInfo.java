/*
 * Mutable TaskInfo that holds the source file and the target path. It also keeps running byte
 * counts: the total is set once it is known, and progress grows as chunks are processed.
 */
package com.welvavan.compressor.utils;

import java.io.File;

public class FileProgressInfo implements TaskInfo {

    private final File mFile;
    private final String mTarget;

    private long mTotal;
    private long mProgress;

    public FileProgressInfo(File file, String target) {
        this.mFile = file;
        this.mTarget = target;
    }

    public void setTotal(long total) {
        this.mTotal = total;
    }

    /**
     * Adds a chunk size to the running count, so callers pass the bytes just handled, not an
     * absolute position.
     */
    public void increase(long increase) {
        this.mProgress += increase;
    }

    @Override
    public File getFile() {
        return mFile;
    }

    @Override
    public String getTarget() {
        return mTarget;
    }

    @Override
    public long getTotal() {
        return mTotal;
    }

    @Override
    public long getProgress() {
        return mProgress;
    }

}
