package com.welvavan.compressor.zlib;

import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;

/**
 * An hpk entry as its central directory record describes it, with the position of its local
 * header; the times are in MS-DOS form. Written by HpkOutputStream, read by HpkZipFile.
 */
public class HpkZipEntry {
    String name;
    int method = ZipEntry.DEFLATED;
    int flags;
    int time;
    int dosDate;
    long crc;
    public long compressedSize;
    long size;
    long offset;
    byte[] extra;
    String comment;

    public HpkZipEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The MS-DOS time of day. */
    public int getTime() {
        return time;
    }

    /** The MS-DOS date. */
    public int getDosDate() {
        return dosDate;
    }

    public long getCrc() {
        return crc;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public long getSize() {
        return size;
    }

    /** Position of the entry's local header in the archive. */
    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public byte[] getExtra() {
        return extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getNameLength() {
        return name.getBytes(StandardCharsets.UTF_8).length;
    }

    public int getExtraLength() {
        return extra == null ? 0 : extra.length;
    }

    public int getCommentLength() {
        return comment == null ? 0 : comment.getBytes(StandardCharsets.UTF_8).length;
    }

    @Override
    public String toString() {
        return name;
    }
}
