/*
 * Runs the receiving side of a file transfer. startDownload picks a local target file for a
 * FileRecode, starts a FileDownloader for the record's URL and keeps it in a map keyed by that
 * URL, so a repeated request is ignored and cancelDownload can find it. Progress, success and
 * failure come back through a ProgressCallback: success goes to onDownloadComplete and failure to
 * onDownloadFailed, and both drop the map entry. On success the record is marked, registered with
 * the system media store by type, or unpacked on a background task for hpk, compressed and APK-set
 * files, with each stage reported through EventNotifyCenter. The same FileRecode is updated from
 * the download thread and from the unzip tasks.
 */
package com.welvavan.share.translate.download.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welvavan.compressor.utils.ProgressDetector;
import com.welvavan.compressor.utils.apk.HpkDecompressorFactory;
import com.welvavan.compressor.utils.apk.HpkFileDecompressor;
import com.welvavan.compressor.utils.apk.HpkTaskContext;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.translate.manager.socket.ConnectionManager;
import com.welvavan.share.util.SdCardFileWriter;
import com.welvavan.share.util.compressor.CompressPathHelper;
import com.welvavan.share.util.compressor.zip.ZipDecompressContext;
import com.welvavan.share.util.compressor.zip.ZipDecompressorFactory;
import com.welvavan.share.util.compressor.zip.ZipFileDecompressor;
import com.welvavan.share.util.compressor.zip.ZipMetadata;
import com.welvavan.share.view.identity.ApkGrouper;
import com.welvavan.share.view.identity.ShareState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide coordinator; all state lives in the handle map, and the FileRecode objects passed
 * in carry each transfer's progress and result.
 */
public class DownloadManager {
    /**
     * Created on the first call to getInstance and reused afterwards.
     */
    private static DownloadManager instance;
    private static String TAG = DownloadManager.class.getSimpleName();
    /**
     * Keyed by the raw, still-encoded download path. An entry exists from the start of a transfer
     * until its success, failure or cancel removes it.
     */
    private Map<String, FileDownloader> downloadHandles = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Resolves the target file from the decoded URL's last segment and the folder for the record's
     * file type, then starts the transfer unless one for the same URL is already running. If no
     * file can be made, the record is set back to STATE_CONNECTED and a failed PROGRESS_FINISH is
     * sent.
     */
    public void startDownload(final FileRecode recode) {

        // Stays empty if decoding throws, so the writer is then given an empty name.
        String fileName = "";
        try {
            fileName = UrlUtils.getFileName(URLDecoder.decode(recode.getDownLoadPath(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String path = ShareConfig.getPathByType(recode.getFileType());
        final SdCardFileWriter file = new SdCardFileWriter(path, fileName);
        if (file != null && file.getFile() != null) {
            // Set before the duplicate check, so even an ignored repeat request overwrites the
            // record's storage path with this writer's path.
            recode.setStoragePath(file.getFilePath());
            Logger.debug("downloadGet", "文件地址" + recode.getDownLoadPath());

            // The map lookup is the only guard against starting two transfers to the same URL.
            FileDownloader downloadHandle = downloadHandles.get(recode.getDownLoadPath());
            if (downloadHandle != null) {
                Logger.warn("download get", "the request is exist --- " + recode.getDownLoadPath());
                return;
            } else {
                Uri uri = Uri.parse(recode.getDownLoadPath());
                downloadHandle = new FileDownloader(uri, file.getFile());
                // The callback is given a 1500 ms interval (500 * 3); its onThrottledProgress is
                // where percentages reach the record.
                ProgressCallback callback = new ProgressCallback(500 * 3, TimeUnit.MILLISECONDS) {

                    @Override
                    void onThrottledProgress(long downloaded, long total) {

                        float percent = calcProgress(downloaded, total);

                        // Truncates to a whole percent, for example 0.257 becomes 25.
                        final int progress = (int) (percent * 100);

                        recode.setDownloadProcess(progress);
                        EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.PROGRESS_CHANGED);
                    }

                    @Override
                    public void onSuccess() {
                        // Always passes true, so the failure branch of onDownloadComplete can only
                        // be reached through a later call with false.
                        onDownloadComplete(file, recode, true);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Logger.error(TAG, "transfer failed", error);
                        onDownloadFailed(file.getFile(), recode);
                    }
                };
                // The transfer starts on the downloader's own executor thread before the handle is
                // stored in the map.
                downloadHandle.download(callback);
                downloadHandles.put(recode.getDownLoadPath(), downloadHandle);
            }
        } else {
            recode.setDownLoadState(ShareConfig.STATE_CONNECTED);
            Logger.debug("fail...", "file is null");
            EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.PROGRESS_FINISH, false, null);
        }
    }

    /**
     * 把图片插入到系统图库
     */
    private void insertImageToMediaStore(String fileName) {
        ContentResolver mContentResolver = RapidShareApplication.getInstance().getContext().getContentResolver();
        // 插入图像数据
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, fileName);
        mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 把视频插入到系统媒体库
     */
    private void insertVideoToMediaStore(String fileName) {
        ContentResolver mContentResolver = RapidShareApplication.getInstance().getContext().getContentResolver();
        // 插入视频数据
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, fileName);
        mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 把音乐插入到系统媒体库
     */
    private void insertAudioToMediaStore(String fileName) {
        ContentResolver mContentResolver = RapidShareApplication.getInstance().getContext().getContentResolver();
        // 插入音频数据
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, fileName);
        mContentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Stops the transfer and forgets it. The stopped copy loop then reports onFailure through the
     * callback, so onDownloadFailed deletes the partial file and sends a failed PROGRESS_FINISH.
     */
    public void cancelDownload(String downLoadPath) {
        FileDownloader downloadHandle = downloadHandles.get(downLoadPath);
        if (downloadHandle != null) {
            downloadHandle.cancel();
            downloadHandles.remove(downLoadPath);
        }
    }

    /**
     * Handles a finished transfer once. The first successful call sets STATE_CONNECTING and does
     * the media or unzip work. A later call finds that state and does nothing. A call with success
     * false and any other state is treated as a failure.
     */
    private void onDownloadComplete(SdCardFileWriter file, final FileRecode recode, boolean success) {

        //避免重复发降文件的信息
        if ((recode.getDownLoadState() != ShareConfig.STATE_CONNECTED) && (recode.getDownLoadState() != ShareConfig.STATE_CONNECTING)
                && success) {
            // STATE_CONNECTING is the "already handled" marker that the guard above checks.
            recode.setDownloadProcess(100);

            recode.setDownLoadState(ShareConfig.STATE_CONNECTING);
            EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.RECORD_SUCCESS, recode);

            // Types 2, 4 and 3 go to the image, video and audio stores. Type 1 is handled as an
            // APK. Types 7 and 8 are unpacked in the background. Any other type only gets the
            // common steps after this chain.
            if (recode.getFileType() == 2) {
                insertImageToMediaStore(recode.getStoragePath());
            } else if (recode.getFileType() == 4) {
                insertVideoToMediaStore(recode.getStoragePath());
            } else if (recode.getFileType() == 3) {
                insertAudioToMediaStore(recode.getStoragePath());
            } else if (recode.getFileType() == 1) {
                // Only names ending in ".hpk" are unpacked. Any other type-1 file goes straight to
                // refreshApkState.
                if (recode.getFileName().endsWith(".hpk")) {
                    final String path = new File(recode.getStoragePath()).getAbsolutePath();
                    final String desPath = CompressPathHelper.getDestinationPath(recode.getFileName());
                    File desFile = new File(desPath);
                    // Clears whatever sits at the destination path, then creates it as a directory
                    // before the unpack task writes into it.
                    if (desFile.exists()) {
                        desFile.delete();
                    }
                    desFile.mkdirs();
                    // Unpacking runs off the calling thread, so the PROGRESS_FINISH and media-scan
                    // steps below run before it ends.
                    AsyncTaskCenter.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            HpkTaskContext context = new HpkTaskContext(new File(path), desPath);
                            HpkFileDecompressor decompressor = HpkDecompressorFactory.createDecompressor();
                            // Progress reports from the HPK unpacker come at a 1500 ms interval.
                            ProgressDetector detector = new ProgressDetector(1500,
                                    TimeUnit.MILLISECONDS) {
                                @Override
                                protected void notifyProgress(final String currFile, final long totalSize, final long currSize, final long totalRead) {
                                    Logger.debug(TAG, "hpk unzip progress:" + currSize + "/" + totalRead);
                                    // Percent of bytes unpacked so far, for example currSize 300
                                    // and totalRead 1200 give 25.
                                    int progress = (int) (100 * currSize / totalRead);

                                    recode.setUnZipProgress(progress);
                                    recode.setIsUnzip(true);
                                    recode.setUnzipFail(false);
                                    EventNotifyCenter.notifyEventUiThread(
                                            ShareEvent.class,
                                            ShareEvent.HPK_UNZIP_PROGRESS);
                                }

                                @Override
                                public void onResult() {
                                    Logger.debug(TAG, "hpk unzip finish");
                                    recode.setIsUnzip(false);
                                    recode.setUnzipFail(false);
                                    // When the unpacked APK exists, the record is rewritten to
                                    // describe it: size, app label as name, package name and APK
                                    // path. refreshApkState then sees the APK rather than the .hpk
                                    // archive.
                                    File apkFile = new  File(CompressPathHelper.getApkPath(recode.getFileName()));
                                    if (apkFile.exists()) {
                                        recode.setFilesize(apkFile.length());
                                        String appName = ApkGrouper.loadApkLabel(
                                                AppConfig.getInstance().getAppContext(),
                                                apkFile.getAbsolutePath());
                                        recode.setFileName(appName);
                                        String pkgName = ApkGrouper.loadApkPackageName(
                                                AppConfig.getInstance().getAppContext(),
                                                apkFile.getAbsolutePath());
                                        recode.setApkPkgName(pkgName);
                                        recode.setStoragePath(apkFile.getAbsolutePath());
                                        ConnectionManager.getInstance().refreshApkState(recode);
                                    }
                                    // Sent whether or not the APK was found, so listeners must
                                    // check the record themselves.
                                    EventNotifyCenter.notifyEventUiThread(
                                            ShareEvent.class,
                                            ShareEvent.HPK_UNZIP_FINISH, recode);
                                }

                                @Override
                                public void onFailure(final Throwable error) {
                                    Logger.error(TAG, "hpk decompress err ", error);
                                    // The fail flag is how listeners tell this error apart from
                                    // progress on the same record.
                                    recode.setUnzipFail(true);
                                    EventNotifyCenter.notifyEventUiThread(
                                            ShareEvent.class,
                                            ShareEvent.HPK_UNZIP_ERROR, error);
                                }
                            };
                            decompressor.decompressHpk(detector, context);
                        }
                    });
                } else {
                    // A plain APK needs no unpacking and is refreshed at once.
                    ConnectionManager.getInstance().refreshApkState(recode);
                }
            } else if (recode.getFileType() == 7
                    || recode.getFileType() == 8) {
                // 如果是压缩文件或者Apk集合文件，则在下载完成后就要实时回调其解压进度
                AsyncTaskCenter.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // No destination is given here; where the entries went is read back from
                        // the context's metadata in onResult.
                        ZipDecompressContext context = new ZipDecompressContext(new File(recode.getStoragePath()), null);
                        ZipFileDecompressor decompressor = ZipDecompressorFactory.newZipDecompressor();
                        ProgressDetector detector = new ProgressDetector(1000,
                                TimeUnit.MILLISECONDS) {
                            @Override
                            protected void notifyProgress(final String currFile, final long totalSize, final long currSize, final long totalRead) {
                                Logger.debug(TAG,
                                        String.format("%s file unzip progress：%d, total：%d",
                                                recode.getFileName(),
                                                currSize,
                                                totalRead));
                                // Same percentage as the HPK branch: currSize 50 of totalRead 200
                                // gives 25.
                                int progress = (int) (100 * currSize / totalRead);

                                recode.setUnZipProgress(progress);
                                recode.setIsUnzip(true);
                                recode.setUnzipFail(false);
                                EventNotifyCenter.notifyEventUiThread(
                                        ShareEvent.class,
                                        ShareEvent.UNZIP_PROGRESS);
                            }

                            @Override
                            public void onResult() {
                                Logger.debug(TAG, "file unzip finish :" + recode.getFileName());
                                recode.setIsUnzip(false);
                                recode.setUnzipFail(false);
                                // Type 7 finishes with the shared RAR directory and true; type 8
                                // below sends null and false instead.
                                if (recode.getFileType() == 7) {
                                    EventNotifyCenter.notifyEventUiThread(
                                            ShareEvent.class,
                                            ShareEvent.UNZIP_FINISH,
                                            ShareState.getInstance().getRarDirectory(),
                                            recode,
                                            true);
                                }

                                if (recode.getFileType() == 8) {
                                    // Only the last metadata entry is used to locate the extracted
                                    // base.apk.
                                    List<ZipMetadata> metadataList = context.getInfo().zipMetadatas;
                                    if (!StringUtils.isEmptyList(metadataList)) {
                                        ZipMetadata metadata = metadataList.get(metadataList.size() - 1);
                                        File apkFile = null;
                                        // Both branches resolve base.apk inside desPath relative
                                        // to the external storage root.
                                        if (!StringUtils.isEmptyString(metadata.desPath)
                                                && metadata.desPath.equals("welvavan/downloads")) {
                                            apkFile = new File(Environment.getExternalStorageDirectory(), "welvavan/downloads/base.apk");
                                        } else {
                                            apkFile = new File(Environment.getExternalStorageDirectory(),
                                                    metadata.desPath + "/" + "base.apk");
                                        }

                                        if (apkFile.exists()) {
                                            recode.setFilesize(apkFile.length());
                                            //apk文件路径赋值
                                            recode.setStoragePath(apkFile.getAbsolutePath());
                                            Logger.info(TAG, "Apk path is " + apkFile.getAbsolutePath());
                                        }
                                    }

                                    /*
                                     * 将FileType设置为Apk
                                     */
                                    recode.setFileType(1);
                                    // The type was just set to 1 whether or not base.apk was
                                    // found, so from here the record is treated as an APK.
                                    ConnectionManager.getInstance().refreshApkState(recode);

                                    Logger.info(TAG, "Reset the state of " + recode.getFileName()
                                        + ", isUnzip() is " + recode.isUnzip());

                                    EventNotifyCenter.notifyEventUiThread(
                                            ShareEvent.class,
                                            ShareEvent.UNZIP_FINISH,
                                            null,
                                            recode,
                                            false);
                                }
                            }

                            @Override
                            public void onFailure(final Throwable error) {
                                Logger.error(TAG, "file unzip error, ", error);
                                recode.setUnzipFail(true);
                                // Failure is reported with the progress event; listeners read
                                // unzipFail on the record to see the error.
                                EventNotifyCenter.notifyEventUiThread(ShareEvent.class,
                                        ShareEvent.UNZIP_PROGRESS);
                            }
                        };
                        decompressor.decompress(detector, context);
                    }
                });
            }
            // Sent right after the type dispatch, before any background unzip has finished.
            EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.PROGRESS_FINISH, true, recode);

            // Scans the storage path as it stands now; the unzip tasks may repoint it later.
            RapidShareApplication.getInstance().getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(recode.getStoragePath()))));

            // Reports the path the writer created, which can differ from the record's storage path
            // once an unpack task rewrites it.
            RapidShareApplication.getInstance().notifyFileDownloaded(file.getFilePath(), recode.getFileType());
            downloadHandles.remove(recode.getDownLoadPath());

        } else if (recode.getDownLoadState() != ShareConfig.STATE_CONNECTING) {
            onDownloadFailed(file.getFile(), recode);
        }
    }

    /**
     * Deletes the partial file, resets the record to STATE_CONNECTED, sends a failed
     * PROGRESS_FINISH with no record and forgets the handle.
     */
    private void onDownloadFailed(File file, FileRecode recode) {
        file.delete();
        recode.setDownLoadState(ShareConfig.STATE_CONNECTED);
        EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.PROGRESS_FINISH, false, null);
        downloadHandles.remove(recode.getDownLoadPath());
    }

    /**
     * Returns a 0..1 fraction. With a known total it is the plain ratio: 250000 of 1000000 gives
     * 0.25.
     */
    private static float calcProgress(long downloaded, long total) {
        if (total > 0) {
            return (float) downloaded / total;
        }

        // Without a total it rises toward 1 but never reaches it: 50000 bytes give 1 - e^-1, about
        // 0.63, and 100000 bytes give about 0.86.
        return 1.0f - (float) Math.exp(-downloaded / 50000.0);
    }

}
