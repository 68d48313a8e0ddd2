/*
 * Snapshot of one resource's download and unpack status: its state, progress and total counters,
 * speed, error code and finished file. The fields are package-private, so only classes in this
 * package fill them in. Outside code reads them through getters, several of which return the same
 * field.
 */
package com.welvavan.resource;

import java.io.File;

public class ResourceState {
    public static final String TAG = "ResourceState";
    /**
     * This class enforces no order of transitions, because state is a plain field that package
     * code may set to any constant.
     */
    public static enum State {
        //初始状态
        INIT,
        //等待下载
        WAITING,
        PREPARE,
        //开始下载
        DOWNLOAD_START,
        //下载连接状态
        CONNECTING,
        CONNECTING_FAILURE,
        //下载速度状态
        READING,
        READ_SUCCESS,
        //下载暂停
        DOWNLOAD_PAUSE,
        //下载异常
        DOWNLOAD_ERROR,
        //解压包未开始解压
        UNZIP_NOT_START,
        //解压包开始解压状态
        UNZIP_START,
        //解压缩中
        UNZIP_PROGRESSING,
        //解压异常
        UNZIP_ERROR,
        //解压完成
        UNZIP_COMPLETE,

        FILE_DELETE,
        FILE_DELETE_DOWNLOAD_COMPLETE,

        POST_HANDLE,
        // 正在安装到虚拟沙盒
        INSTALLING_TO_VIRTUAL_APP,
        // 结束下载
        SUCCESS,
    };

    /**
     * The counters and error start at 0 and completedFile starts null until code in this package
     * sets them.
     */
    long downloadProgress;
    long downloadTotal;
    long speed;
    long unzipProgress;
    long unzipTotal;
    int error;
    File completedFile;
    State state;

    public ResourceState() {
        // Every new instance starts in INIT until package code assigns another state.
        state = State.INIT;
    }

    public long getDownloadProgress() {
        return downloadProgress;
    }

    public long getDownloadTotal() {
        return downloadTotal;
    }

    public long getSpeed() {
        return speed;
    }

    public long getUnzipProgress() {
        return unzipProgress;
    }

    public long getUnzipTotal() {
        return unzipTotal;
    }

    public ResourceState.State getState() {
        return state;
    }

    public int getError() {
        return error;
    }

    /** Same as getError. */
    public int getErrorCode() {
        return error;
    }

    /** Same as getError: the error code the status views look up. */
    public int getStatusCode() {
        return error;
    }

    /** Same as getDownloadProgress. */
    public long getProgress() {
        return downloadProgress;
    }

    /** Same as getDownloadTotal. */
    public long getTotal() {
        return downloadTotal;
    }

    public File getFile() {
        return completedFile;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack, so searches in logs must use
        // names such as mState and mErr.
        return "ResourceState{" +
                "mState=" + state +
                ", mDownloadProgress=" + downloadProgress +
                ", mDownloadTotal=" + downloadTotal +
                ", mSpeed=" + speed +
                ", mUnzipProgress=" + unzipProgress +
                ", mUnzipTotal=" + unzipTotal +
                ", mErr=" + error +
                ", mCompletedFile=" + completedFile +
                '}';
    }
}
