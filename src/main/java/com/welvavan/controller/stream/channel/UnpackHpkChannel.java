/*
 * Turns a downloaded hpk archive into an apk file for the next stage, reusing an earlier unpack
 * when every expected file is still on disk. For each result from RenameChannel it reports the
 * stage start. It then either finds a ready apk through the download records of the order's links,
 * or decompresses the archive into the directory that HpkPaths derives from the last link's url.
 * All listener events use the fixed id "unpack-hpk".
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.compressor.utils.FileUtils;
import com.welvavan.compressor.utils.ProgressDetector;
import com.welvavan.compressor.utils.apk.HpkDecompressorFactory;
import com.welvavan.compressor.utils.apk.HpkFileDecompressor;
import com.welvavan.compressor.utils.apk.HpkInfoText;
import com.welvavan.compressor.utils.apk.HpkTaskContext;
import com.welvavan.compressor.zlib.HpkArchive;
import com.welvavan.compressor.zlib.HpkEntry;
import com.welvavan.framework.AppContext;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.framework.base.exception.FilePermissionException;
import com.welvavan.framework.base.exception.UnpackHpkException;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.StringUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

public class UnpackHpkChannel<P extends ChannelContext> extends RenameChannel {

    public UnpackHpkChannel(DownloadRecorder recorder, Channel inputChannel) {
        super(recorder, inputChannel);
    }

    @Override
    public String getUniqueId(Object o) {
        return getTaskName((P) o);
    }

    /**
     * input file:  hpk file
     * output file: apk file
     */
    @Override
    public void produce(final ResultMonitor monitor, final ChannelContext context) {
        super.produce(new ForwardingMonitor<File, File>(monitor) {
            @Override
            protected void handleResult(File hpk, boolean last) {
                // Start is reported before the reuse check, so the reuse path also sends both a
                // start and an end event.
                context.getListener().onEventStart(getTaskName((P) context));
                //look for temporary directory
                File apk = findExistingApk((P) context);
                if (apk != null) {
                    context.getListener().onEventExtra(getTaskName((P) context), "unpack package exists");
                    // Passes the order as the end result; MultiplexChannelEventNotifyListener
                    // casts it to Order to read the last link's url.
                    context.getListener().onEventEnd(getTaskName((P) context), context.getOrder());
                    // The reused apk is sent downstream in place of the hpk file that arrived from
                    // the wrapped channel.
                    monitor.onResult(apk, true);
                    return;
                }

                context.getListener().onEventExtra(getTaskName((P) context), "no unpack package exists");
                unpackApk((P) context, hpk, monitor);
            }
        }, context);
    }

    /**
     * Returns the apk of the first link that qualifies, or null if none does. A link qualifies
     * when its record, unpacked apk, info file and hpk archive all exist and every checked archive
     * entry is already on storage.
     */
    private File findExistingApk(P context) {
        //look for temporary directory
        File apk = null;
        for (Link link : context.getOrder().getLinks()) {
            // Links without a download record are skipped.
            DownloadRecord tmp = getRecorder().getRecord(link.getUrl());
            if (tmp == null) {
                continue;
            }
            String unzipInfoPath = HpkPaths.getInfoPath(tmp.url);
            String unzipApkPath = HpkPaths.getApkPath(tmp.url);
            File infoTxtFile = new File(unzipInfoPath);
            File apkFile = new File(unzipApkPath);
            File hpkFile = new File(tmp.dir, tmp.name);
            // The hpk file is found from the record's dir and name, while the apk and info files
            // come from the record's url through HpkPaths.
            boolean allFileReady = infoTxtFile.exists() && apkFile.exists() && hpkFile.exists();
            if (allFileReady) {
                HpkInfoText hpkInfoText = FileUtils.readInfoTxt(unzipInfoPath);

                //check if renamed files exist
                HpkArchive hpk = null;
                boolean renamedFileReady = true;
                try {
                    hpk = new HpkArchive(hpkFile);
                    Enumeration<?> files = hpk.entries();
                    while (files.hasMoreElements()) {
                        HpkEntry entry = (HpkEntry) files.nextElement();
                        String fileName = entry.getName();
                        // Skips the info and apk entries, and any entry whose name does not
                        // contain the info file's internal path; only the remaining entries must
                        // exist on storage.
                        if (fileName.indexOf(HpkPaths.INFO_FILE_NAME) >= 0 || fileName.indexOf(HpkPaths
                                .APK_FILE_NAME) >= 0 || fileName.indexOf(hpkInfoText.internalPath) < 0) {
                            continue;
                        }

                        // Example: with sdcardPath S and entry name N, the expected file is
                        // <storage dir>/S/N.
                        File file = new File(PathUtil.getStorageDir(AppContext.getInstance().getAppContext()) + File.separator + hpkInfoText.sdcardPath + File.separator + fileName);

                        // Once one file is missing the flag stays false, but the loop still walks
                        // the remaining entries.
                        if (!renamedFileReady || !file.exists()) {
                            renamedFileReady = false;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while opening or scanning the archive counts as not ready, so
                    // the search moves on to the next link.
                    renamedFileReady = false;
                } finally {
                    // Runs whether or not the scan finished; hpk is still null here if the
                    // HpkArchive constructor threw.
                    com.welvavan.compressor.utils.FileUtils.closeQuietly(hpk);
                }

                if (renamedFileReady) {
                    apk = apkFile;
                    break;
                }
            }
        }
        return apk;
    }

    private void unpackApk(final P context, File hpk, final ResultMonitor<File> monitor) {
        // The target directory uses the last link's url, while the reuse check looks at the
        // recorded url of every link.
        HpkTaskContext taskContext = new HpkTaskContext(hpk, HpkPaths.getUnpackDir(context.getOrder().getLastLink().getUrl()));
        HpkFileDecompressor decompressor = HpkDecompressorFactory.createDecompressor();

        // The apk path is fixed before decompression starts, and onResult returns a File for this
        // path without checking that it exists.
        final String apk = taskContext.getTarget() + File.separator + HpkPaths.APK_FILE_NAME;
        // The detector is built with 1500 milliseconds, and notifyProgress turns its callbacks
        // into listener progress events under the same task id.
        decompressor.decompressHpk(new ProgressDetector(1500, TimeUnit.MILLISECONDS) {
            @Override
            protected void notifyProgress(String entry, long compressSize, long progress, long totalSize) {
                context.getListener().onEventProgress(getTaskName(context), progress, totalSize);
            }

            @Override
            public void onResult() {
                // End is reported before the permissions are set, so a later SecurityException
                // leaves the end event already sent while the monitor receives a failure.
                context.getListener().onEventEnd(getTaskName(context), context.getOrder());
                File file = new File(apk);
                try {
                    // Grants read and execute to everyone (ownerOnly is false) and write to the
                    // owner only, first on the apk and then on each ancestor directory up to the
                    // root. The boolean results of these calls are ignored.
                    file.setReadable(true, false);
                    file.setWritable(true, true);
                    file.setExecutable(true, false);
                    if (file.getParentFile() != null) {
                        String parentDir = file.getParentFile().getAbsolutePath();
                        while (StringUtils.notEmpty(parentDir)) {
                            File f = new File(parentDir);
                            f.setReadable(true, false);
                            f.setWritable(true, true);
                            f.setExecutable(true, false);
                            if (f.getParentFile() == null) {
                                break;
                            }
                            // Climbs one parent per pass; the loop stops at the root, where
                            // getParentFile returns null.
                            parentDir = f.getParentFile().getAbsolutePath();
                        }
                    }
                } catch(SecurityException ex) {
                    FilePermissionException exception = new FilePermissionException(ex);
                    monitor.onFailure(exception);
                    return;
                }
                monitor.onResult(file, true);
            }

            @Override
            public void onFailure(Throwable e) {
                // Wraps the cause once, and the same UnpackHpkException object goes to both the
                // listener and the monitor.
                UnpackHpkException exception = new UnpackHpkException(e);
                context.getListener().onEventError(getTaskName(context), exception);
                monitor.onFailure(exception);
            }
        }, taskContext);
    }

    /**
     * Returns a constant instead of using the id generator, so every unpack reports under the same
     * id, which the multiplex listener matches exactly.
     */
    public String getTaskName(P context) {
        return "unpack-hpk";
    }
}
