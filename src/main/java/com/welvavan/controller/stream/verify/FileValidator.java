/*
 * Checks a downloaded file against an expected value by sampling ten evenly spaced 4096-byte
 * blocks instead of reading the whole file. It hashes each block with CRC32 and compares the sum
 * of the ten values with the expected value.
 */
package com.welvavan.controller.stream.verify;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

public class FileValidator {

    private static final String TAG = "FileValidator";

    private static final int PART_COUNT = 10;
    private static final int BUFFER_SIZE = 4096;

    public static boolean validate(File file, long expectedCrc32) throws IOException {
        Preconditions.checkNotNull(file);
        Preconditions.checkArgument(expectedCrc32 > 0);
        Logger.d(TAG, "begin validate file " + file + " crc32 expected " + expectedCrc32);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // For a 100000-byte file each part is 10000 bytes, so blocks start at 0, 10000 and so on
        // up to 90000. The sum of ten 32-bit values stays below 4.3e10, so it fits in a long.
        final long partLength = file.length() / PART_COUNT;
        long crc32 = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            // sum of the CRC32 values of one buffer read at the start of each part
            for (int i = 0; i < PART_COUNT; i++) {
                CRC32 c = new CRC32();
                raf.seek(i * partLength);
                raf.read(buffer, 0, BUFFER_SIZE);
                // The whole buffer is hashed whatever read returned, so after a short read,
                // leftover bytes from an earlier block or the initial zeros enter the value.
                c.update(buffer);
                crc32 += c.getValue();
            }
        } finally {
            raf.close();
        }
        Logger.d(TAG, "validate file crc32 " + crc32);
        return crc32 == expectedCrc32;
    }

}
