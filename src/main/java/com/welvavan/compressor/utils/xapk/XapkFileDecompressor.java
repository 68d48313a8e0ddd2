/*
 * Extracts an XAPK zip. Top-level entries such as APKs go into the task's target directory, and
 * nested entries are written relative to the external storage root, where the Android/obb and
 * Android/data folders live. decompressArchive clears the target and sums sizes for progress and a
 * free-space check, then runs extractEntries through a listener proxy kept in detectorProxy. Each
 * nested destination may be moved from Android/data to the package's obb folder, then written
 * either with java.io or through Storage Access Framework DocumentFiles, depending on API level
 * and access.
 */
package com.welvavan.compressor.utils.xapk;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import com.welvavan.compressor.utils.Decompressor;
import com.welvavan.compressor.utils.DecompressListener;
import com.welvavan.compressor.utils.FileProgressInfo;
import com.welvavan.framework.base.utils.IoUtils;
import com.welvavan.compressor.utils.TaskInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.exception.DeleteFileException;
import com.welvavan.framework.base.exception.MakeDirectoryException;
import com.welvavan.framework.base.exception.NoAvailableDiskSpaceException;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class XapkFileDecompressor implements Decompressor {

    private static final String TAG = "XapkFileDecompressor";
    private DecompressListener detectorProxy;
    /**
     * Computed once per instance; startsWith checks against this path and dataRootPath decide
     * which SAF tree and which cache root apply to a destination.
     */
    private final String obbRootPath = new File(PathUtil.getStorageRoot(AppConfig.getInstance().getAppContext()), "Android/obb").getAbsolutePath();
    private final String dataRootPath = new File(PathUtil.getStorageRoot(AppConfig.getInstance().getAppContext()), "Android/data").getAbsolutePath();

    @Override
    public void decompress(@NonNull DecompressListener detector, TaskInfo taskInfo) {
        // The cast requires the TaskInfo to be a FileProgressInfo; any other type throws
        // ClassCastException before any listener call.
        decompressArchive(detector, (FileProgressInfo) taskInfo);
    }

    /**
     * Reports every outcome through detector instead of throwing: a failed delete or mkdirs, a
     * header-read error or a lack of space each ends in onFailure and a return.
     */
    public void decompressArchive(@NonNull DecompressListener detector, final FileProgressInfo context) {
        Preconditions.checkNotNull(detector);

        File target = new File(context.getTarget());
        if (target.exists() && !FileUtils.deleteFile(target)) {
            detector.onFailure(new DeleteFileException());
            return;
        }
        if (!FileUtils.mkdirs(context.getTarget())) {
            detector.onFailure(new MakeDirectoryException());
            return;
        }

        ZipFile zipFile = new ZipFile(context.getFile());
        List<FileHeader> zipFileHeaders;
        long total = 0;
        try {
            zipFileHeaders = zipFile.getFileHeaders();
        } catch (ZipException e) {
            IoUtils.closeQuietly(zipFile);
            detector.onFailure(e);
            return;
        }
        // total is the sum of the uncompressed sizes in every header; e.g. entries of 10 MB and 40
        // MB give 50 MB, which setTotal stores as the progress denominator.
        for (int i = 0; i < StringUtils.size(zipFileHeaders); i++) {
            FileHeader item = zipFileHeaders.get(i);
            total += item.getUncompressedSize();
        }
        context.setTotal(total);


        long availableSpace = FileUtils.getAvailableSpace(context.getTarget());
        // The exception carries the shortfall; e.g. 50 MB needed with 30 MB free reports 20 MB.
        if (total > availableSpace) {
            IoUtils.closeQuietly(zipFile);
            detector.onFailure(new NoAvailableDiskSpaceException(total - availableSpace));
        } else {
            // Replaced on each call. It forwards result and failure unchanged, but drops the
            // per-entry counts from the extractors and reports context's cumulative progress and
            // grand total instead.
            detectorProxy = new DecompressListener() {
                @Override
                public void onResult() {
                    detector.onResult();
                }

                @Override
                public void onFailure(Throwable ex) {
                    detector.onFailure(ex);
                }

                @Override
                public void onProgressUpdate(String entryName, long size, long percent, long total) {
                    detector.onProgressUpdate(entryName, size, context.getProgress(), context.getTotal());
                }
            };
            try {
                // Any Throwable from extraction, including a path check or a failed create,
                // becomes a single onFailure; onResult follows only when the loop finishes.
                extractEntries(detectorProxy, context, zipFile, zipFileHeaders);
                detectorProxy.onResult();
            } catch (Throwable e) {
                detectorProxy.onFailure(e);
            } finally {
                IoUtils.closeQuietly(zipFile);
            }
        }
    }


    private void extractEntries(DecompressListener detector, FileProgressInfo context, @NonNull ZipFile zipFile, List<FileHeader> zipFileHeaders) throws IOException {
        Preconditions.checkNotNull(zipFile);
        Context appContext = AppConfig.getInstance().getAppContext();

        String authRwPermissionPath = null;
        LruCache<String, DocumentFile> fileDocumentMap = createDocumentCache(appContext);
        for (int i = 0; i < StringUtils.size(zipFileHeaders); i++) {
            FileHeader item = zipFileHeaders.get(i);
            String entryName = item.getFileName();

            Logger.d(TAG, "entry name " + entryName);

            // A name with no separator, such as base.apk, lands in the target directory; a path
            // such as Android/obb/pkg/main.obb is resolved against the storage root instead.
            if (isTopLevelEntry(entryName)) {
                File apkDesFile = new File(context.getTarget(), entryName);
                ensureInsideDirectory(new File(context.getTarget()), apkDesFile, entryName);
                extractFile(detector, context, zipFile, item, entryName, apkDesFile);
            } else {
                // The entry name is appended as it stands, so Android/data/pkg/files/a.dat maps
                // straight to that folder on shared storage.
                String path = PathUtil.getStorageRoot(appContext) + File.separator + item.getFileName();
                File storageRoot = new File(String.valueOf(PathUtil.getStorageRoot(appContext)));
                File desFile = new File(path);
                ensureInsideDirectory(storageRoot, desFile, entryName);
                if (needsPathConversion(appContext, desFile.getAbsolutePath())) {
                    // 需要变更存储目录
                    Logger.i(TAG, "need to convert des " + desFile.getAbsolutePath());
                    Pair<File, String> converResult = convertToObbPath(desFile.getAbsolutePath());
                    // An entry with no package segment after Android/data/ cannot be converted and
                    // is skipped, with no write and no progress.
                    if (converResult == null) {
                        continue;
                    }
                    desFile = converResult.first;
                    ensureInsideDirectory(storageRoot, desFile, entryName);
                    Logger.i(TAG, "converted des " + desFile.getAbsolutePath());
                    // Only the first converted entry sets this path, so the final permission pass
                    // covers a single package's hlxandroiddata folder.
                    if (authRwPermissionPath == null) {
                        authRwPermissionPath = new File(obbRootPath, converResult.second + File.separator + "hlxandroiddata")
                                .getAbsolutePath();
                    }
                } else {
                    Logger.i(TAG, "not need to convert des " + desFile.getAbsolutePath());
                }

                // Chooses DocumentFile on API 30 to 32 for Android/data destinations, and for
                // Android/obb destinations without direct read and write access; everything else
                // is written through java.io.
                if (shouldUseDocumentFile(appContext, desFile.getAbsolutePath())) {
                    // 写入obb data失败, 需要找document下面的dir创建
                    Logger.i(TAG, "use document file unpack");
                    extractToDocumentFile(appContext, fileDocumentMap, detector, context, zipFile, item, entryName, desFile);
                } else {
                    Logger.i(TAG, "use saf unpack");
                    extractFile(detector, context, zipFile, item, entryName, desFile);
                }
            }
        }
        // Runs after every entry is written, so the recursive pass reaches everything just
        // created.
        if (StringUtils.isNotEmpty(authRwPermissionPath)) {
            // 开放变更后目录的读写权限
            grantPermissionsRecursive(authRwPermissionPath);
        }
    }

    /**
     * Finds or creates each folder from the obb or data root down to the entry's parent (or down
     * to the entry itself for a directory), then finds or creates the file and streams the bytes
     * into it. Throws FileNotFoundException when a folder or the file cannot be obtained.
     */
    private void extractToDocumentFile(Context appContext,
                                       LruCache<String, DocumentFile> fileDocumentMap,
                                       DecompressListener detector,
                                       FileProgressInfo context,
                                       ZipFile zipFile,
                                       FileHeader item,
                                       String entryName,
                                       File desFile) throws IOException {

        boolean succ = true;
        Uri rootDocumentUri = getDocumentTreeUri(desFile.getAbsolutePath());
        File needCreateDirFile;
        if (item.isDirectory()) {
            needCreateDirFile = new File(desFile.getAbsolutePath());
        } else {
            needCreateDirFile = desFile.getParentFile();
        }
        String needCreateDirFilePath = needCreateDirFile.getAbsolutePath();
        // 从缓存中取路径对应的documentFile
        DocumentFile targetParentDocumentFile = fileDocumentMap.get(needCreateDirFilePath);
        if (targetParentDocumentFile == null) {
            // 沿着路径由父及子创建dir
            StringBuilder stringBuilder = new StringBuilder();
            String subPath;
            // e.g. <obb root>/pkg/hlxandroiddata/files leaves /pkg/hlxandroiddata/files, which
            // splits into an empty first item (skipped), then pkg, hlxandroiddata and files,
            // walked one level at a time.
            if (needCreateDirFilePath.startsWith(obbRootPath)) {
                subPath = needCreateDirFilePath.replaceFirst(obbRootPath, "");
                stringBuilder.append(obbRootPath);
            } else {
                subPath = needCreateDirFilePath.replaceFirst(dataRootPath, "");
                stringBuilder.append(dataRootPath);
            }

            DocumentFile rootDocumentFile = DocumentFile.fromTreeUri(appContext, rootDocumentUri);
            String[] splitPaths = subPath.split(File.separator);
            for (int i = 0; i < splitPaths.length; i++) {
                String dirName = splitPaths[i];
                if (StringUtils.isEmpty(dirName)) {
                    continue;
                }
                // from cache find document
                DocumentFile findDocumentFile = fileDocumentMap.get(new File(stringBuilder.toString(), dirName).getAbsolutePath());
                if (findDocumentFile == null) {
                    findDocumentFile = rootDocumentFile.findFile(dirName);
                }
                if (findDocumentFile != null && findDocumentFile.exists()) {
                    rootDocumentFile = findDocumentFile;
                } else {
                    // create document dir
                    DocumentFile createFile = rootDocumentFile.createDirectory(dirName);
                    rootDocumentFile = createFile;
                }

                // Stops at the first level that neither exists nor could be created; succ set to
                // false makes the method throw below.
                if (!(rootDocumentFile != null && rootDocumentFile.exists())) {
                    succ = false;
                    break;
                } else {
                    stringBuilder.append(File.separator).append(dirName);
                    // Each level is cached under its accumulated path, so the last level also
                    // caches the full parent path checked at the top.
                    if (fileDocumentMap.get(stringBuilder.toString()) == null) {
                        fileDocumentMap.put(stringBuilder.toString(), rootDocumentFile);
                    }
                }
            }
            targetParentDocumentFile = rootDocumentFile;
        }
        DocumentFile targetDocumentFile = null;
        if (!item.isDirectory()) {
            if (targetParentDocumentFile != null) {
                // 文件类型
                try {
                    // 从cache里找为空, 而实际上是存在时，使用拼接的Uri构造documentFile可能是存在的，否则就需要create文件
                    targetDocumentFile = DocumentFile.fromSingleUri(appContext,
                            Uri.parse(targetParentDocumentFile.getUri().toString() + "%2F" + desFile.getName()));
                } catch (Exception e) {
                }
                if (targetDocumentFile == null || !targetDocumentFile.exists()) {
                    // 新建文件
                    targetDocumentFile = targetParentDocumentFile.createFile("*/*", desFile.getName());
                }
                if (succ && (targetDocumentFile != null && targetDocumentFile.exists())) {
                    succ = true;
                } else {
                    succ = false;
                }
            }
        }
        if (!succ) {
            throw new FileNotFoundException("zip data make dir or create file failed, file " + desFile.getAbsolutePath());
        }
        if (!item.isDirectory()) {
            InputStream in = zipFile.getInputStream(item);
            OutputStream out = null;
            try {
                // store to document file
                out = new BufferedOutputStream(
                        appContext.getContentResolver().openOutputStream(targetDocumentFile.getUri(), "wt"));

                int singleTimeKB = 32 * 1024;
                byte[] buffer = new byte[singleTimeKB];

                int bufferSize;
                long readSize = 0;
                long size = item.getUncompressedSize();
                // Copies in 32 KiB chunks; each chunk advances context's running total before the
                // callback, which the proxy turns into overall progress.
                while ((bufferSize = in.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, bufferSize);
                    readSize += bufferSize;
                    context.increase(bufferSize);
                    detector.onProgressUpdate(entryName, bufferSize, readSize, size);
                }

                out.flush();
                out.close();
                in.close();
            } finally {
                if (out != null) {
                    IoUtils.closeQuietly(out);
                }
                IoUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Seeds an LRU map of at most 100 entries with the SAF tree documents for Android/obb and
     * Android/data, keyed by absolute path; extractToDocumentFile adds each folder it resolves
     * under the same scheme.
     */
    private LruCache<String, DocumentFile> createDocumentCache(Context appContext) {
        LruCache<String, DocumentFile> fileDocumentMap = new LruCache<>(100);
        DocumentFile obbRootDocumentFile = DocumentFile.fromTreeUri(appContext,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb"));
        DocumentFile dataRootDocumentFile = DocumentFile.fromTreeUri(appContext,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
        fileDocumentMap.put(obbRootPath, obbRootDocumentFile);
        fileDocumentMap.put(dataRootPath, dataRootDocumentFile);
        return fileDocumentMap;
    }

    /**
     * True only on API 30 to 32: for every Android/data destination, and for Android/obb
     * destinations when the obb folder is not both readable and writable through java.io.
     */
    private boolean shouldUseDocumentFile(Context appContext, String desFilePath) {
        if (!AndroidVersion.isAtLeastApi33()
                && AndroidVersion.isAtLeastApi30()) {
            if (desFilePath.startsWith(obbRootPath)) {
                File obbDirFile = new File(obbRootPath);
                if (!obbDirFile.canRead() || !obbDirFile.canWrite()) {
                    // 无读写权限
                    return true;
                }
            } else if (desFilePath.startsWith(dataRootPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On API 33 and above, any path containing Android/data converts; on API 30 to 32, only when
     * the SAF tree for Android/data lacks read or write; below 30 it never does.
     */
    private boolean needsPathConversion(Context appContext, String desFilePath) {
        if (desFilePath.contains(dataRootPath)) {
            if (AndroidVersion.isAtLeastApi33()) {
                return true;
            } else {
                DocumentFile documentFile = DocumentFile.fromTreeUri(appContext,
                        Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
                if (AndroidVersion.isAtLeastApi30()) {
                    // data目录没有SAF读写权限时需要转换
                    return !documentFile.canWrite() || !documentFile.canRead();
                }
            }
        }
        return false;
    }

    /**
     * e.g. <root>/Android/data/pkg/files/a.dat gives tempSplit Android, data, pkg, files, a.dat,
     * so pkg is the package and the new file is <root>/Android/obb/pkg/hlxandroiddata/files/a.dat.
     * Returns null when fewer than three segments follow from Android/data/.
     */
    private Pair<File, String> convertToObbPath(String desFilePath) {
        Pair<File, String> converResult = null;
        int index = desFilePath.indexOf("Android/data/");
        if (index >= 0) {
            String tmpPath = desFilePath.substring(index);
            String[] tempSplit = tmpPath.split(File.separator);
            // Android/data/{package}包名
            if (StringUtils.size(tempSplit) >= 3) {
                String appPackName = tempSplit[2];
                String newDesPath = desFilePath.replaceFirst("/Android/data/" + appPackName, "/Android/obb/" + appPackName + File.separator + "hlxandroiddata");
                converResult = new Pair<>(new File(newDesPath), appPackName);
            }
        }
        return converResult;
    }

    /**
     * An existing directory entry is a no-op, and a new directory is created with its parents and
     * then returns. A file is created if missing, then overwritten because FileOutputStream
     * truncates. A failed mkdirs, mkdir or createNewFile ends in FileNotFoundException.
     */
    private void extractFile(DecompressListener detector, FileProgressInfo context, ZipFile zipFile, FileHeader item, String entryName, File desFile) throws IOException {
        boolean succ = true;
        if (!desFile.exists()) {
            // 创建父目录
            File fileParentDir = desFile.getParentFile();
            if (!fileParentDir.exists()) {
                succ = fileParentDir.mkdirs();
            }
            if (item.isDirectory()) {
                if (succ && desFile.mkdir()) {
                    succ = true;
                } else {
                    succ = false;
                }
                if (succ) {
                    return;
                }
            } else {
                if (succ && desFile.createNewFile()) {
                    succ = true;
                } else {
                    succ = false;
                }
            }
        } else {
            if (item.isDirectory()) {
                return;
            }
        }

        if (!succ) {
            throw new FileNotFoundException("zip data make dir or create file failed, file " + desFile);
        }

        InputStream in = zipFile.getInputStream(item);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(desFile));

            int singleTimeKB = 32 * 1024;
            byte[] buffer = new byte[singleTimeKB];

            int bufferSize;
            long readSize = 0;
            long size = item.getUncompressedSize();
            while ((bufferSize = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, bufferSize);
                readSize += bufferSize;
                context.increase(bufferSize);
                detector.onProgressUpdate(entryName, bufferSize, readSize, size);
            }

            out.flush();
            out.close();
            in.close();
        } finally {
            if (out != null) {
                IoUtils.closeQuietly(out);
            }
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Returns null for a path under neither root.
     */
    private Uri getDocumentTreeUri(String dir) {
        Uri rootDocumentUri = null;
        if (dir.startsWith(obbRootPath)) {
            rootDocumentUri =
                    Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
        } else if (dir.startsWith(dataRootPath)) {
            rootDocumentUri =
                    Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        }
        return rootDocumentUri;
    }

    /**
     * Grants read, write and execute to all users (ownerOnly false) on the path and, depth first,
     * on every descendant; the boolean results are not checked, so a refused change does not stop
     * the walk.
     */
    private void grantPermissionsRecursive(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.setReadable(true, false);
            file.setWritable(true, false);
            file.setExecutable(true, false);
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                for (int i = 0; i < StringUtils.size(childFiles); i++) {
                    grantPermissionsRecursive(childFiles[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. and symlinks first. The trailing separator on prefix keeps /t2/x
     * from counting as inside /t, while the directory itself is allowed; e.g. dir /t with entry
     * ../x gives /x and throws.
     */
    private static void ensureInsideDirectory(File dir, File file, String entryName) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
            throw new IOException("zip entry is outside of the target dir: " + entryName);
        }
    }

    private boolean isTopLevelEntry(String entyName) {
        // Directory entries such as obb/ contain the separator, so they are never top level.
        return !StringUtils.isEmpty(entyName) && !entyName.contains(File.separator);
    }
}
