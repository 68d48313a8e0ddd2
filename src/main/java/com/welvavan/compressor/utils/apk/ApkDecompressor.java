/*
 * Decompresses a task in two stages. The wrapped decompressor handles the input first, and when it
 * succeeds the apk entry is copied out of the task's archive into the target directory. Each
 * copied buffer goes through HpkEncode.encode before it is written. Both stages report progress to
 * the caller's listener, which gets onResult only after the apk copy ends, and onFailure from
 * whichever stage fails.
 */
package com.welvavan.compressor.utils.apk;

import com.welvavan.compressor.utils.DecompressListener;
import com.welvavan.compressor.utils.FileUtils;
import com.welvavan.compressor.utils.TaskInfo;
import com.welvavan.compressor.zlib.HpkArchive;
import com.welvavan.compressor.zlib.HpkEncode;
import com.welvavan.compressor.zlib.HpkEntry;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ApkDecompressor implements com.welvavan.compressor.utils.Decompressor {

    private final com.welvavan.compressor.utils.Decompressor mInputDecompressor;

    @Override
    public void decompress(DecompressListener listener, TaskInfo taskInfo) {
        // Every task passed in must be an HpkTaskContext; any other TaskInfo throws
        // ClassCastException here.
        HpkTaskContext ctx = (HpkTaskContext) taskInfo;
        decompressInput(listener, ctx);
    }

    public ApkDecompressor(com.welvavan.compressor.utils.Decompressor decompressor) {
        this.mInputDecompressor = decompressor;
    }

    public void decompressInput(final DecompressListener listener, final HpkTaskContext context) {
        // Wraps the caller's listener so that the inner onResult starts the apk stage instead of
        // finishing. Failures and progress pass straight through.
        mInputDecompressor.decompress(new DecompressListener() {
            @Override
            public void onResult() {
                // input decompress finish -> extract apk
                extractApk(listener, context);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(t);
            }

            @Override
            public void onProgressUpdate(String entry, long size, long progress, long total) {
                listener.onProgressUpdate(entry, size, progress, total);
            }
        }, context);
    }

    private void extractApk(DecompressListener listener, HpkTaskContext context) {
        HpkArchive hpkFile = context.getHpkFile();
        HpkEntry entry = hpkFile.getEntry(FileUtils.APK_FILE_NAME);

        long size = entry.getSize(); // total bytes
        // The output file sits in the target directory under the entry's name; for example, target
        // "/out" gives "/out/" followed by that name.
        String apkPath = context.getTarget() + File.separator + entry.getName();
        if (!FileUtils.createFileIfAbsent(entry, apkPath)) {
            listener.onFailure(new FileNotFoundException("make apk dir or create apk file failed"));
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = hpkFile.getInputStream(entry);
                out = new BufferedOutputStream(new FileOutputStream(apkPath));
                int bufferSize;
                byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
                long readSize = 0L;
                long entrySize = entry.getSize();
                // bound is the entry size rounded down to a multiple of 4; for example, 1030 gives
                // 1028. It goes to encode together with readSize, which is the buffer's offset in
                // the entry before the offset is advanced.
                long bound = entrySize - (entrySize % 4);

                // The loop ends when read returns 0 or -1.
                while ((bufferSize = in.read(buffer, 0, FileUtils.BUFFER_SIZE)) > 0) {
                    HpkEncode.encode(buffer, bufferSize, FileUtils.ENCODE_BLOCK_SIZE, readSize, entrySize, bound);
                    out.write(buffer, 0, bufferSize);
                    readSize += bufferSize;
                    // The shared context counts every copied byte, while the listener gets this
                    // entry's running readSize measured against the entry size.
                    context.increase(bufferSize);
                    // entry decompress progress notification callback
                    listener.onProgressUpdate(entry.getName(), bufferSize, readSize, size);
                }

                out.flush();
                out.close();
                in.close();

            } catch (IOException ex) {
                // On an IO error both streams are closed with errors ignored, onFailure is
                // reported, and onResult is skipped.
                closeQuietly(out);
                closeQuietly(in);
                listener.onFailure(new FileNotFoundException("decompress info apk succ"));
                return;
            }

            listener.onResult();
        }
    }

    /**
     * Skips null and ignores an IOException from close.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing more can be done here
        }
    }
}
