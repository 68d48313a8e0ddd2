package com.welvavan.compressor.zlib;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipException;

/**
 * Reads the central directory of an hpk (a zip archive), with the local header offset of each
 * entry and where the directory lies; used to rewrite an archive in place of one entry.
 */
public class HpkZipFile implements Closeable {
    private static final long EOCD_SIGNATURE = 0x06054b50L;
    private static final long CENTRAL_SIGNATURE = 0x02014b50L;
    private static final int EOCD_SIZE = 22;
    private static final int CENTRAL_HEADER_SIZE = 46;

    private final RandomAccessFile file;
    private final List<HpkZipEntry> entries = new ArrayList<>();
    private long centralDirOffset;
    private long centralDirSize;

    public HpkZipFile(File archive) throws IOException {
        file = new RandomAccessFile(archive, "r");
        try {
            readCentralDirectory();
        } catch (IOException e) {
            file.close();
            throw e;
        }
    }

    private void readCentralDirectory() throws IOException {
        long length = file.length();
        if (length < EOCD_SIZE) {
            throw new ZipException("not an archive");
        }
        // The end record is the last 22 bytes unless a comment (at most 65535 bytes) follows it.
        long tailStart = Math.max(0, length - EOCD_SIZE - 0xFFFF);
        byte[] tail = new byte[(int) (length - tailStart)];
        file.seek(tailStart);
        file.readFully(tail);
        int eocd = -1;
        for (int i = tail.length - EOCD_SIZE; i >= 0; i--) {
            if (u32(tail, i) == EOCD_SIGNATURE) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new ZipException("end of central directory not found");
        }
        int count = u16(tail, eocd + 10);
        centralDirSize = u32(tail, eocd + 12);
        centralDirOffset = u32(tail, eocd + 16);
        if (centralDirOffset + centralDirSize > tailStart + eocd) {
            throw new ZipException("bad central directory position");
        }
        byte[] dir = new byte[(int) centralDirSize];
        file.seek(centralDirOffset);
        file.readFully(dir);
        int p = 0;
        for (int i = 0; i < count; i++) {
            if (p + CENTRAL_HEADER_SIZE > dir.length || u32(dir, p) != CENTRAL_SIGNATURE) {
                throw new ZipException("bad central directory entry " + i);
            }
            int nameLength = u16(dir, p + 28);
            int extraLength = u16(dir, p + 30);
            int commentLength = u16(dir, p + 32);
            int nameStart = p + CENTRAL_HEADER_SIZE;
            if (nameStart + nameLength + extraLength + commentLength > dir.length) {
                throw new ZipException("bad central directory entry " + i);
            }
            HpkZipEntry entry = new HpkZipEntry(new String(dir, nameStart, nameLength, StandardCharsets.UTF_8));
            entry.flags = u16(dir, p + 8);
            entry.method = u16(dir, p + 10);
            entry.time = u16(dir, p + 12);
            entry.dosDate = u16(dir, p + 14);
            entry.crc = u32(dir, p + 16);
            entry.compressedSize = u32(dir, p + 20);
            entry.size = u32(dir, p + 24);
            entry.offset = u32(dir, p + 42);
            if (extraLength > 0) {
                int extraStart = nameStart + nameLength;
                entry.extra = Arrays.copyOfRange(dir, extraStart, extraStart + extraLength);
            }
            if (commentLength > 0) {
                entry.comment = new String(dir, nameStart + nameLength + extraLength, commentLength,
                        StandardCharsets.UTF_8);
            }
            entries.add(entry);
            p = nameStart + nameLength + extraLength + commentLength;
        }
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] b, int i) {
        return (u16(b, i) | (long) u16(b, i + 2) << 16) & 0xFFFFFFFFL;
    }

    public Enumeration<HpkZipEntry> entries() {
        return Collections.enumeration(entries);
    }

    /**
     * The entry of that name, or null.
     */
    public HpkZipEntry findEntry(String name) {
        for (HpkZipEntry entry : entries) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public long getCentralDirOffset() {
        return centralDirOffset;
    }

    public long getCentralDirSize() {
        return centralDirSize;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
