/*
 * Unpacks a zip archive for a FileProgressInfo task using zip4j. It first deletes and recreates
 * the task's target directory, adds up the uncompressed sizes of all entries and checks them
 * against free space, then extracts the entries one by one. Root-level .apk entries are written
 * into the target directory as app.apk. Every other entry is resolved against the storage root and
 * may be redirected from Android/data to Android/obb. It is then written either with java.io or
 * with DocumentFile trees. Progress moves through context.increase and a wrapping listener, and
 * the redirected tree gets open permissions at the end.
 */
package com.welvavan.compressor.utils.zip;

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

public class ZipFileDecompressor2 implements Decompressor {
    private static final String TAG = "ZipFileDecompressor";

    /**
     * Replaced on every decompressArchive call and used only during that call, so two calls
     * running at once on one instance would overwrite each other's wrapper.
     */
    private DecompressListener progressCallback;
    /**
     * Computed once when the instance is built; obbDirPath and dataDirPath are the absolute
     * prefixes that every obb/data check in this class compares against.
     */
    String obbDirPath = new File(PathUtil.getStorageRoot(AppConfig.getInstance().getAppContext()), "Android/obb").getAbsolutePath();
    String dataDirPath = new File(PathUtil.getStorageRoot(AppConfig.getInstance().getAppContext()), "Android/data").getAbsolutePath();

    @Override
    public void decompress(@NonNull DecompressListener listener, TaskInfo taskInfo) {
        // The task must actually be a FileProgressInfo, otherwise this cast throws
        // ClassCastException before any work starts.
        decompressArchive(listener, (FileProgressInfo) taskInfo);
    }

    public void decompressArchive(@NonNull DecompressListener detector, FileProgressInfo context) {
        Preconditions.checkNotNull(detector);

        File target = new File(context.getTarget());
        if (target.exists()) {
            // Whatever was in the target before is removed completely, so the extraction never
            // mixes with old output; if the delete fails, nothing is extracted.
            if (!FileUtils.delete(target)) {// delete old files
                detector.onFailure(new DeleteFileException());
                return;
            }
        }
        if (!FileUtils.mkdirs(context.getTarget())) {// make dirs if need
            detector.onFailure(new MakeDirectoryException());
            return;
        }

        // The archive is opened here, but its headers are read only by getFileHeaders, which is
        // where a corrupt archive surfaces as a ZipException.
        ZipFile zipFile = new ZipFile(context.getFile());
        List<FileHeader> zipFileHeaders;
        long total = 0L;
        try {
            zipFileHeaders = zipFile.getFileHeaders();
            // Sums the declared uncompressed sizes, e.g. entries of 3 MB and 5 MB give a total of
            // 8 MB, which becomes the denominator for all progress reports.
            for (int i = 0; i < StringUtils.size(zipFileHeaders); i++) {
                FileHeader file = zipFileHeaders.get(i);
                total += file.getUncompressedSize();
            }

            // Set before the space check so the task carries its total even when the check fails.
            context.setTotal(total);

            long availableSpace = FileUtils.getAvailableSpace(context.getTarget());
            // Only the target's volume is checked, although non-apk entries are written under the
            // storage root; e.g. total 800 and available 500 reports a shortfall of 300.
            if (total > availableSpace) {
                IoUtils.closeQuietly(zipFile);
                detector.onFailure(new NoAvailableDiskSpaceException(total - availableSpace));
                return;
            }
        } catch (ZipException e) {
            IoUtils.closeQuietly(zipFile);
            detector.onFailure(e);
            return;
        }

        // delegate DecompressListener to outside detector
        progressCallback = new DecompressListener() {
            @Override
            public void onResult() {
                detector.onResult();
            }

            @Override
            public void onFailure(Throwable throwable) {
                detector.onFailure(throwable);
            }

            @Override
            public void onProgressUpdate(String entry, long count, long progress, long total) {
                detector.onProgressUpdate(entry, count, context.getProgress(), context.getTotal());
            }
        };

        try {
            // onResult fires only if every entry is extracted; any Throwable, including a
            // path-escape IOException, goes to onFailure, and the archive is closed either way.
            extractEntries(progressCallback, context, zipFile, zipFileHeaders);
            progressCallback.onResult();
        } catch (Throwable ignored) {
            progressCallback.onFailure(ignored);
        }finally {
            IoUtils.closeQuietly(zipFile);
        }
    }

    /**
     * Extracts all entries. An apk entry at the archive root goes to the target directory, every
     * other entry is unpacked relative to the storage root; entries under Android/data are
     * redirected to Android/obb/{package}/hlxandroiddata when that directory can't be written.
     *
     * @param detector the callback to use
     * @param context the context with the file and base folder
     * @param zipFile the Zip file to extract from
     * @param zipFileHeaders the headers of the Zip file
     * @throws IOException if accessing the file fails
     */
    private void extractEntries(DecompressListener detector, FileProgressInfo context, @NonNull ZipFile zipFile,
            List<FileHeader> zipFileHeaders) throws IOException {
        Preconditions.checkNotNull(zipFile);

        Context appContext = AppConfig.getInstance().getAppContext();

        // Filled in only by the first redirected entry, so the permission pass after the loop
        // covers that one package's hlxandroiddata tree.
        String authRwPermissionPath = null;

        // One cache serves every entry, so sibling files reuse DocumentFile directories resolved
        // for earlier entries instead of walking the tree again.
        LruCache<String, DocumentFile> fileDocumentMap = createDocumentFileMap(appContext);
        for (int i = 0; i < StringUtils.size(zipFileHeaders); i++) {
            FileHeader fileHeader = zipFileHeaders.get(i);
            String entryName = fileHeader.getFileName();
            Logger.d(TAG, "entry name " + entryName);
            // A root-level apk bypasses all storage-root logic and always lands at target/app.apk,
            // whatever its name in the archive.
            if (isApkEntry(entryName)) {
                // Apk entry, special handling
                File apkDesFile = new File(context.getTarget(), ZipPaths.APK_NAME);
                extractToFile(detector, context, zipFile, fileHeader, entryName, apkDesFile);
                continue;
            }
            String storageRoot = PathUtil.getStorageRoot(appContext);
            // Entry names are appended to the root as they stand, e.g. root /storage/emulated/0
            // and entry Android/data/com.x/a.bin give
            // /storage/emulated/0/Android/data/com.x/a.bin.
            String path = storageRoot + File.separator + fileHeader.getFileName();
            File desFile = new File(path);
            // Entries that use .. to escape the storage root throw, which aborts the whole
            // extraction rather than skipping the entry.
            if (!isInsideDirectory(new File(storageRoot), desFile)) {
                throw new IOException("zip entry is outside of the storage root, entry " + entryName);
            }
            // check whether a path under Android/data has to be redirected
            if (needsPathConversion(appContext, desFile.getAbsolutePath())) {
                // convert Android/data/{app} to Android/obb/{app}/hlxandroiddata
                Logger.i(TAG, "need to convert des " + desFile.getAbsolutePath());
                Pair<File, String> convertResult = convertToObbPath(desFile.getAbsolutePath());
                if (convertResult == null) {// convert failed
                    // When no package segment can be found, the entry is skipped without an error;
                    // its bytes never reach context.increase, so the final progress stays below
                    // the total.
                    continue;
                } else {
                    desFile = convertResult.first;
                    Logger.i(TAG, "converted des " + desFile.getAbsolutePath());
                    if (authRwPermissionPath == null) {
                        authRwPermissionPath = new File(obbDirPath,
                                convertResult.second + File.separator + "hlxandroiddata").getAbsolutePath();
                    }
                }
            } else {
                Logger.i(TAG, "not need to convert des " + desFile.getAbsolutePath());
            }

            // Decided after any redirection, so a path rewritten into Android/obb can still go
            // through DocumentFile when obb is not directly writable.
            if (shouldUseDocumentFile(appContext, desFile.getAbsolutePath())) {
                Logger.i(TAG, "use document file unpack");
                extractDocumentEntry(appContext, fileDocumentMap, detector, context, zipFile, fileHeader, entryName,
                        desFile);
            } else {
                Logger.i(TAG, "use saf unpack");
                extractToFile(detector, context, zipFile, fileHeader, entryName, desFile);
            }
        }
        if (StringUtils.isNotEmpty(authRwPermissionPath)) {
            // recursive set permission
            Logger.i(TAG, "authRwPermissionPath " + authRwPermissionPath);
            setPermissionsRecursive(authRwPermissionPath);
        }
    }

    /**
     * Walks or creates the directory chain under the obb or data tree with DocumentFile, caching
     * each level by absolute path, then creates the file and streams the entry into it through the
     * ContentResolver.
     */
    private void extractDocumentEntry(Context appContext, LruCache<String, DocumentFile> fileDocumentMap,
            DecompressListener detector, FileProgressInfo context, ZipFile zipFile, FileHeader fileHeader, String entryName,
            File desFile) throws IOException {
        // 1. make dirs
        boolean succ = true;
        // Not null in practice, because shouldUseDocumentFile only selects this method for paths
        // starting with the obb or data prefix.
        Uri rootDocumentUri = getRootTreeUri(desFile.getAbsolutePath());
        File needCreateDirFile;
        // A directory entry needs its own path created; a file entry needs only its parent.
        if (fileHeader.isDirectory()) {
            needCreateDirFile = new File(desFile.getAbsolutePath());
        } else {
            needCreateDirFile = desFile.getParentFile();
        }
        String needCreateDirFilePath = needCreateDirFile.getAbsolutePath();

        // A cache hit on the full directory path skips the whole walk below.
        DocumentFile targetParentDocumentFile = fileDocumentMap.get(needCreateDirFilePath);
        if (targetParentDocumentFile == null) {
            StringBuilder stringBuilder = new StringBuilder();
            String subPath;
            // Turns the absolute directory into segments relative to the tree root, e.g.
            // .../Android/obb/com.x/hlxandroiddata/files becomes /com.x/hlxandroiddata/files; the
            // leading empty segment is skipped below.
            if (needCreateDirFilePath.startsWith(obbDirPath)) {
                subPath = needCreateDirFilePath.replaceFirst(obbDirPath, "");
                stringBuilder.append(obbDirPath);
            } else {
                subPath = needCreateDirFilePath.replaceFirst(dataDirPath, "");
                stringBuilder.append(dataDirPath);
            }
            DocumentFile rootDocumentFile = DocumentFile.fromTreeUri(appContext, rootDocumentUri);
            String[] splitPaths = subPath.split(File.separator);
            for (int i = 0; i < splitPaths.length; i++) {
                String dirName = splitPaths[i];
                if (!StringUtils.isEmpty(dirName)) {
                    // Each level is looked up first in the cache, then by findFile under the
                    // current parent, and is created only if neither finds an existing document.
                    DocumentFile findDocumentFile = fileDocumentMap.get(
                            new File(stringBuilder.toString(), dirName).getAbsolutePath());
                    if (findDocumentFile == null) {
                        findDocumentFile = rootDocumentFile.findFile(dirName);
                    }
                    if (findDocumentFile == null || !findDocumentFile.exists()) {
                        rootDocumentFile = rootDocumentFile.createDirectory(dirName);
                    } else {
                        rootDocumentFile = findDocumentFile;
                    }
                    // Each level that exists is cached under its absolute path for later entries;
                    // a level that cannot be found or created ends the walk with succ false.
                    if (rootDocumentFile != null && rootDocumentFile.exists()) {
                        stringBuilder.append(File.separator).append(dirName);
                        if (fileDocumentMap.get(stringBuilder.toString()) == null) {
                            fileDocumentMap.put(stringBuilder.toString(), rootDocumentFile);
                        }
                    } else {
                        succ = false;
                        break;
                    }
                }
            }
            // After a failed walk this can be null, which skips file creation and leads to the
            // FileNotFoundException below.
            targetParentDocumentFile = rootDocumentFile;
        }

        // 2. create file
        DocumentFile targetDocumentFile = null;
        if (!fileHeader.isDirectory() && targetParentDocumentFile != null) {
            try {
                // Tries to reuse an existing document by building its URI from the parent URI plus
                // an encoded separator and the file name; any exception here just falls through to
                // createFile.
                targetDocumentFile = DocumentFile.fromSingleUri(appContext, Uri
                        .parse(targetParentDocumentFile.getUri().toString() + Uri.encode(File.separator) + desFile.getName()));
            } catch (Exception ignore) {
            }
            if (targetDocumentFile == null || !targetDocumentFile.exists()) {
                targetDocumentFile = targetParentDocumentFile.createFile("*/*", desFile.getName());
            }
            succ = succ && targetDocumentFile != null && targetDocumentFile.exists();
        }
        // Directory entries finish here once their directory chain exists.
        if (!succ) {
            throw new FileNotFoundException(
                    "zip data make dir or create file failed, file " + desFile.getAbsolutePath());
        }

        if (!fileHeader.isDirectory()) {
            InputStream in = zipFile.getInputStream(fileHeader);
            OutputStream out = null;
            try {
                // Mode wt truncates an existing document, so a reused file is fully overwritten
                // rather than appended to.
                out = new BufferedOutputStream(
                        appContext.getContentResolver().openOutputStream(targetDocumentFile.getUri(), "wt"));

                // Each 32 KiB chunk advances the task-wide progress and reports the bytes read so
                // far against this entry's own size.
                byte[] buffer = new byte[32 * 1024];
                int bufferSize;

                long readSize = 0L;
                final long size = fileHeader.getUncompressedSize();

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
     * Holds up to 100 path-to-DocumentFile entries, seeded with the obb and data tree roots so a
     * directory path equal to a root resolves at once.
     */
    private LruCache<String, DocumentFile> createDocumentFileMap(Context appContext) {
        LruCache<String, DocumentFile> fileDocumentMap = new LruCache<>(100);
        DocumentFile obbRootDocumentFile = DocumentFile.fromTreeUri(appContext,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb"));
        DocumentFile dataRootDocumentFile = DocumentFile.fromTreeUri(appContext,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
        fileDocumentMap.put(obbDirPath, obbRootDocumentFile);
        fileDocumentMap.put(dataDirPath, dataRootDocumentFile);
        return fileDocumentMap;
    }

    private boolean shouldUseDocumentFile(Context appContext, String desFilePath) {
        boolean useDocumentFile = false;
        // on api [30, 33) use document file if:
        // 1. desFilePath is under obb and obb can't be read or written directly
        // 2. desFilePath is under data
        if (!AndroidVersion.isAtLeastApi33() && AndroidVersion.isAtLeastApi30()) {
            if (desFilePath.startsWith(obbDirPath)) {
                File obbDirFile = new File(obbDirPath);// Android/obb
                // Direct file access to obb is used whenever the obb directory is both readable
                // and writable.
                if (obbDirFile.canRead() && obbDirFile.canWrite()) {
                    useDocumentFile = false;
                } else {
                    useDocumentFile = true;
                }
            } else if (desFilePath.startsWith(dataDirPath)) {
                useDocumentFile = true;// always true
            }
        } else {
            useDocumentFile = false;
        }
        return useDocumentFile;
    }

    private boolean needsPathConversion(Context appContext, String desFilePath) {
        // Matches data paths anywhere in the string, unlike the startsWith checks used to pick the
        // writing method.
        if (desFilePath.contains(dataDirPath)) {
            // On API 33 and above, data paths are always redirected to obb.
            if (AndroidVersion.isAtLeastApi33()) {// >= 13
                return true;
            }
            DocumentFile documentFile = DocumentFile.fromTreeUri(appContext,
                    Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
            // On API 30 to 32, redirection happens only when the granted data tree cannot be both
            // read and written; below API 30 it never happens.
            return AndroidVersion.isAtLeastApi30() && (!documentFile.canWrite() || !documentFile.canRead());
        }
        return false;
    }

    /**
     * Example: /storage/emulated/0/Android/data/com.x/files/a.bin splits into Android, data, com.x
     * and so on, giving /storage/emulated/0/Android/obb/com.x/hlxandroiddata/files/a.bin paired
     * with com.x; the result is null without a package segment.
     */
    private Pair<File, String> convertToObbPath(String desFilePath) {
        Pair<File, String> pair = null;
        int dataIndex = desFilePath.indexOf("Android/data/");
        if (dataIndex >= 0) {
            String tempSplit = desFilePath.substring(dataIndex);
            String[] items = tempSplit.split(File.separator);// Android/data/appPackName
            if (StringUtils.size(items) >= 3) {
                String appPackName = items[2];
                String newDesPath = desFilePath.replaceFirst(
                        File.separator + "Android" + File.separator + "data" + File.separator + appPackName,
                        File.separator + "Android" + File.separator + "obb" + File.separator + appPackName
                                + File.separator + "hlxandroiddata");
                pair = new Pair<>(new File(newDesPath), appPackName);
            }
        }
        return pair;
    }

    /**
     * Creates any missing parent directories and the file itself; an existing directory ends the
     * call, while an existing file is truncated and rewritten by FileOutputStream.
     */
    private void extractToFile(DecompressListener detector, FileProgressInfo context, ZipFile zipFile,
            FileHeader fileHeader, String entryName, File desFile) throws IOException {
        boolean succ = true;
        if (!desFile.exists()) {
            File fileParentDir = desFile.getParentFile();
            if (!fileParentDir.exists()) {
                succ = fileParentDir.mkdirs();
            }
            if (fileHeader.isDirectory()) {
                // If mkdir fails, the method falls through to the FileNotFoundException instead of
                // returning.
                succ = succ && desFile.mkdir();
                if (succ) {
                    return;
                }
            } else {
                succ = succ && desFile.createNewFile();
            }
        } else if (fileHeader.isDirectory()) {
            return;
        }

        if (!succ) {
            throw new FileNotFoundException("zip data make dir or create file failed, file " + desFile);
        }
        InputStream in = zipFile.getInputStream(fileHeader);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(desFile));
            byte[] buffer = new byte[32 * 1024];
            int bufferSize;

            long readSize = 0L;
            final long size = fileHeader.getUncompressedSize();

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
     * Maps a path to the matching storage tree URI by prefix, or null when it lies under neither
     * obb nor data.
     */
    private Uri getRootTreeUri(String dir) {
        if (dir.startsWith(obbDirPath)) {
            return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
        } else if (dir.startsWith(dataDirPath)) {
            return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        }
        return null;
    }

    /**
     * Grants read, write and execute to all users on the path and everything below it, depth
     * first; the results of the setters are not checked, so failures pass silently.
     */
    private void setPermissionsRecursive(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.setReadable(true, false);
            file.setWritable(true, false);
            file.setExecutable(true, false);

            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                for (int i = 0; i < StringUtils.size(childFiles); i++) {
                    File childFile = childFiles[i];
                    setPermissionsRecursive(childFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. and symlinks, and the trailing-separator prefix keeps /sdcard2/x
     * from passing as inside /sdcard; e.g. /sdcard/../etc/x becomes /etc/x and is rejected.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(basePrefix);
    }

    /**
     * For example, game.apk matches, but lib/game.apk (contains a slash) and game.zip (wrong
     * extension) do not.
     */
    private boolean isApkEntry(String entryName) {
        return !StringUtils.isEmpty(entryName) && !entryName.contains("/") && entryName.endsWith(
                ".apk");
    }
}
