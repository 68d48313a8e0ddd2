/*
 * Turns a downloaded XAPK archive into its unpacked directory, and reuses an earlier unpack when
 * it is complete. produce wraps the caller's monitor and passes it to RenameChannel's produce.
 * When the input file arrives, findExistingUnpackedFile checks each link of the order for a
 * recorded download whose archive entries all exist on disk. If one qualifies, its temp XAPK
 * directory is delivered at once. Otherwise startUnpack decompresses the file into the temp path
 * of the order's last link, reports progress through a ProgressDetector, loosens permissions on
 * the result and its parent directories, and delivers the directory as the final result.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.compressor.utils.FileProgressInfo;
import com.welvavan.compressor.utils.ProgressDetector;
import com.welvavan.compressor.utils.xapk.XapkFileDecompressor;
import com.welvavan.compressor.utils.xapk.XapkUtils;
import com.welvavan.framework.AppContext;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.framework.base.exception.FilePermissionException;
import com.welvavan.framework.base.exception.UnpackHpkException;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.IoUtils;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class UnpackXapkChannel<P extends ChannelContext> extends RenameChannel {

    public UnpackXapkChannel(DownloadRecorder recorder, Channel inputChannel) {
        super(recorder, inputChannel);
    }

    @Override
    public void produce(final ResultMonitor monitor, final ChannelContext context) {
        ResultMonitor<File> forwardMonitor = new ForwardingMonitor<File, File>(monitor) {
            @Override
            protected void handleResult(final File newResult, boolean isLast) {
                // isLast is not checked: every result starts a lookup and possibly an unpack, and
                // the monitor is always given isLast true.
                context.getListener().onEventStart(getChannelName((P) context));
                File existingApk = findExistingUnpackedFile((P) context);
                if (existingApk != null) {
                    context.getListener().onEventExtra(getChannelName((P) context), "unpack package exists");
                    context.getListener().onEventEnd(getChannelName((P) context), context.getOrder());
                    monitor.onResult(existingApk, true);
                } else {
                    context.getListener().onEventExtra(getChannelName((P) context), "no unpack package exists");
                    startUnpack((P) context, newResult, monitor);
                }
            }
        };

        super.produce(forwardMonitor, context);
    }

    public String getChannelName(P context) {
        // The name is a fixed string, not passed through the context's id generator, so every
        // context tags these events the same way.
        return "unpack-xapk";
    }

    @Override
    public String getUniqueId(Object context) {
        return getChannelName((P) context);
    }

    /**
     * Links are tried in order, and the first link whose record passes the check wins; the method
     * returns null when none passes or none has a record.
     */
    private File findExistingUnpackedFile(P context) {
        for (Link link : context.getOrder().getLinks()) {
            DownloadRecord record = getRecorder().getRecord(link.getUrl());
            if (record == null) {
                continue;
            }
            // exist starts true, and any missing entry, any unreadable archive or a missing
            // download makes it false. Once false it stays false for this record, because each
            // branch requires exist && fff.exists().
            boolean exist = true;
            File downloadFile = new File(record.dir, record.name);
            if (downloadFile.exists()) {
                ZipFile zipFile = new ZipFile(downloadFile);
                try {
                    String oldestRootDir = PathUtil.getExternalStoragePath(AppContext.getInstance().getAppContext());
                    List<FileHeader> fileHeaders = zipFile.getFileHeaders();
                    for (int i = 0; i < StringUtils.size(fileHeaders); i++) {
                        FileHeader fileHeader = fileHeaders.get(i);
                        String entryName = fileHeader.getFileName();
                        // Top-level entries are expected inside the link's temp XAPK directory,
                        // and nested ones relative to the external storage root; for example,
                        // "base.apk" is checked in the temp path and "Android/obb/x.obb" under the
                        // storage root.
                        if (isValidEntryName(entryName)) {
                            File fff = new File(XapkUtils.getTmpXapkPath(record.url), entryName);
                            if (exist && fff.exists()) {
                                exist = true;
                            } else {
                                exist = false;
                            }
                        } else {
                            File fff = new File(oldestRootDir, entryName);
                            if (exist && fff.exists()) {
                                exist = true;
                            } else {
                                exist = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error while reading the archive counts as not unpacked for this record,
                    // and the loop moves on to the next link.
                    exist = false;
                } finally {
                    IoUtils.closeQuietly(zipFile);
                }
            } else {
                exist = false;
            }

            if (exist) {
                // The directory is derived from this record's URL, which can belong to any link of
                // the order, while startUnpack always uses the last link.
                return new File(XapkUtils.getTmpXapkPath(record.url));
            }
        }

        return null;
    }

    private boolean isValidEntryName(String entryName) {
        // Empty names and names containing the platform path separator are rejected, so only
        // top-level entries pass.
        return !StringUtils.isEmpty(entryName)
                && !entryName.contains(File.separator);
    }

    private void startUnpack(P context, final File downloadedFile, final ResultMonitor<File> monitor) {
        // The target path comes from the last link's URL, the same path that
        // findExistingUnpackedFile checks for that link.
        final FileProgressInfo decompressorContext = new FileProgressInfo(
                downloadedFile,
                XapkUtils.getTmpXapkPath(context.getOrder().getLastLink().getUrl()));

        final XapkFileDecompressor decompressor = new XapkFileDecompressor();
        // The result reaches the monitor only through this detector's callbacks;
        // decompressArchive's return is not used to signal completion.
        final ProgressDetector progressDetector = new ProgressDetector(1500, TimeUnit.MILLISECONDS) {
            @Override
            protected void notifyProgress(String entry, long size, long progress, long total) {
                context.getListener().onProgressUpdate(getChannelName((P) context), progress, total);
            }

            @Override
            public void onResult() {
                context.getListener().onEventEnd(getChannelName((P) context), context.getOrder());
                File finalFile = new File(decompressorContext.getTarget());
                try {
                    // Read and execute are granted to everyone (ownerOnly false), and write to the
                    // owner only (ownerOnly true); the boolean results of these calls are not
                    // checked.
                    finalFile.setReadable(true, false);
                    finalFile.setWritable(true, true);
                    finalFile.setExecutable(true, false);
                    if (finalFile.getParentFile() != null) {
                        String path = finalFile.getParentFile().getAbsolutePath();
                        // The walk goes up one parent at a time while shouldFixPermission accepts
                        // the path, applying the same bits to each directory, and stops at the
                        // first rejected path or at the root.
                        while (FileUtils.shouldFixPermission(path)) {
                            File f = new File(path);
                            f.setReadable(true, false);
                            f.setWritable(true, true);
                            f.setExecutable(true, false);
                            if (f.getParentFile() != null) {
                                path = f.getParentFile().getAbsolutePath();
                            } else {
                                break;
                            }
                        }
                    }
                } catch (SecurityException e) {
                    FilePermissionException filePermissionException = new FilePermissionException(e);
                    monitor.onFailure(filePermissionException);
                    return;
                }
                monitor.onResult(finalFile, true);
            }

            @Override
            public void onFailure(Throwable e) {
                // Decompression errors are wrapped in UnpackHpkException, sent to the listener as
                // an event error and then to the monitor as the failure.
                UnpackHpkException ex = new UnpackHpkException(e);
                context.getListener().onEventError(getChannelName((P) context), ex);
                monitor.onFailure(ex);
            }
        };

        decompressor.decompressArchive(progressDetector, decompressorContext);
    }
}
