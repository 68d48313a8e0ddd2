/*
 * Reduces the detailed states of a resource download to nine integer codes. mapState reads the
 * state from a ResourceState and groups related states under one code. Any state the switch does
 * not list maps to STATE_NONE.
 */
package com.welvavan.login;

import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.resource.ResourceState;

/**
 * Desc:  资源状态映射
 */
public class ResourceStatusMapper {



    /**
     * Default result for every state the switch does not list.
     */
    public static final int STATE_NONE = 0;

    /**
     * 下载中
     */
    public static final int STATE_DOWNLOADING = 1;


    /**
     * Both READING and READ_SUCCESS map to this code.
     */
    public static final int STATE_READING = 2;

    /**
     * 暂停下载
     */
    public static final int STATE_PAUSED = 3;

    /**
     * 下载出错
     */
    public static final int STATE_ERROR = 4;

    /**
     * 准备解压
     */
    public static final int STATE_UNZIP_PENDING=5;

    /**
     * 解压中
     */
    public static final int STATE_UNZIPPING = 6;


    /**
     * 成功
     */
    public static final int STATE_SUCCESS = 7;


    /**
     * 已删除
     */
    public static final int STATE_DELETED = 8;




    private ResourceStatusMapper() {

    }


    private static class ResourceStatusMapperHolder {
        private static ResourceStatusMapper instance = new ResourceStatusMapper();
    }


    public static ResourceStatusMapper getInstance() {
        return ResourceStatusMapperHolder.instance;
    }



    /**
     * Example: CONNECTING_FAILURE and DOWNLOAD_ERROR both give STATE_ERROR, which is 4, and
     * FILE_DELETE_DOWNLOAD_COMPLETE gives STATE_DELETED, which is 8.
     */
    public int mapState(@NonNull ResourceState state){
        Preconditions.checkNotNull(state);
        int resultState=STATE_NONE;
        // A null from getState throws NullPointerException at this switch. The four waiting and
        // connecting states all give STATE_DOWNLOADING, so the returned code alone cannot tell
        // them apart.
        switch (state.getState()){
            case WAITING:
            case PREPARE:
            case DOWNLOAD_START:
            case CONNECTING:
                resultState=STATE_DOWNLOADING;
                break;
            case READING:
            case READ_SUCCESS:
                resultState=STATE_READING;
                break;
            case DOWNLOAD_PAUSE:
                resultState=STATE_PAUSED;
                break;
            case CONNECTING_FAILURE:
            case DOWNLOAD_ERROR:
                resultState=STATE_ERROR;
                break;
            case UNZIP_NOT_START:
                resultState=STATE_UNZIP_PENDING;
                break;
            case UNZIP_PROGRESSING:
                resultState=STATE_UNZIPPING;
                break;
            case SUCCESS:
                resultState=STATE_SUCCESS;
                break;
            case FILE_DELETE:
            case FILE_DELETE_DOWNLOAD_COMPLETE:
                resultState=STATE_DELETED;
                break;
        }
        return resultState;
    }


}
