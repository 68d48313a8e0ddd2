/*
 * Writes the archive's payload entries to shared storage once the wrapped info stage has
 * succeeded. It goes through the archive entries, keeps those whose name starts with the info
 * text's internalPath, and places each one under the sdcard root plus sdcardPath. Some
 * Android/data destinations are moved to Android/obb/<pkg>/hlxandroiddata. Paths under obb or data
 * that plain File access cannot reach are written through Storage Access Framework document trees,
 * and resolved folders are kept in a per-pass cache. Each chunk is passed to HpkEncode before it
 * is written, and progress is reported per chunk.
 */
package com.welvavan.compressor.utils.apk;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import com.welvavan.compressor.utils.DecompressListener;
import com.welvavan.compressor.utils.Decompressor;
import com.welvavan.compressor.utils.TaskInfo;
import com.welvavan.compressor.zlib.HpkArchive;
import com.welvavan.compressor.zlib.HpkEncode;
import com.welvavan.compressor.zlib.HpkEntry;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Callers must pass an HpkTaskContext whose archive is already open, because decompress casts
 * taskInfo and extractEntries reads getHpkFile.
 */
class HpkDataDecompressor implements Decompressor
{

    private static final String TAG = "HpkDataDecompressor";

    /**
     * Inner stage that runs first. Its success alone starts extractEntries, and it is expected to
     * have filled the context's info text by then.
     */
    private final Decompressor mInputDecompressor;

    /**
     * Absolute paths of the sdcard root's Android/obb and Android/data folders, computed once per
     * instance. The obb and data tests in this class match against these strings by prefix, except
     * needsDataDocumentAccess, which uses contains.
     */
    String obbDirPath = new File(PathUtil.getSdcardRoot(AppConfig.getInstance().getAppContext()),
            "Android/obb").getAbsolutePath();
    String dataDirPath = new File(PathUtil.getSdcardRoot(AppConfig.getInstance().getAppContext()),
            "Android/data").getAbsolutePath();

    public HpkDataDecompressor(Decompressor decompressor)
    {
        this.mInputDecompressor = decompressor;
    }

    @Override
    public void decompress(DecompressListener detector, TaskInfo taskInfo)
    {
        HpkTaskContext context = (HpkTaskContext) taskInfo;
        decompressInput(detector, context);
    }

    /**
     * Wraps the listener so only the inner stage's success starts extraction. Failures and
     * progress from the inner stage pass through unchanged, and detector.onResult fires only after
     * every entry is written.
     */
    public void decompressInput(final DecompressListener detector,
            final HpkTaskContext context)
    {
        mInputDecompressor.decompress(new DecompressListener()
        {
            @Override
            public void onResult()
            {
                try
                {
                    extractEntries(detector, context);
                    detector.onResult();
                }
                catch (IOException e)
                {
                    // An IOException from any entry stops extraction at that entry, and files
                    // already written stay on disk.
                    detector.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                detector.onFailure(throwable);
            }

            @Override
            public void onProgressUpdate(String entry, long size, long progress, long total)
            {
                detector.onProgressUpdate(entry, size, progress, total);
            }
        }, context);
    }

    /**
     * Processes entries in archive order. authRwPermissionPath records the redirect folder of the
     * first redirected entry only, and after the loop that folder tree is opened to all users.
     */
    private void extractEntries(DecompressListener detector, HpkTaskContext context)
            throws IOException
    {
        Context appContext = AppConfig.getInstance().getAppContext();
        String authRwPermissionPath = null;
        // One cache serves the whole pass, so folders resolved for one entry are reused by later
        // entries.
        LruCache<String, DocumentFile> fileDocumentMap = createDocumentMap(appContext);
        File sdcardRootDir = new File(PathUtil.getSdcardRoot(appContext) + File.separator);
        HpkArchive hpkFile = context.getHpkFile();
        Enumeration<?> entries = hpkFile.entries();
        while (entries.hasMoreElements())
        {
            HpkEntry entry = (HpkEntry) entries.nextElement();
            String entryName = entry.getName();
            String internalPath = context.getInfoText().internalPath;
            String sdcardPath = context.getInfoText().sdcardPath;

            Logger.d(TAG, "entry name " + entryName + ", internalpath " + internalPath);

            // indexOf == 0 means the name starts with internalPath, and all other entries are
            // skipped. The full entry name, prefix included, is appended to the destination: with
            // sdcardPath "games" and entry "files/a.bin" the file lands at <sdcard
            // root>/games/files/a.bin.
            if (entryName.indexOf(internalPath) == 0)
            {
                String path = PathUtil.getSdcardRoot(appContext) + File.separator + sdcardPath + File.separator
                        + entry.getName();
                File desFile = new File(path);
                File baseDir = new File(PathUtil.getSdcardRoot(appContext) + File.separator + sdcardPath);
                // Canonical-path checks require the base folder to sit under the sdcard root and
                // the entry to sit under the base folder. An entry that climbs out with .. is
                // skipped rather than failing the task.
                if (!isInsideDir(sdcardRootDir, baseDir) || !isInsideDir(baseDir, desFile))
                {
                    Logger.d(TAG, "skip entry outside target dir " + entryName);
                    continue;
                }
                // A redirect happens when the path contains Android/data and either data access is
                // restricted on this OS version or the data tree grant lacks read or write.
                if (needsDataDocumentAccess(appContext, desFile.getAbsolutePath()))
                {
                    // 如果是Android/data目录, 考虑转化为Android/obb目录
                    // 转化为 /Android/obb/包名/hlxandroiddata
                    Pair<File, String> convertResult = convertToObbPath(desFile.getAbsolutePath());
                    if (convertResult == null)
                    {
                        // A path with no package segment after Android/data cannot be redirected
                        // and is skipped without a message.
                        continue;
                    }

                    desFile = convertResult.first;
                    // The redirected path is checked again because the rewrite changes the folder
                    // it points into.
                    if (!isInsideDir(sdcardRootDir, desFile))
                    {
                        Logger.d(TAG, "skip entry outside target dir " + entryName);
                        continue;
                    }
                    if (authRwPermissionPath == null)
                    {
                        authRwPermissionPath = new File(obbDirPath,
                                convertResult.second + File.separator + "hlxandroiddata")
                                        .getAbsolutePath();
                    }
                }

                // When the redirect came from restricted data access this returns false, so the
                // obb copy is written with plain File I/O. Otherwise document access is used only
                // if the obb folder is not readable and writable.
                if (needsDocumentAccess(appContext, desFile.getAbsolutePath()))
                {
                    // 如果是obb或者data目录, 则使用document方式写入
                    writeEntryWithDocument(appContext, fileDocumentMap, detector, context, hpkFile,
                            entry, entryName, desFile);
                }
                else
                {
                    // 写入到文件
                    writeEntryToFile(detector, context, hpkFile, entry, entryName, desFile);
                }
            }
        }

        // Runs only when at least one entry was redirected, and only for that first package's
        // folder.
        if (StringUtils.isNotEmpty(authRwPermissionPath))
        {
            makeAccessible(authRwPermissionPath);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The separator
     * suffix keeps sibling names from matching: base /a/b accepts /a/b and /a/b/c but rejects
     * /a/bc. getCanonicalPath may throw IOException, which aborts extraction.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Returns true only when document trees are supported and data access is not restricted. In
     * that case it is true for any path under Android/data, and for paths under Android/obb when
     * that folder fails canRead or canWrite. Everything else uses plain files.
     */
    private boolean needsDocumentAccess(Context appContext, String desFilePath)
    {
        if (AndroidVersion.isDataAccessRestricted() || !AndroidVersion.supportsDocumentTree())
        {
            return false;
        }

        if (desFilePath.startsWith(obbDirPath))
        {
            File obbDirFile = new File(obbDirPath);
            if (!obbDirFile.canRead() || !obbDirFile.canWrite())
            {
                return true;
            }
        }
        else if (desFilePath.startsWith(dataDirPath))
        {
            return true;
        }

        return false;
    }

    /**
     * Seeds the cache with the obb and data tree roots, keyed by absolute File paths so later
     * lookups can use those paths directly. With the default size of one per entry it holds at
     * most 100 folders, and an evicted folder is simply found again through findFile.
     */
    private LruCache<String, DocumentFile> createDocumentMap(Context appContext)
    {
        LruCache<String, DocumentFile> fileDocumentMap = new LruCache<>(100);
        DocumentFile obbRootDocumentFile = DocumentFile.fromTreeUri(appContext,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb"));
        DocumentFile dataRootDocumentFile = DocumentFile.fromTreeUri(appContext,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
        fileDocumentMap.put(obbDirPath, obbRootDocumentFile);
        fileDocumentMap.put(dataDirPath, dataRootDocumentFile);
        return fileDocumentMap;
    }

    /**
     * Resolves the target folder in the document tree one segment at a time, creating missing
     * folders on the way, then reuses or creates the file document and streams the entry into it.
     * Any failure to resolve or create throws FileNotFoundException.
     */
    private void writeEntryWithDocument(Context appContext,
            LruCache<String, DocumentFile> fileDocumentMap, DecompressListener detector,
            HpkTaskContext context, HpkArchive hpkFile, HpkEntry entry, String entryName,
            File desFile)
            throws IOException
    {
        Uri rootDocumentUri = getTreeUriForDir(desFile.getAbsolutePath());

        boolean succ = true;
        // 需要创建的目录
        File needCreateDirFile = null;
        // A directory entry needs the entry itself created, while a file entry needs its parent.
        if (entry.isDirectory())
        {
            needCreateDirFile = new File(desFile.getAbsolutePath());
        }
        else
        {
            needCreateDirFile = desFile.getParentFile();
        }

        String needCreateDirFilePath = needCreateDirFile.getAbsolutePath();

        DocumentFile targetParentDocumentFile = fileDocumentMap.get(needCreateDirFilePath);
        // On a cache miss the walk starts again at the tree root. The obb or data prefix is cut
        // off and the rest is split by separator, so <obb>/pkg/sub gives the segments pkg and sub.
        // Any path not under obb is treated as under data.
        if (targetParentDocumentFile == null)
        {
            StringBuilder stringBuilder = new StringBuilder();
            // Android/obb, android/data 都是从目录开始
            String subPath;
            if (needCreateDirFilePath.startsWith(obbDirPath))
            {
                subPath = needCreateDirFilePath.replaceFirst(obbDirPath, "");
                stringBuilder.append(obbDirPath);
            }
            else
            {
                subPath = needCreateDirFilePath.replaceFirst(dataDirPath, "");
                stringBuilder.append(dataDirPath);
            }
            DocumentFile rootDocumentFile = DocumentFile.fromTreeUri(appContext, rootDocumentUri);
            String[] splitPaths = subPath.split(File.separator);
            for (int i = 0; i < splitPaths.length; ++i)
            {
                String dirName = splitPaths[i];
                // Removing the prefix leaves a leading separator, which yields an empty first
                // segment that is skipped here.
                if (StringUtils.isEmpty(dirName))
                    continue;

                // 先从cache中找
                DocumentFile findDocumentFile = fileDocumentMap
                        .get(new File(stringBuilder.toString(), dirName).getAbsolutePath());
                // findFile lists the current folder's children, so it is tried only after the
                // cache misses.
                if (findDocumentFile == null)
                {
                    findDocumentFile = rootDocumentFile.findFile(dirName);
                }

                if (findDocumentFile != null && findDocumentFile.exists())
                {
                    rootDocumentFile = findDocumentFile;
                }
                else
                {
                    // createDirectory returns null on failure, and the check below turns that into
                    // succ = false.
                    rootDocumentFile = rootDocumentFile.createDirectory(dirName);
                }

                if (rootDocumentFile != null && rootDocumentFile.exists())
                {
                    // The key is built from the same accumulated path, so later entries in this
                    // folder hit the cache directly.
                    stringBuilder.append(File.separator).append(dirName);
                    if (fileDocumentMap.get(stringBuilder.toString()) == null)
                    {
                        fileDocumentMap.put(stringBuilder.toString(), rootDocumentFile);
                    }
                }
                else
                {
                    succ = false;
                    break;
                }
            }

            // After a failed walk this holds the segment that did not resolve, but succ is already
            // false and the method throws below.
            targetParentDocumentFile = rootDocumentFile;
        }

        DocumentFile targetDocumentFile = null;
        if (!entry.isDirectory() && targetParentDocumentFile != null)
        {
            try
            {
                // 看文件是否存在
                targetDocumentFile = DocumentFile.fromSingleUri(appContext,
                        Uri.parse(targetParentDocumentFile.getUri().toString() + "%2F"
                                + desFile.getName()));
            }
            catch (Exception e)
            {

            }
            if (targetDocumentFile == null || !targetDocumentFile.exists())
            {
                targetDocumentFile = targetParentDocumentFile.createFile("*/*", desFile.getName());
            }

            if (!succ || targetDocumentFile == null || !targetDocumentFile.exists())
            {
                succ = false;
            }
        }

        if (!succ)
        {
            throw new FileNotFoundException(
                    "hpk data make dir or create file failed, file " + desFile.getAbsolutePath());
        }

        if (!entry.isDirectory())
        {
            // 写入文件
            InputStream in = hpkFile.getInputStream(entry);
            OutputStream out = null;
            try
            {
                // Mode "wt" opens for writing with truncation, so an existing document is
                // overwritten, not appended to.
                out = new BufferedOutputStream(
                        appContext.getContentResolver().openOutputStream(targetDocumentFile.getUri(), "wt"));
                byte[] buffer = new byte[32768];
                long readSize = 0;
                long entrySize = entry.getSize();
                // bound is entrySize rounded down to a multiple of 4, for example 10 gives 8. It
                // is passed to HpkEncode with each chunk, together with the entry size and
                // readSize, which is the chunk's offset within the entry.
                long bound = entrySize - (entrySize % 4);
                long size = entry.getSize();

                int bufferSize;
                // read may return fewer than 32768 bytes, and only bufferSize bytes are processed
                // and written. A read of 0 also ends the loop.
                while ((bufferSize = in.read(buffer, 0, 32768)) > 0)
                {
                    HpkEncode.encode(buffer, bufferSize, 16384, readSize, entrySize, bound);
                    out.write(buffer, 0, bufferSize);
                    readSize += bufferSize;
                    // context.increase feeds the task-wide counter that the outer stage reports,
                    // while this listener call carries per-entry numbers.
                    context.increase(bufferSize);
                    detector.onProgressUpdate(entryName, bufferSize, readSize, size);
                }

                out.flush();
            }
            finally
            {
                // The nested finally closes the archive stream even if closing the output throws.
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                finally
                {
                    in.close();
                }
            }
        }
    }

    /**
     * Rewrites <root>/Android/data/<pkg>/rest to <root>/Android/obb/<pkg>/hlxandroiddata/rest and
     * returns that file with <pkg>. Splitting from the Android/data/ index gives Android, data,
     * pkg, so at least three parts are needed. For example,
     * .../Android/data/com.example/files/a.bin becomes
     * .../Android/obb/com.example/hlxandroiddata/files/a.bin with com.example.
     */
    private Pair<File, String> convertToObbPath(String desFilePath)
    {
        Pair<File, String> pair = null;
        int dataIndex = desFilePath.indexOf("Android/data/");
        if (dataIndex >= 0)
        {
            String[] tempSplit = desFilePath.substring(dataIndex).split(File.separator);
            if (StringUtils.size(tempSplit) >= 3)
            {
                String appPackName = tempSplit[2];
                String newDesPath = desFilePath.replaceFirst("/Android/data/" + appPackName,
                        "/Android/obb/" + appPackName + File.separator + "hlxandroiddata");
                pair = new Pair<>(new File(newDesPath), appPackName);
            }
        }

        return pair;
    }

    private boolean needsDataDocumentAccess(Context appContext, String desFilePath)
    {
        if (desFilePath.contains(dataDirPath))
        {
            if (AndroidVersion.isDataAccessRestricted())
            {
                return true;
            }

            DocumentFile documentFile = DocumentFile.fromTreeUri(appContext,
                    Uri.parse(
                            "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
            // The tree grant is checked only when document trees are supported; otherwise an
            // unrestricted data path needs no redirect.
            if (AndroidVersion.supportsDocumentTree())
            {
                if (!documentFile.canWrite() || !documentFile.canRead())
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Recursively grants read, write and execute to all users (ownerOnly false) on the path and
     * everything below it. The setters' return values are ignored, and a missing path does
     * nothing.
     */
    private void makeAccessible(String filePath)
    {
        File file = new File(filePath);
        if (file.exists())
        {
            file.setReadable(true, false);
            file.setWritable(true, false);
            file.setExecutable(true, false);
            if (file.isDirectory())
            {
                File[] childFiles = file.listFiles();
                for (int index = 0; index < StringUtils.size(childFiles); ++index)
                {
                    makeAccessible(childFiles[index].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Plain File counterpart of writeEntryWithDocument, using the same chunk loop. Missing parents
     * are made with mkdirs, and a directory entry returns once it exists or has been made. An
     * existing file is truncated by FileOutputStream and rewritten.
     */
    private void writeEntryToFile(DecompressListener detector, HpkTaskContext context,
            HpkArchive hpkFile, HpkEntry entry, String entryName, File desFile) throws IOException
    {
        boolean succ = true;
        if (!desFile.exists())
        {
            File fileParentDir = desFile.getParentFile();
            if (!fileParentDir.exists())
            {
                succ = fileParentDir.mkdirs();
            }
            if (entry.isDirectory())
            {
                succ = succ && desFile.mkdir();
                if (succ)
                {
                    return;
                }
            }
            else
            {
                succ = succ && desFile.createNewFile();
            }
        }
        else if (entry.isDirectory())
        {
            return;
        }

        // Reached with succ false when mkdirs, mkdir or createNewFile failed, including mkdir for
        // a directory entry.
        if (!succ)
        {
            throw new FileNotFoundException(
                    "hpk data make dir or create file failed, file " + desFile);
        }

        InputStream in = hpkFile.getInputStream(entry);
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(desFile));
            byte[] buffer = new byte[32768];
            long readSize = 0;
            long entrySize = entry.getSize();
            long bound = entrySize - (entrySize % 4);
            long size = entry.getSize();

            int bufferSize;
            while ((bufferSize = in.read(buffer, 0, 32768)) > 0)
            {
                HpkEncode.encode(buffer, bufferSize, 16384, readSize, entrySize, bound);
                out.write(buffer, 0, bufferSize);
                readSize += bufferSize;
                context.increase(bufferSize);
                detector.onProgressUpdate(entryName, bufferSize, readSize, size);
            }

            out.flush();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            finally
            {
                in.close();
            }
        }
    }

    /**
     * Chooses the obb or data tree root by path prefix, and returns null for any other path.
     */
    private Uri getTreeUriForDir(String dir)
    {
        if (dir.startsWith(obbDirPath))
        {
            return Uri.parse(
                    "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
        }
        else if (dir.startsWith(dataDirPath))
        {
            return Uri.parse(
                    "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        }

        return null;
    }
}
