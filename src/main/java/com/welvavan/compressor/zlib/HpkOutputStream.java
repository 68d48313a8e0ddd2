package com.welvavan.compressor.zlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

/**
 * Writes one hpk entry at a time as a zip local entry: putNextEntry, the entry's plain data, then
 * end. At end the data are encoded (HpkEncode), compressed with the entry's method, and written
 * after the local header; with flag bit 3 a data descriptor follows. The entry then holds its
 * crc, sizes and time. The stream under it is not closed, and no central directory is written.
 */
public class HpkOutputStream extends OutputStream {
    private static final int VERSION = 20;
    private static final int BLOCK_SIZE = 16 * 1024;

    private final OutputStream out;
    private HpkZipEntry entry;
    private ByteArrayOutputStream data;

    public HpkOutputStream(OutputStream out) {
        this.out = out;
    }

    public void putNextEntry(HpkZipEntry entry) throws IOException {
        if (this.entry != null) {
            end();
        }
        this.entry = entry;
        this.data = new ByteArrayOutputStream();
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (entry == null) {
            throw new IOException("no entry");
        }
        data.write(b, off, len);
    }

    /**
     * Finishes the current entry.
     */
    public void end() throws IOException {
        if (entry == null) {
            return;
        }
        byte[] plain = data.toByteArray();
        HpkEncode.encode(plain, plain.length, BLOCK_SIZE, 0, plain.length, plain.length - plain.length % 4);
        CRC32 crc = new CRC32();
        crc.update(plain);
        byte[] stored = entry.method == ZipEntry.STORED ? plain : deflate(plain);

        entry.crc = crc.getValue();
        entry.size = plain.length;
        entry.compressedSize = stored.length;
        setDosTime(entry, System.currentTimeMillis());
        boolean descriptor = (entry.flags & 0x8) != 0;

        writeUInt32(0x04034b50L);
        writeUInt16(VERSION);
        writeUInt16(entry.flags);
        writeUInt16(entry.method);
        writeUInt16(entry.time);
        writeUInt16(entry.dosDate);
        writeUInt32(descriptor ? 0 : entry.crc);
        writeUInt32(descriptor ? 0 : entry.compressedSize);
        writeUInt32(descriptor ? 0 : entry.size);
        byte[] name = entry.name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeUInt16(name.length);
        writeUInt16(entry.getExtraLength());
        out.write(name);
        if (entry.extra != null) {
            out.write(entry.extra);
        }
        out.write(stored);
        if (descriptor) {
            writeUInt32(0x08074b50L);
            writeUInt32(entry.crc);
            writeUInt32(entry.compressedSize);
            writeUInt32(entry.size);
        }
        out.flush();
        entry = null;
        data = null;
    }

    private static byte[] deflate(byte[] plain) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        try {
            deflater.setInput(plain);
            deflater.finish();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                result.write(buffer, 0, deflater.deflate(buffer));
            }
            return result.toByteArray();
        } finally {
            deflater.end();
        }
    }

    private static void setDosTime(HpkZipEntry entry, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        entry.time = c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) >> 1;
        entry.dosDate = Math.max(0, c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5
                | c.get(Calendar.DAY_OF_MONTH);
    }

    private void writeUInt16(int v) throws IOException {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    private void writeUInt32(long v) throws IOException {
        writeUInt16((int) (v & 0xFFFF));
        writeUInt16((int) ((v >> 16) & 0xFFFF));
    }
}
