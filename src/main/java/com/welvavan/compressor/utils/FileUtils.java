/*
 * Shared file helpers for extraction. They create a destination file or directory for an archive
 * entry, parse a three-line info text into HpkInfoText, and close resources without throwing
 * checked exceptions. The constants set the copy buffer size, the block size given to encoding,
 * and the entry names of the apk and the info file.
 */
package com.welvavan.compressor.utils;

import com.welvavan.compressor.utils.apk.HpkInfoText;
import com.welvavan.compressor.zlib.HpkEntry;
import com.welvavan.logger.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String TAG = "Files";

    public static final String DATA_DIR_NAME = "hlxandroiddata";
    public static final String OBB_TREE_URI
            = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb";
    public static final String DATA_TREE_URI
            = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";

    /**
     * Chunk size for copying entry data; ApkDecompressor reads at most this many bytes per pass.
     */
    public static final int BUFFER_SIZE = 32 * 1024;
    /**
     * Block size passed to HpkEncode.encode for each copied buffer.
     */
    public static final int ENCODE_BLOCK_SIZE = 16 * 1024;

    public static final String APK_FILE_NAME = "app.apk";
    public static final String INFO_FILE_NAME = "info.txt";

    /**
     * Returns true when the path already exists or was created. Missing parent directories are
     * made first, then a plain file for a file entry or a directory for a directory entry. A
     * failed mkdirs, mkdir or createNewFile returns false, and an IOException from createNewFile
     * is logged.
     */
    public static boolean createFileIfAbsent(HpkEntry entry, String path) {
        File desFile = new File(path);
        if (!desFile.exists()) {
            File fileParentDir = desFile.getParentFile();
            if (!fileParentDir.exists()) {
                boolean succ = fileParentDir.mkdirs();
                if (!succ) {
                    return false;
                }
            }

            // A file entry returns from here, so only directory entries reach mkdir below.
            if (!entry.isDirectory()) {
                try {
                    return desFile.createNewFile();
                } catch (IOException ex) {
                    Logger.error(TAG, "create new file failed", ex);
                    return false;
                }
            }

            boolean succ = desFile.mkdir();
            if (!succ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same steps as the HpkEntry overload, applied to a java.util.zip entry.
     */
    public static boolean createFileIfAbsent(ZipEntry entry, String path) {
        File desFile = new File(path);
        if (!desFile.exists()) {
            File fileParentDir = desFile.getParentFile();
            if (!fileParentDir.exists()) {
                boolean succ = fileParentDir.mkdirs();
                if (!succ) {
                    return false;
                }
            }

            if (!entry.isDirectory()) {
                try {
                    return desFile.createNewFile();
                } catch (IOException ex) {
                    Logger.error(TAG, "create new file failed", ex);
                    return false;
                }
            }

            boolean succ = desFile.mkdir();
            if (!succ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the first three lines as the name, the sdcard path and the internal path, and trims
     * each one. Nothing is thrown to the caller. A missing file, an IO error or a file with fewer
     * than three lines sets throwable and leaves any later fields unset, so callers must check
     * throwable.
     */
    public static HpkInfoText readInfoTxt(String path) {
        File infoFile = new File(path);
        HpkInfoText infoTxt = new HpkInfoText();

        if (infoFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(infoFile)));
                int line = 0;
                String lineText = bufferedReader.readLine();
                while (line <= 2) {
                    if (lineText == null) {
                        throw new IllegalArgumentException("illegal argument lineText");
                    }

                    if (line == 0) {
                        infoTxt.name = lineText.trim();
                    } else if (line == 1) {
                        infoTxt.sdcardPath = lineText.trim();
                    } else if (line == 2) {
                        infoTxt.internalPath = lineText.trim();
                        if (infoTxt.internalPath.equals("android")) {
                            // normalize lower-case "android" to "Android"
                            infoTxt.internalPath = "Android";
                        }
                    }
                    line++;
                    // Reads one line ahead, so after the third line one more line is read and
                    // ignored.
                    lineText = bufferedReader.readLine();
                }

            } catch (FileNotFoundException ex) {
                Logger.e(TAG, "hpkzipper FileNotFoundException ex " + ex);
                infoTxt.throwable = ex;
            } catch (IOException ex) {
                Logger.e(TAG, "hpkzipper io ex " + ex);
                infoTxt.throwable = new IOException("read info txt io failed", ex);
            } catch (Throwable ex) {
                Logger.e(TAG, "hpkzipper ex " + ex);
                infoTxt.throwable = new Throwable("unexpected err", ex);
            } finally {
                closeQuietly(bufferedReader);
            }
        } else {
            infoTxt.throwable = new FileNotFoundException("not found info txt");
        }

        return infoTxt;
    }

    /**
     * Runtime exceptions from close propagate, and checked ones are swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same rule as closeQuietly, for a ZipFile.
     */
    public static void closeZipQuietly(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
