package com.welvavan.controller.stream.f;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.ex.DbUpdateException;

/**
 * 下载记录
 */
public interface DownloadRecorder {

    /** 普通内存查询 */
    public DownloadRecord getRecord(String key);

    /** 从 DB 查询 */
    public DownloadRecord queryRecord(String key) throws DbUpdateException;

    /** 更新下载链接 */
    public void changeUrl(DownloadRecord r, String newUrl) throws DbUpdateException;

    /** 更新名字 */
    public void updateName(String url, String name) throws DbUpdateException;

    /** 更新下载记录 */
    public void updateRecord(DownloadRecord r) throws DbUpdateException;

    /** 上报下载进度 */
    public void reportProgress(DownloadRecord r) throws DbUpdateException;

    /** 上报暂停 */
    public void reportPause(DownloadRecord r) throws DbUpdateException;

    /** 上报错误 */
    public void reportError(DownloadRecord r) throws DbUpdateException;

    /** 上报 http 状态码 */
    public void reportHttpStatusCode(DownloadRecord r) throws DbUpdateException;

    /** 不影响下载, 更新 DB */
    public void reportState(DownloadRecord r) throws DbUpdateException;

    /** 提交下载状态 */
    public void prepare(DownloadRecord r) throws DbUpdateException;

    /** 删除下载记录 */
    DownloadRecord deleteRecordByUrl(String url) throws DbUpdateException;
}
