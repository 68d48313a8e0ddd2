/*
 * Extracts ZIP and HPK archives into a directory and writes new archives derived from an existing
 * one, reporting progress, completion and failure through a DecompressListener instead of
 * throwing. Extraction streams each entry in 32 KiB chunks to a file under the target directory,
 * after checkEntryTarget confirms the entry's canonical path stays inside that directory.
 * replaceHpkEntry copies the source HPK byte by byte but splices in three places: it writes a new
 * entry through writeReplacedEntry, emits a central directory from buildCentralDirectory with
 * later offsets shifted, and patches the end-of-central-directory offset field. The writeUInt
 * helpers emit the little-endian integers those records need, and both extract methods call
 * CompressorLoader.loadCompressor first.
 */
package com.welvavan.compressor.utils;

import com.welvavan.CompressorLoader;
import com.welvavan.compressor.zlib.HpkArchive;
import com.welvavan.compressor.zlib.HpkEncode;
import com.welvavan.compressor.zlib.HpkEntry;
import com.welvavan.compressor.zlib.HpkOutputStream;
import com.welvavan.compressor.zlib.HpkZipEntry;
import com.welvavan.compressor.zlib.HpkZipFile;
import com.welvavan.framework.base.utils.CountingOutputStream;
import com.welvavan.framework.base.utils.IoUtils;
import com.welvavan.framework.base.utils.ZipEntryChecker;
import com.welvavan.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Stateless static helpers; the public methods return void and report IO failures through the
 * optional listener, so a caller without a listener cannot tell success from failure.
 */
public class ZipUtils {
    private static final String TAG = "Utils";
    /**
     * Written as both the version-made-by and the version-needed-to-extract field of every central
     * directory header; in ZIP terms 20 means format version 2.0.
     */
    private static final int ZIP_VERSION = 20;

    /**
     * 解压Zip文件
     *
     * @param zipFile     zip压缩包文件
     * @param resDirPath  解压的目标路径
     * @param outListener 进度及结果回调
     */
    public static void decompressZip(File zipFile, String resDirPath,
                                     DecompressListener outListener) {
        // Delegates with no encryptor, so entry bytes are written exactly as read from the
        // archive.
        decompressZip(zipFile, resDirPath, outListener, null);
    }

    /**
     * Extracts every entry of a standard ZIP into resDirPath. A directory-creation failure calls
     * onFailure once and returns; an entry resolving outside the target, or any other thrown
     * error, is logged and reported as onFailure wrapping the cause. Files already written before
     * a failure stay on disk. The optional encryptor is offered each entry and, for the ones it
     * selects, every chunk.
     */
    public static void decompressZip(File zipFile, String resDirPath,
                                     DecompressListener outListener, EntryEncryptor encryptor) {
        CompressorLoader.loadCompressor();
        File file = new File(resDirPath);
        // The target root is created up front; if it is absent and mkdirs fails, the archive is
        // never opened.
        if (!file.exists() && !file.mkdirs()) {
            if (outListener != null) {
                outListener.onFailure(new IOException("decompress file make dir failed 0"));
            }
            return;
        }

        ZipFile zipFileSys = null;
        try {
            zipFileSys = new ZipFile(zipFile);
            long entrySize = 0;

            // The sizing pass runs only when there is a listener, so entrySize stays 0 without
            // one; a fresh enumeration is then taken for the copy pass.
            if (outListener != null) {
                Enumeration zipPreSize = zipFileSys.entries();
                while (zipPreSize.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) zipPreSize.nextElement();
                    entrySize += zipEntry.getSize();
                }
            }

            Enumeration zipEnum = zipFileSys.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEnum.nextElement();
                // Entry names are appended to the target path as they stand, so names containing
                // '..' or absolute segments are caught by the check below, not here.
                String resFileName = resDirPath + File.separator + entry.getName();
                File desFile = new File(resFileName);
                // Throws if the canonical destination leaves the target root; the catch turns that
                // into onFailure and ends the whole extraction.
                checkEntryTarget(file, desFile);
                InputStream in = zipFileSys.getInputStream(entry);

                // An existing directory needs no work; an existing file falls through and is
                // truncated by FileOutputStream.
                if (desFile.exists()) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // existing files are overwritten
                } else {
                    // Parent directories are created first because a file entry such as
                    // 'a/b/c.txt' can come before any entry for 'a/b/'.
                    File parent = desFile.getParentFile();
                    if (!parent.exists()) {
                        if (!parent.mkdirs()) {
                            if (outListener != null) {
                                outListener.onFailure(new IOException("decompress file make dir failed 1"));
                            }
                            return;
                        }
                    }

                    if (entry.isDirectory()) {
                        if (!desFile.mkdir()) {
                            if (outListener != null) {
                                outListener.onFailure(new IOException("decompress file make dir failed 2"));
                            }
                            return;
                        }
                        continue;
                    } else {
                        if (!desFile.createNewFile()) {
                            if (outListener != null) {
                                outListener.onFailure(new IOException("decompress file make dir failed 3"));
                            }
                            return;
                        }
                    }
                }

                // Each file entry gets its own stream, buffer and readSize, so readSize counts
                // bytes within the current entry only.
                OutputStream out = new FileOutputStream(desFile);
                byte[] buffer = new byte[32 * 1024];
                int realLength;
                long readSize = 0;

                // Decided once per entry; encryptChunk then receives each chunk together with
                // readSize, the chunk's start offset inside the entry, before that chunk is
                // written to out.
                final boolean toEncrypt = encryptor != null && encryptor.shouldEncrypt(entry);

                while ((realLength = in.read(buffer)) > 0) {
                    if (toEncrypt) {
                        encryptor.encryptChunk(out, buffer, realLength, readSize, entry);
                    }
                    out.write(buffer, 0, realLength);
                    readSize += realLength;

                    // notify progress
                    if (outListener != null) {
                        // Reports the chunk length, the bytes of this entry read so far, and the
                        // archive-wide total from the sizing pass; the middle value restarts at 0
                        // for each entry.
                        outListener.onProgressUpdate(entry.getName(), realLength, readSize,
                                entrySize);
                    }
                }

                out.flush();
                out.close();
                in.close();
            }

            if (outListener != null) {
                outListener.onResult();
            }
        } catch (Throwable e) {
            // Catching Throwable means runtime errors raised by the encryptor or by listener
            // callbacks, including onResult, also end up as onFailure here.
            Logger.error(TAG, "decompress hpk", e);
            if (outListener != null) {
                outListener.onFailure(new Throwable("decompress file io ex", e));
            }
        } finally {
            // Runs on every exit, including the early returns from inside the loop.
            FileUtils.closeZipQuietly(zipFileSys);
        }
    }

    /**
     * 解压hpk压缩包
     *
     * @param zipFile     zip压缩包文件
     * @param resDirPath  解压的目标路径
     * @param outListener 进度及结果回调
     */
    public static void decompressHpk(File zipFile, String resDirPath,
                                     DecompressListener outListener) {
        // Same flow as decompressZip, but reads through HpkArchive and transforms every chunk of
        // every entry with HpkEncode.encode before writing; there is no encryptor hook, and output
        // goes through a BufferedOutputStream.
        CompressorLoader.loadCompressor();
        File file = new File(resDirPath);
        if (!file.exists() && !file.mkdirs()) {
            if (outListener != null) {
                outListener.onFailure(new IOException("decompress hpk make dir failed 0"));
            }
            return;
        }

        HpkArchive zipFileSys = null;
        try {
            zipFileSys = new HpkArchive(zipFile);
            long entrySize = 0;

            if (outListener != null) {
                Enumeration zipPreSize = zipFileSys.entries();
                while (zipPreSize.hasMoreElements()) {
                    HpkEntry zipEntry = (HpkEntry) zipPreSize.nextElement();
                    entrySize += zipEntry.getSize();
                }
            }

            Enumeration zipEnum = zipFileSys.entries();
            while (zipEnum.hasMoreElements()) {
                HpkEntry entry = (HpkEntry) zipEnum.nextElement();
                String resFileName = resDirPath + File.separator + entry.getName();
                File desFile = new File(resFileName);
                // Same containment check as in decompressZip; a failing entry aborts the remaining
                // extraction through the catch.
                checkEntryTarget(file, desFile);
                InputStream in = zipFileSys.getInputStream(entry);

                if (desFile.exists()) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // existing files are overwritten
                } else {
                    File parent = desFile.getParentFile();
                    if (!parent.exists()) {
                        if (!parent.mkdirs()) {
                            if (outListener != null) {
                                outListener.onFailure(new IOException("decompress hpk make dir failed 1"));
                            }
                            return;
                        }
                    }

                    if (entry.isDirectory()) {
                        if (!desFile.mkdir()) {
                            if (outListener != null) {
                                outListener.onFailure(new IOException("decompress hpk make dir failed 2"));
                            }
                            return;
                        }
                        continue;
                    } else {
                        if (!desFile.createNewFile()) {
                            if (outListener != null) {
                                outListener.onFailure(new IOException("decompress hpk make dir failed 3"));
                            }
                            return;
                        }
                    }
                }

                OutputStream out = new BufferedOutputStream(new FileOutputStream(desFile));
                int size;
                byte[] buffer = new byte[32 * 1024];
                long readSize = 0;

                // entryOffset marks where the current chunk begins within the entry, so encode
                // knows each chunk's position across successive 32 KiB reads.
                long entryOffset = 0;
                // offset and length for encryption
                long entryLength = entry.getSize();
                // Rounds the entry length down to a multiple of 4, e.g. a 10-byte entry gives
                // srcEnd 8 and a 4099-byte entry gives 4096.
                long srcEnd = entryLength - entryLength % 4; // length for encryption, 4-byte aligned

                // read can return fewer bytes than the buffer holds, so size, not buffer.length,
                // bounds both encode and the write; the loop ends on 0 or -1.
                while ((size = in.read(buffer, 0, buffer.length)) > 0) {
                    // process the chunk in place
                    HpkEncode.encode(buffer, size, 16 * 1024, entryOffset, entryLength, srcEnd);
                    // encode has already rewritten the buffer in place, so the transformed bytes
                    // are what reach the file; 16 * 1024 is passed as encode's third argument.
                    out.write(buffer, 0, size);

                    readSize += size;
                    entryOffset += size;

                    // notify progress
                    if (outListener != null) {
                        outListener.onProgressUpdate(entry.getName(), size, readSize, entrySize);
                    }
                }

                out.flush();
                out.close();
                in.close();
            }

            if (outListener != null) {
                outListener.onResult();
            }
        } catch (Throwable e) {
            Logger.error(TAG, "decompress hpk", e);
            if (outListener != null) {
                outListener.onFailure(new Throwable("decompress hpk io ex", e));
            }
        } finally {
            // Closes the archive on every exit path, including early returns.
            FileUtils.closeQuietly(zipFileSys);
        }
    }

    /**
     * 源zip中不存在该条目时，把文件写成目标zip中的一个新条目
     *
     * @param oFilePath         源文件
     * @param filePath          目标文件
     * @param entryName         条目名称
     * @param replaceFileStream 新增条目的文件
     * @param listener          进度回调
     */
    public static void addZipEntry(File oFilePath, String filePath, String entryName,
                                   File replaceFileStream, DecompressListener listener) {
        // Writes filePath as a new archive whose single entry is entryName holding the bytes of
        // replaceFileStream; no source entries are copied, and the source is only consulted to
        // refuse a name it already has. A non-null result from ZipEntryChecker.validateEntry on
        // the looked-up entry counts as present and aborts with onFailure.
        ZipFile srcFile = null;
        try {
            srcFile = new ZipFile(oFilePath);
            ZipEntry existZip = srcFile.getEntry(entryName);
            if (ZipEntryChecker.validateEntry(existZip) != null) {
                if (listener != null) {
                    listener.onFailure(new IOException("entry exist"));
                }
                return;
            }

            File desFile = new File(filePath);
            // An old file at filePath is deleted rather than appended to; if deletion fails the
            // method stops before creating anything.
            if (desFile.exists()) {
                if (!desFile.delete()) {
                    if (listener != null) {
                        listener.onFailure(new IOException("delete existed file failed"));
                    }
                    return;
                }
            }

            FileOutputStream fos = new FileOutputStream(desFile);
            ZipOutputStream zos = new ZipOutputStream(fos);

            // The entry handed to ZipOutputStream is whatever validateEntry returns for the new
            // name; with no method set, ZipOutputStream uses its default, DEFLATED.
            ZipEntry newEntry = ZipEntryChecker.validateEntry(new ZipEntry(entryName));
            zos.putNextEntry(newEntry);
            InputStream in = new FileInputStream(replaceFileStream);
            byte[] buffer = new byte[32 * 1024];
            int len = 0;
            long size = 0;
            // The progress total is the raw file length, so size equals total once the whole file
            // has been read.
            long total = replaceFileStream.length();
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
                size += len;
                if (listener != null) {
                    listener.onProgressUpdate(entryName, len, size, total);
                }
            }
            // The entry is closed before the stream so that the deflated data is finished before
            // ZipOutputStream writes its central directory on close.
            zos.closeEntry();
            FileUtils.closeQuietly(in);
            zos.flush();
            FileUtils.closeQuietly(zos);
            if (listener != null) {
                listener.onResult();
            }
        } catch (IOException e) {
            Logger.error(TAG, "replace zip failed", e);
            if (listener != null) {
                listener.onFailure(e);
            }
        } finally {
            FileUtils.closeZipQuietly(srcFile);
        }
    }

    /**
     * Recursively writes directory entries for leading path components missing from zip. Each call
     * inspects only the first component of the remaining name and recurses on the rest, so for
     * 'a/b/c.txt' it looks up 'a/' and then 'b/'. Recursion stops at the first component already
     * in zip, or when no separator lies strictly inside the name, as with 'a/' or a plain file
     * name. Splitting uses File.separator.
     */
    private static void addParentDirEntries(String entryName, ZipOutputStream zipOut, ZipFile zip)
            throws IOException {
        int slash = entryName.indexOf(File.separator);
        if (slash > 0 && slash < entryName.length() - 1) {
            String dirName = entryName.substring(0, slash + 1);
            ZipEntry dir = zip.getEntry(dirName);
            if (dir == null) {
                zipOut.putNextEntry(new ZipEntry(dirName));
                zipOut.closeEntry();
                addParentDirEntries(entryName.substring(slash + 1), zipOut, zip);
            }
        }
    }

    /**
     * 拷贝zip文件，并在其中替换一项数据
     *
     * @param oFilePath         源文件
     * @param filePath          目标文件
     * @param entryName         条目名称
     * @param replaceFileStream 替换的文件流
     * @param listener          进度回调
     */
    public static void replaceZipEntry(File oFilePath, String filePath, String entryName,
                                       File replaceFileStream, DecompressListener listener) {
        // Copies the source ZIP to filePath entry by entry, substituting the bytes of
        // replaceFileStream for the entry named entryName; fails with 'no entry' if that name is
        // absent. Each copied entry is recreated from its name alone and recompressed by
        // ZipOutputStream, so only names and contents carry over.
        ZipFile srcFile = null;
        try {
            srcFile = new ZipFile(oFilePath);

            ZipEntry existZip = srcFile.getEntry(entryName);
            if (existZip == null) {
                if (listener != null) {
                    listener.onFailure(new IOException("no entry"));
                }
                return;
            }

            File desFile = new File(filePath);
            if (desFile.exists()) {
                if (!desFile.delete()) {
                    if (listener != null) {
                        listener.onFailure(new IOException("delete existed file failed"));
                    }
                    return;
                }
            }

            // The progress total counts the replacement file's length in place of the replaced
            // entry's size, e.g. entries of 100 and 200 bytes where the 200-byte one is replaced
            // by a 50-byte file give 150.
            long total = 0;
            if (listener != null) {
                Enumeration zipPreSize = srcFile.entries();
                while (zipPreSize.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) zipPreSize.nextElement();
                    if (entryName.equals(zipEntry.getName())) {
                        total += replaceFileStream.length();
                    } else {
                        total += zipEntry.getSize();
                    }
                }
            }

            FileOutputStream fos = new FileOutputStream(desFile);
            ZipOutputStream zos = new ZipOutputStream(fos);

            long readSize = 0;
            // readSize accumulates across all entries here, unlike in the extract methods, so
            // progress is archive-wide.
            Enumeration zipEnum = srcFile.entries();
            while (zipEnum.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEnum.nextElement();
                // Directory entries are skipped and do not appear in the output.
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    zos.putNextEntry(new ZipEntry(name));
                    InputStream in = null;
                    // Names are compared exactly, so only the entry whose name equals entryName is
                    // read from the replacement file.
                    if (entryName.equals(entry.getName())) {
                        in = new FileInputStream(replaceFileStream);
                    } else {
                        in = srcFile.getInputStream(entry);
                    }

                    byte[] buffer = new byte[32 * 1024];
                    int len = 0;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                        readSize += len;
                        if (listener != null) {
                            listener.onProgressUpdate(entry.getName(), len, readSize, total);
                        }
                    }
                    zos.closeEntry();
                    FileUtils.closeQuietly(in);
                }
            }
            zos.flush();
            FileUtils.closeQuietly(zos);
            if (listener != null) {
                listener.onResult();
            }
        } catch (IOException e) {
            Logger.error(TAG, "replace zip failed", e);
            if (listener != null) {
                listener.onFailure(e);
            }
        } finally {
            FileUtils.closeZipQuietly(srcFile);
        }
    }

    /**
     * 拷贝hpk文件，并在其中替换一项数据
     *
     * @param oFilePath         源文件
     * @param filePath          目标文件
     * @param entryName         条目名称
     * @param replaceFileStream 替换的文件流
     * @param listener          结果回调
     */
    public static void replaceHpkEntry(File oFilePath, String filePath, String entryName,
                                       File replaceFileStream, DecompressListener listener) {
        // Produces filePath as a copy of the source HPK with entryName's data replaced, without
        // rebuilding the other entries. Entries are sorted by local-header offset to find where
        // the old entry ends. The source is then streamed in 32 KiB chunks, handling three splice
        // points: the old entry is swapped for a freshly written one, the central directory is
        // regenerated with shifted offsets, and the end-of-central-directory offset field is
        // patched. The result is reopened to check it parses before onResult.
        HpkZipFile srcFile = null;
        try {
            srcFile = new HpkZipFile(oFilePath);

            HpkZipEntry existZip = srcFile.findEntry(entryName);
            if (existZip == null) {
                if (listener != null) {
                    listener.onFailure(new IOException("no entry"));
                }
                return;
            }

            File desFile = new File(filePath);
            if (desFile.exists()) {
                if (!desFile.delete()) {
                    if (listener != null) {
                        listener.onFailure(new IOException("delete existed file failed"));
                    }
                    return;
                }
            } else {
                // When filePath does not exist yet, its parent directories and an empty file are
                // created first; either failing reports onFailure and stops.
                File parent = desFile.getParentFile();
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        if (listener != null) {
                            listener.onFailure(new IOException("create dir failed"));
                        }
                        return;
                    }
                }

                if (!desFile.createNewFile()) {
                    if (listener != null) {
                        listener.onFailure(new IOException("create target file failed"));
                    }
                    return;
                }
            }

            // Collections.list materialises the enumeration so it can be sorted and indexed.
            ArrayList<? extends HpkZipEntry> entries = Collections.list(srcFile.entries());
            // sort entries by local header offset
            Collections.sort(entries, new Comparator<HpkZipEntry>() {
                @Override
                public int compare(HpkZipEntry hpkZipEntry, HpkZipEntry hpkZipEntry1) {
                    // Returns 1 or -1 and never 0, ordering entries by ascending local-header
                    // offset; buildCentralDirectory relies on this order to know which entries
                    // follow the replaced one.
                    return (hpkZipEntry.getOffset() - hpkZipEntry1.getOffset()) > 0 ? 1 : -1;
                }
            });

            // When the replaced entry is last, the index is not advanced, so nextEntry is that
            // same entry and the central directory start marks its end.
            int nextEntryIdx = entries.indexOf(existZip);
            if (nextEntryIdx < entries.size() - 1) {
                // not last entry, the old entry ends where the next one starts
                nextEntryIdx++;
            }
            long cDirOffset = srcFile.getCentralDirOffset();
            HpkZipEntry nextEntry = entries.get(nextEntryIdx);
            // The old span covers its local header, data and any data descriptor, up to the next
            // header. E.g. sorted offsets 0, 500 and 1300 with the central directory at 2000:
            // replacing 500 gives end 1300 and size 800; replacing 1300 gives end 2000 and size
            // 700.
            long oldEntryEnd = nextEntry == existZip ? cDirOffset : nextEntry.getOffset();
            long oldEntrySize = oldEntryEnd - existZip.getOffset();

            // The new entry, the regenerated directory and the patched offset are all written
            // through this stream.
            OutputStream fos = new CountingOutputStream(new FileOutputStream(desFile));
            FileInputStream fis = new FileInputStream(oFilePath);

            byte[] buffer = new byte[32 * 1024];
            // lastProgress is the source offset of the current buffer's first byte; readSize, set
            // below, is the offset just past its last byte.
            long lastProgress = 0;
            HpkZipEntry newEntry = null;
            // Assumes the 22-byte end-of-central-directory record ends the file, that is, the
            // archive has no trailing comment; 16 bytes into it sits the 4-byte central directory
            // offset.
            long cDirOffsetPos = oFilePath.length() - 22; // eocd start
            cDirOffsetPos += 16; // central directory offset field in eocd
            long cDirLen = srcFile.getCentralDirSize();
            // replaceDiff is the change in byte size caused by the swap, positive when the new
            // entry is larger; it shifts the central directory and every later entry's offset.
            long replaceDiff = 0;
            int size;
            while ((size = fis.read(buffer)) != -1) {
                long readSize = lastProgress + size;

                // bufferStart walks through the current chunk; each branch copies untouched bytes
                // up to a splice point, emits replacement bytes, and advances bufferStart past the
                // source bytes they stand for.
                int bufferStart = 0;
                while (bufferStart != size) {
                    // Entered when this chunk reaches past the old entry's header and the cursor
                    // is not yet past its end. E.g. with the entry at 40000, the first 32768-byte
                    // chunk has readSize 32768 and is copied whole by the last branch; the second
                    // has readSize 65536, so 40000 - 32768 = 7232 bytes are written from the
                    // buffer start before the new entry.
                    if ((readSize - existZip.getOffset()) > 0 && (bufferStart + lastProgress) < oldEntryEnd) {
                        // write the data before the old entry
                        int replaceSegment = (int) (existZip.getOffset() - lastProgress);
                        fos.write(buffer, 0, replaceSegment);
                        bufferStart += replaceSegment;

                        // write new entry
                        newEntry = writeReplacedEntry(replaceFileStream, entryName, fos, existZip);

                        // 30 is the fixed size of a ZIP local file header, to which the name and
                        // extra lengths are added.
                        long newHeaderSize = newEntry.getNameLength() + 30 + newEntry.getExtraLength();
                        // Flag bit 3 (0x8) means a data descriptor follows the data; 0x10 counts
                        // it as 16 bytes. E.g. compressed size 1000, name length 10, no extra,
                        // descriptor present, old span 1200: diff = 1000 + 40 + 16 - 1200 = -144.
                        boolean writeDD = (newEntry.getFlags() & 0x8) != 0;
                        replaceDiff = newEntry.compressedSize + newHeaderSize + (writeDD ? 0x10 : 0)
                                - oldEntrySize;

                        // skip the old entry
                        bufferStart += oldEntrySize;
                        // If the old entry runs past this chunk, the remainder is skipped in the
                        // source and lastProgress moves past it, so the next read resumes right
                        // after the old entry.
                        if (bufferStart > size) {
                            fis.skip(bufferStart - size);
                            lastProgress += bufferStart;
                            break;
                        }
                    } else if (readSize > cDirOffset && (bufferStart + lastProgress) < (cDirOffset + cDirLen)) {
                        // jump to the start of central directory
                        long toCatch = cDirOffset - (bufferStart + lastProgress);
                        // toCatch counts the source bytes between the cursor and the central
                        // directory start; they are copied unchanged before the regenerated
                        // directory stands in for the old cDirLen bytes.
                        fos.write(buffer, bufferStart, (int) toCatch);
                        bufferStart += toCatch;

                        // write new central directory
                        ByteArrayOutputStream cd = buildCentralDirectory(entries, existZip, newEntry, replaceDiff);
                        // Built from the sorted list, so the new directory's records are in
                        // ascending local-header order.
                        cd.writeTo(fos);

                        // skip the old central directory
                        bufferStart += cDirLen;
                        if (bufferStart > size) {
                            fis.skip(bufferStart - size);
                            lastProgress += bufferStart;
                            break;
                        }
                    } else if (readSize > cDirOffsetPos && (bufferStart + lastProgress) < (cDirOffsetPos + 4)) {
                        // jump to the central directory offset field in eocd
                        long toCatch = cDirOffsetPos - (bufferStart + lastProgress);
                        // Copies end-record bytes up to the offset field, then writes the shifted
                        // offset over the original 4 bytes, e.g. an old offset of 2000 with
                        // replaceDiff -144 becomes 1856.
                        fos.write(buffer, bufferStart, (int) toCatch);
                        bufferStart += toCatch;

                        // change central directory offset
                        long newCDirOffset = cDirOffset + replaceDiff;
                        writeUInt32(fos, newCDirOffset);
                        bufferStart += 4;

                        if (bufferStart > size) {
                            fis.skip(bufferStart - size);
                            lastProgress += bufferStart;
                            break;
                        }
                    } else {
                        // write buffer to new file
                        fos.write(buffer, bufferStart, size - bufferStart);
                        // Outside every splice region the rest of the chunk is copied as is, and
                        // lastProgress advances by the whole chunk size.
                        bufferStart = size;
                        lastProgress += size;
                    }
                }
            }

            fos.flush();
            // The output is closed before verification so the check reads the finished file.
            IoUtils.closeOutput(fos, true);
            IoUtils.closeInput(fis);

            // A parse failure from verifyZipFile becomes onFailure and skips onResult, leaving the
            // written file on disk.
            boolean valid = true;
            try {
                verifyZipFile(desFile);
            } catch (IOException e) {
                valid = false;
                Logger.error(TAG, "replace zip invalid", e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            if (valid) {
                if (listener != null) {
                    listener.onResult();
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "replace zip failed", e);
            if (listener != null) {
                listener.onFailure(e);
            }
        } finally {
            FileUtils.closeQuietly(srcFile);
        }
    }


    /**
     * Canonicalises both paths, resolving '..' and symbolic links, and accepts the target only if
     * it equals the base or starts with the base plus a separator; the separator stops '/out' from
     * matching '/outside/x'.
     */
    private static void checkEntryTarget(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("entry outside target dir: " + target.getPath());
        }
    }

    /**
     * Passes only if desFile opens as an HpkZipFile; any IOException from the constructor is
     * rethrown, and the instance is closed either way.
     */
    private static void verifyZipFile(File desFile) throws IOException {
        HpkZipFile testFile = null;
        try {
            testFile = new HpkZipFile(desFile);
        } catch (IOException e) {
            throw e;
        } finally {
            FileUtils.closeQuietly(testFile);
        }
    }

    /**
     * Serialises one ZIP central directory file header per entry into memory, in the iteration
     * order of entries. The record for old is written from provide instead, and every entry after
     * it in that order gets replaceDiff added to its local-header offset, so the list must be
     * sorted by offset for the shift to hit exactly the entries that moved.
     */
    private static ByteArrayOutputStream buildCentralDirectory(Collection<? extends HpkZipEntry> entries,
                                                               HpkZipEntry old, HpkZipEntry provide, long replaceDiff) throws IOException {
        Iterator<? extends HpkZipEntry> iter = entries.iterator();
        HpkZipEntry entry;
        ByteArrayOutputStream cDir = new ByteArrayOutputStream();
        boolean sortStart = false;
        while (iter.hasNext()) {
            entry = iter.next();
            // provideStart is false only for the replaced entry itself, whose offset stays because
            // the new entry is written where the old one began; sortStart switches on at that
            // entry and stays on.
            boolean provideStart = true;
            if (entry == old) {
                // replace with provide data
                entry = provide;
                sortStart = true;
                provideStart = false;
            }

            // Write Central Directory Header
            int flag = (entry.getMethod() == ZipEntry.STORED) ? 0 : 8;
            // The flag is rebuilt rather than copied: bit 3 (data descriptor) is set for any
            // method other than STORED, and 2048 is bit 11, marking the name and comment as UTF-8
            // to match how they are encoded below.
            flag |= 2048; // utf-8 names and comments
            // signature
            writeUInt32(cDir, 33639248);
            // version made by
            writeUInt16(cDir, ZIP_VERSION);
            // version to extract.
            writeUInt16(cDir, ZIP_VERSION);
            // general flag used System utf-8
            writeUInt16(cDir, flag);
            // compression method.
            writeUInt16(cDir, entry.getMethod());
            //last write time
            writeUInt16(cDir, (int) entry.getTime());
            //last write date
            writeUInt16(cDir, entry.getDosDate());
            //crc32
            writeUInt32(cDir, entry.getCrc());
            //compressed size
            writeUInt32(cDir, entry.getCompressedSize());
            //uncompressed size
            writeUInt32(cDir, entry.getSize());
            //filename length
            writeUInt16(cDir, entry.getNameLength());
            //extra field length Header ID + Data Size
            writeUInt16(cDir, entry.getExtraLength());
            //file comment length
            writeUInt16(cDir, entry.getCommentLength());
            //disk number 0
            writeUInt16(cDir, 0);
            //internal file attributes 0
            writeUInt16(cDir, 0);
            //external file attributes 0
            writeUInt32(cDir, 0);
            //relative offset of local header, shifted for entries after the replaced one
            if (provideStart && sortStart) {
                // E.g. an entry at 1300 that follows a replacement with replaceDiff -144 is
                // recorded at 1156.
                writeUInt32(cDir, entry.getOffset() + replaceDiff);
            } else {
                writeUInt32(cDir, entry.getOffset());
            }
            //file name
            cDir.write(entry.getName().getBytes(Charset.forName("UTF-8")));
            //extra field
            if (entry.getExtra() != null) {
                // These bytes must match the extra and comment lengths written above, or readers
                // will misparse the next record.
                cDir.write(entry.getExtra());
            }
            if (entry.getCommentLength() > 0) {
                cDir.write(entry.getComment().getBytes(Charset.forName("UTF-8")));
            }
        }

        return cDir;
    }

    /**
     * Sums, per entry, the 46-byte fixed header plus the byte counts added below; it computes a
     * size without building the directory bytes.
     */
    private static long centralDirectorySize(Collection<? extends HpkZipEntry> entries) {
        Iterator<? extends HpkZipEntry> iter = entries.iterator();
        HpkZipEntry entry;
        long size = 0;
        while (iter.hasNext()) {
            entry = iter.next();
            size += 46;
            size += entry.getName().getBytes(Charset.forName("UTF-8")).length;
            size += entry.getName().getBytes(Charset.forName("UTF-8")).length;
            if (entry.getExtra() != null) {
                size += entry.getExtra().length;
            }
            if (entry.getCommentLength() > 0) {
                size += entry.getComment().getBytes(Charset.forName("UTF-8")).length;
            }
        }
        return size;
    }

    /**
     * Writes one local entry for entryName to cos through HpkOutputStream, copying flags, method,
     * extra and comment from old so the new header keeps the old entry's settings. hpkOut.end is
     * called but neither hpkOut nor cos is closed; cos stays open because the caller keeps writing
     * the rest of the archive to it. The returned entry takes old's offset because it is written
     * where the old local header began, and the caller reads its sizes to compute replaceDiff.
     */
    private static HpkZipEntry writeReplacedEntry(File provide, String entryName, OutputStream cos, HpkZipEntry old) throws IOException {
        FileInputStream fis = null;
        HpkOutputStream hpkOut = null;
        try {
            fis = new FileInputStream(provide);
            hpkOut = new HpkOutputStream(cos);

            HpkZipEntry zipEntry = new HpkZipEntry(entryName);
            zipEntry.setFlags(old.getFlags());
            zipEntry.setMethod(old.getMethod());
            zipEntry.setExtra(old.getExtra());
            zipEntry.setComment(old.getComment());
            hpkOut.putNextEntry(zipEntry);
            byte[] bytes = new byte[32 * 1024];
            int bytesRead;

            while ((bytesRead = fis.read(bytes)) != -1) {
                hpkOut.write(bytes, 0, bytesRead);
            }

            hpkOut.end();
            IoUtils.closeInput(fis);

            zipEntry.setOffset(old.getOffset());
            return zipEntry;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Pulls all output the deflater currently has into os, chunk by chunk; the loop ends when
     * deflate returns 0, which happens once the deflater needs more input or has finished.
     */
    protected static void drainDeflater(final Deflater def, final byte[] buf, final OutputStream os) throws IOException {
        int len;
        while ((len = def.deflate(buf)) != 0) {
            os.write(buf, 0, len);
        }
    }

    /**
     * Writes the low 32 bits little-endian, least significant byte first, and returns the input
     * unchanged; e.g. 0x12345678 writes 78 56 34 12, and any higher bits are dropped.
     */
    static long writeUInt32(OutputStream os, long i) throws IOException {
        // write 32-bit unsigned integer
        os.write((int) (i & 0xFF));
        os.write((int) (i >> 8) & 0xFF);
        os.write((int) (i >> 16) & 0xFF);
        os.write((int) (i >> 24) & 0xFF);
        return i;
    }

    /**
     * Writes eight bytes little-endian, low 32-bit half first, e.g. 0x100000002 writes 02 00 00 00
     * 01 00 00 00.
     */
    static long writeUInt64(OutputStream os, long i) throws IOException {
        // write 64-bit unsigned integer (as two 32-bit)
        int low = (int) i;
        os.write(low & 0xFF);
        os.write((low >> 8) & 0xFF);
        os.write((low >> 16) & 0xFF);
        os.write((low >> 24) & 0xFF);
        int high = (int) (i >> 32);
        os.write(high & 0xFF);
        os.write((high >> 8) & 0xFF);
        os.write((high >> 16) & 0xFF);
        os.write((high >> 24) & 0xFF);
        return i;
    }

    /**
     * Writes the low 16 bits little-endian, e.g. 2048 (0x0800) writes 00 08; higher bits are
     * dropped.
     */
    static int writeUInt16(OutputStream os, int i) throws IOException {
        // write 16-bit unsigned integer
        os.write(i & 0xFF);
        os.write((i >> 8) & 0xFF);
        return i;
    }
}
